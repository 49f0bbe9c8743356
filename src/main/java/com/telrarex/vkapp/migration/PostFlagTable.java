/*
 * Describes the POST_FLAG table and migrates it. Databases older than version 12 get their FLAG
 * codes renumbered and the table rebuilt with the current columns, and those older than 15 also
 * gain an index on POST_ID.
 */
package com.telrarex.vkapp.migration;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telrarex.database.Column;
import com.telrarex.database.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostFlagTable extends Table {

    public PostFlagTable() {
        super("POST_FLAG", true);

        List<Column> columns = new ArrayList<>();
        columns.add(new Column("POST_ID", "INTEGER", true));
        columns.add(new Column("FLAG", "INTEGER"));
        setColumns(columns);
    }

    private void updateFlag(SQLiteDatabase db, int oldFlag, int newFlag) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("FLAG", newFlag);
        db.update("POST_FLAG", contentValues, "FLAG = ?", new String[] {String.valueOf(oldFlag)});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            if (oldVersion < 12) {
                // Order matters: 3→2 must run before 5→3 and 4→3, and 4→3 before 6→4. Otherwise
                // remapped rows are remapped again, so a 6 would end as 3.
                updateFlag(db, 3, 2);
                updateFlag(db, 5, 3);
                updateFlag(db, 4, 3);
                updateFlag(db, 6, 4);

                // Rename, create, copy POST_ID and FLAG, then drop the renamed copy, so the
                // rebuilt table keeps its rows under the current definition.
                String tempTableName = "POST_FLAG_temp";
                db.execSQL("ALTER TABLE POST_FLAG RENAME TO " + tempTableName);
                create(db);
                String listColumns = TextUtils.join(",", Arrays.asList("POST_ID", "FLAG"));
                db.execSQL("INSERT INTO POST_FLAG (" + listColumns + ") SELECT " + listColumns + " FROM " + tempTableName);
                db.execSQL("DROP TABLE " + tempTableName);
            }

            if (oldVersion < 15) {
                // IF NOT EXISTS makes this a no-op when the index is already present.
                db.execSQL("CREATE INDEX IF NOT EXISTS POST_ID ON POST_FLAG (POST_ID)");
            }
        }
    }
}
