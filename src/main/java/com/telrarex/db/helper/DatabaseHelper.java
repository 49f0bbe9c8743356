package com.telrarex.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrarex.database.Table;

import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    private List<Table> tables;

    public DatabaseHelper(Context context, List<Table> tables, int version) {
        super(context, "cache.db", null, version);
        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Table table : tables) {
            table.create(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Table table : tables) {
            table.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
