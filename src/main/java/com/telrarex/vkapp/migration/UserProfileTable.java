/*
 * Describes the USER_PROFILE table with name, gender and avatar key columns, created on upgrade
 * for databases older than version 14.
 */
package com.telrarex.vkapp.migration;

import android.database.sqlite.SQLiteDatabase;

import com.telrarex.database.Column;
import com.telrarex.database.Table;

import java.util.ArrayList;
import java.util.List;

public class UserProfileTable extends Table {

    public UserProfileTable() {
        super("USER_PROFILE");

        List<Column> columns = new ArrayList<>();
        columns.add(new Column("USER_NAME", "TEXT"));
        columns.add(new Column("GENDER", "INTEGER"));
        columns.add(new Column("AVATAR_KEY", "TEXT"));
        setColumns(columns);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Upgrading 13→15 creates the table, while 14→15 does nothing here.
            if (oldVersion < 14) {
                create(db);
            }
        }
    }
}
