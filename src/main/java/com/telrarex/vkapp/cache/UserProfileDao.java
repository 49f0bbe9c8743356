/*
 * Caches user profiles in USER_PROFILE. saveAll writes a batch and replaces rows that conflict,
 * and findById reads one profile back by id.
 */
package com.telrarex.vkapp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrarex.db.helper.DatabaseHelper;
import com.telrarex.vkapp.model.UserProfile;

import java.util.List;

public class UserProfileDao {

    public UserProfileDao(DatabaseHelper database) {
        this.database = database;
    }

    /**
     * The column names here must match COLUMNS, which findById reads by position.
     */
    private ContentValues toContentValues(UserProfile profile) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", profile.getId());
        contentValues.put("USER_NAME", profile.getUserName());
        contentValues.put("GENDER", profile.getGender());
        contentValues.put("AVATAR_KEY", profile.getAvatarKey());
        return contentValues;
    }

    public UserProfile findById(long id) {
        Cursor cursor = database.getReadableDatabase()
                .query("USER_PROFILE", COLUMNS, "ID = ?", new String[]{String.valueOf(id)}, null, null, null);

        if (cursor == null) return null;
        // When the id is not cached, a placeholder profile with id 0 and empty strings is
        // returned; null comes back only when no cursor is returned.
        UserProfile result = new UserProfile(0, "", (byte) 0, "");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // GENDER is read as an int and cast to byte, which keeps only its low 8 bits.
            result = new UserProfile(
                    cursor.getLong(0),
                    cursor.getString(1),
                    (byte) cursor.getInt(2),
                    cursor.getString(3));
        }
        cursor.close();
        return result;
    }

    public void saveAll(List<UserProfile> userProfiles) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        // The finally block ends the transaction even if an insert throws;
        // setTransactionSuccessful is then skipped and the whole batch is rolled back.
        try {
            ContentValues contentValues;
            for (UserProfile profile : userProfiles) {
                contentValues = toContentValues(profile);
                // CONFLICT_REPLACE swaps a conflicting stored profile for the new values.
                db.insertWithOnConflict("USER_PROFILE", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                contentValues.clear();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private DatabaseHelper database;

    private static final String[] COLUMNS = new String[]{
            "ID",
            "USER_NAME",
            "GENDER",
            "AVATAR_KEY"
    };
}
