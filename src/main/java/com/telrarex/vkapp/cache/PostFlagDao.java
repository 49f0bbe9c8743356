/*
 * Keeps POST_FLAG, which pairs a post id with an integer flag, so one post can carry several
 * flags. Pairs are added with insert or saveAll and checked with exists. delete removes one pair,
 * and deleteFlags removes one flag from many posts. getPostIdsByFlag and getPostIdsByFlags return
 * the set of posts carrying any of the given flags.
 */
package com.telrarex.vkapp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telrarex.db.helper.DatabaseHelper;
import com.telrarex.vkapp.model.PostFlag;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PostFlagDao {

    public PostFlagDao(DatabaseHelper database) {
        this.database = database;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example on a constraint.
     */
    public Long insert(PostFlag postFlag) {
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("POST_ID", postFlag.getPostId());
        contentValues.put("FLAG", postFlag.getFlag());
        return db.insert("POST_FLAG", null, contentValues);
    }

    public Set<Long> getPostIdsByFlag(int flag) {
        return getPostIdsByFlags(Collections.singletonList(flag));
    }

    /**
     * The batch runs in one transaction; CONFLICT_IGNORE skips a pair that breaks a constraint
     * instead of aborting.
     */
    public void saveAll(List<PostFlag> postFlags) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        ContentValues contentValues = new ContentValues();
        for (PostFlag flag : postFlags) {
            contentValues.put("POST_ID", flag.getPostId());
            contentValues.put("FLAG", flag.getFlag());
            db.insertWithOnConflict("POST_FLAG", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            contentValues.clear();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The post ids are joined into the SQL. For example, ids [4, 9] with flag 2 delete the rows
     * matching POST_ID IN (4,9) AND FLAG = 2.
     */
    public void deleteFlags(List<Long> postIds, int flag) {
        database.getWritableDatabase()
                .delete("POST_FLAG", "POST_ID IN (" + TextUtils.join(",", postIds) + ")" +
                        " AND FLAG = ?", new String[]{String.valueOf(flag)});
    }

    public Set<Long> getPostIdsByFlags(List<Integer> flags) {
        // The flags are Integers, so the IN list holds only numbers; for example, [1, 3] gives
        // "FLAG IN (1,3)".
        String flagIn = "FLAG IN (" + TextUtils.join(",", flags) + ")";
        Cursor cursor = database.getReadableDatabase()
                .query("POST_FLAG",
                        new String[]{"POST_ID"},
                        flagIn,
                        null, null, null, null);
        // A HashSet, so a post with several matching flags is listed once.
        Set<Long> result = new HashSet<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                result.add(cursor.getLong(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    public boolean exists(PostFlag flag) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query("POST_FLAG",
                COLUMNS,
                "POST_ID = ? AND FLAG = ?",
                new String[]{String.valueOf(flag.getPostId()), String.valueOf(flag.getFlag())},
                null, null, null, null);
        // True when at least one row has both this post id and this flag.
        boolean exist = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                exist = true;
            }
            cursor.close();
        }
        return exist;
    }

    public void delete(PostFlag postFlag) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.delete("POST_FLAG",
                "POST_ID = ? AND FLAG = ?",
                new String[]{String.valueOf(postFlag.getPostId()), String.valueOf(postFlag.getFlag())});
    }

    private DatabaseHelper database;

    private static final String[] COLUMNS = new String[]{"POST_ID", "FLAG"};
}
