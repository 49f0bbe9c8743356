/*
 * Stores one timestamp for each pair of post id and type string in POST_TIME, and reads it back.
 */
package com.telrarex.vkapp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrarex.db.helper.DatabaseHelper;

public class PostTimeDao {

    public PostTimeDao(DatabaseHelper database) {
        this.database = database;
    }

    /**
     * Returns 0 when no time is stored for that id and type.
     */
    public long getTime(Long id, String type) {
        Cursor cursor = database.getReadableDatabase()
                .query("POST_TIME",
                        new String[]{"TIME"},
                        "ID = ? AND TYPE = ?",
                        new String[]{String.valueOf(id), String.valueOf(type)},
                        null, null, null);
        long result;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = cursor.getLong(0);
        } else {
            result = 0;
        }
        cursor.close();
        return result;
    }

    /**
     * CONFLICT_REPLACE overwrites the old row on a key conflict, so saving again for the same pair
     * updates the time. Returns the row id, or -1 on failure.
     */
    public long saveTime(Long id, String type, Long time) {
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("TYPE", type);
        contentValues.put("TIME", time);
        return db.insertWithOnConflict("POST_TIME", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private DatabaseHelper database;
}
