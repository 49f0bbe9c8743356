/*
 * Describes the POST_IMG table. For databases older than version 7, it moves each post's single
 * image URL out of POST into POST_IMG, then rebuilds POST without that column.
 */
package com.telrarex.vkapp.migration;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telrarex.database.Column;
import com.telrarex.database.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostImageTable extends Table {

    public PostImageTable() {
        super("POST_IMG", true);

        List<Column> columns = new ArrayList<>();
        columns.add(new Column("POST_ID", "INTEGER"));
        columns.add(new Column("URL", "TEXT"));
        columns.add(new Column("URL_SMALL", "TEXT"));
        columns.add(new Column("SORT_ORDER", "INTEGER"));
        setColumns(columns);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {

            if (oldVersion < 7) {
                create(db);

                String columnsImg = TextUtils.join(",", Arrays.asList(
                        "POST_ID", "URL", "SORT_ORDER"));
                // Each post with a non-empty IMG_URL becomes one image row with SORT_ORDER 0; NULL
                // also fails <> '' and is skipped. Any '.vk.me/' in the URL is replaced by
                // '.userapi.com/'.
                String updateQueryImg = "INSERT INTO POST_IMG (" + columnsImg + ") " +
                        "SELECT ID, replace(IMG_URL, '.vk.me/', '.userapi.com/'), 0 FROM POST WHERE IMG_URL <> ''";
                db.execSQL(updateQueryImg);


                // This must follow the image copy, because the POST rebuilt from PostTable's
                // columns no longer has IMG_URL.
                String tempTableName = "POST_temp";
                db.execSQL("ALTER TABLE POST RENAME TO " + tempTableName);
                new PostTable().create(db);

                // Only these five columns are carried over before the temporary table is dropped.
                String columns = TextUtils.join(",", Arrays.asList(
                        "ID", "TEXT", "LIKE", "COMMENT", "DATE"));
                String updateQuery = "INSERT INTO POST (" + columns + ") " +
                        "SELECT " + columns + " FROM " + tempTableName;
                db.execSQL(updateQuery);

                db.execSQL("DROP TABLE " + tempTableName);
            }
        }
    }
}
