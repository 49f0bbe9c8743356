package com.telrarex.vkapp.cache;

import android.database.Cursor;

import com.telrarex.db.helper.DatabaseHelper;
import com.telrarex.vkapp.model.PostImg;

import java.util.LinkedList;
import java.util.List;

public class PostImgDao {

    public PostImgDao(DatabaseHelper database) {
        this.database = database;
    }

    public List<PostImg> getImages(long postId) {
        Cursor cursor = database.getReadableDatabase()
                .query("POST_IMG", COLUMNS, "POST_ID = ?", new String[]{String.valueOf(postId)}, null, null, "SORT_ORDER ASC");
        List<PostImg> result = new LinkedList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                result.add(new PostImg(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    private DatabaseHelper database;

    private static final String[] COLUMNS = new String[]{"URL", "URL_SMALL", "SORT_ORDER"};
}
