/*
 * Describes the six columns of the POST_COMMENT table for the inherited table helpers and, on
 * upgrade, rebuilds the table from scratch for older schemas.
 */
package com.telrarex.vkapp.migration;

import android.database.sqlite.SQLiteDatabase;

import com.telrarex.database.Column;
import com.telrarex.database.Table;

import java.util.ArrayList;
import java.util.List;

public class PostCommentTable extends Table {

    public PostCommentTable() {
        super("POST_COMMENT");

        List<Column> columns = new ArrayList<>();
        columns.add(new Column("POST_ID", "INTEGER"));
        columns.add(new Column("TEXT", "TEXT"));
        columns.add(new Column("USER_ID", "INTEGER"));
        columns.add(new Column("LIKE_COUNT", "INTEGER"));
        columns.add(new Column("LIKED", "INTEGER"));
        columns.add(new Column("DATE", "INTEGER"));
        setColumns(columns);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Applies when upgrading from version 12 or lower: drop then create discards every
            // stored comment, so 12→13 empties the table while 13→14 leaves it alone.
            if (oldVersion <= 12) {
                drop(db);
                create(db);
            }
        }
    }
}
