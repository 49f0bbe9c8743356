/*
 * Describes the columns of the POST table and applies two one-off data changes, each triggered
 * only by an exact starting version.
 */
package com.telrarex.vkapp.migration;

import android.database.sqlite.SQLiteDatabase;

import com.telrarex.database.Column;
import com.telrarex.database.Table;

import java.util.ArrayList;
import java.util.List;

public class PostTable extends Table {

    public PostTable() {
        super("POST");

        List<Column> columns = new ArrayList<>();
        columns.add(new Column("TEXT", "TEXT"));
        columns.add(new Column("LIKE", "INTEGER"));
        columns.add(new Column("COMMENT", "INTEGER"));
        columns.add(new Column("DATE", "INTEGER"));
        setColumns(columns);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Exact match: only a database at version 1 gains COMMENT, and existing rows get 0.
            if (oldVersion == 1) {
                String updateQuery = "ALTER TABLE POST ADD COLUMN COMMENT INTEGER DEFAULT 0";
                db.execSQL(updateQuery);
            }

            if (oldVersion == 5) {
                // Applies from version 5 only: rows with NULL TEXT get an empty string.
                String updateQuery = "UPDATE POST SET TEXT = '' WHERE TEXT IS NULL";
                db.execSQL(updateQuery);
            }
        }
    }
}
