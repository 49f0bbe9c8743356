/*
 * Describes the POST_TIME table, holding TYPE text and TIME integer columns, and creates it during
 * upgrade when needed.
 */
package com.telrarex.vkapp.migration;

import android.database.sqlite.SQLiteDatabase;

import com.telrarex.database.Column;
import com.telrarex.database.Table;

import java.util.ArrayList;
import java.util.List;

public class PostTimeTable extends Table {

    public PostTimeTable() {
        super("POST_TIME");

        List<Column> columns = new ArrayList<>();
        columns.add(new Column("TYPE", "TEXT"));
        columns.add(new Column("TIME", "INTEGER"));
        setColumns(columns);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // A database older than version 11 gets the table created; newer ones are left
            // unchanged.
            if (oldVersion < 11) {
                create(db);
            }
        }
    }
}
