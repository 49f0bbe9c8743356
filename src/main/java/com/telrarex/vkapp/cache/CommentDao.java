/*
 * Reads and writes comment rows in POST_COMMENT. findByPostId returns a post's comments oldest
 * first. replaceComments stores fetched comments without overwriting rows that conflict, and
 * updateLikeCounts and setLiked change like state afterwards. setLiked reads the current count
 * through queryLikeCount and writes it back moved by one. getLatestId gives the highest stored
 * comment id for a post, or 0 when there is none.
 */
package com.telrarex.vkapp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrarex.db.helper.DatabaseHelper;
import com.telrarex.vkapp.model.Comment;
import com.telrarex.vkapp.model.CommentLike;

import java.util.LinkedList;
import java.util.List;

public class CommentDao {

    public CommentDao(DatabaseHelper database) {
        this.database = database;
    }

    /**
     * Returns 0 when no row has this id, so a decrement in setLiked then writes -1.
     */
    private int queryLikeCount(long id) {
        SQLiteDatabase db = database.getReadableDatabase();
        String sql = "SELECT LIKE_COUNT FROM POST_COMMENT WHERE ID = " + id;
        Cursor cursor = db.rawQuery(sql, new String[]{});
        int result = 0;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    public List<Comment> findByPostId(Long postId) {
        Cursor cursor = database.getReadableDatabase()
                .query("POST_COMMENT", COLUMNS, "POST_ID = ?", new String[]{String.valueOf(postId)}, null, null, "DATE ASC");
        List<Comment> result = new LinkedList<>();
        Comment comment;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // Indexes follow COLUMNS; LIKED is stored as an integer, and any value above 0
                // becomes TRUE.
                comment = new Comment(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getLong(2),
                        cursor.getInt(3),
                        cursor.getInt(4) > 0 ? Boolean.TRUE : Boolean.FALSE,
                        cursor.getLong(5)
                );
                result.add(comment);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    public void setLiked(long id, boolean liked) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        ContentValues contentValues = new ContentValues();
        // Example: stored count 4 with liked true writes LIKE_COUNT 5 and LIKED 1; with liked
        // false it writes 3 and 0. The stored LIKED is not checked, so two calls with true add 2.
        int likeCount = queryLikeCount(id);
        if (liked) {
            likeCount++;
        } else {
            likeCount--;
        }
        contentValues.put("LIKE_COUNT", likeCount);
        contentValues.put("LIKED", liked ? 1 : 0);
        // With CONFLICT_IGNORE, an update that breaks a constraint leaves the row as it was
        // instead of throwing.
        db.updateWithOnConflict("POST_COMMENT", contentValues, "ID = ?", new String[]{String.valueOf(id)}, SQLiteDatabase.CONFLICT_IGNORE);
        contentValues.clear();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void replaceComments(Long postId, List<Comment> comments) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        ContentValues contentValues = new ContentValues();
        // No rows are deleted first. A comment whose insert conflicts with an existing key is
        // skipped, keeping the stored values. LIKED is never written here.
        for (Comment c : comments) {
            contentValues.put("ID", c.getId());
            contentValues.put("POST_ID", postId);
            contentValues.put("TEXT", c.getText());
            contentValues.put("USER_ID", c.getUserId());
            contentValues.put("LIKE_COUNT", c.getLikeCount());
            contentValues.put("DATE", c.getDate());
            db.insertWithOnConflict("POST_COMMENT", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            // Clearing lets the one ContentValues be reused for the next comment.
            contentValues.clear();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void updateLikeCounts(List<CommentLike> likes) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        ContentValues contentValues = new ContentValues();
        // Only LIKE_COUNT is rewritten; ids with no cached row match nothing and are passed over.
        for (CommentLike like : likes) {
            contentValues.put("LIKE_COUNT", like.getLikeCount());
            db.updateWithOnConflict("POST_COMMENT", contentValues, "ID = ?",
                    new String[]{String.valueOf(like.getId())}, SQLiteDatabase.CONFLICT_IGNORE);
            contentValues.clear();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public long getLatestId(Long postId) {
        SQLiteDatabase db = database.getReadableDatabase();
        // ORDER BY ID DESC LIMIT 1 picks the highest id for the post.
        String sql = "SELECT ID FROM POST_COMMENT WHERE POST_ID = " + postId + " ORDER BY ID DESC LIMIT 1";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        long result = 0;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = cursor.getLong(0);
        }
        cursor.close();
        return result;
    }

    private DatabaseHelper database;

    /**
     * The order matters, because findByPostId reads columns by these indexes.
     */
    private static final String[] COLUMNS = new String[]{"ID", "TEXT", "USER_ID", "LIKE_COUNT", "LIKED", "DATE"};
}
