/*
 * Caches posts in POST, together with their image rows in POST_IMG, and answers id queries over
 * POST, POST_FLAG and POST_IMG. saveAll inserts posts and images in one transaction without
 * overwriting rows that conflict. The update methods later rewrite only the LIKE or COMMENT counts
 * of cached posts. Id queries by flag, by selection or over the whole table list ids by descending
 * ID, and findByIds turns such ids into Post objects in the same order. deleteAll removes a post
 * together with its flag, comment, image and time rows.
 */
package com.telrarex.vkapp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telrarex.db.ColumnValue;
import com.telrarex.db.helper.DatabaseHelper;
import com.telrarex.vkapp.model.Post;
import com.telrarex.vkapp.model.PostComment;
import com.telrarex.vkapp.model.PostImg;
import com.telrarex.vkapp.model.PostLike;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PostDao {

    public PostDao(DatabaseHelper database) {
        this.database = database;
    }

    /**
     * Reads columns by position, so the cursor must be built with COLUMNS in order: ID, TEXT,
     * LIKE, COMMENT, DATE.
     */
    private Post fromCursor(Cursor cursor) {
        return new Post(
                cursor.getLong(0),
                cursor.getString(1),
                cursor.getInt(2),
                cursor.getInt(3),
                cursor.getLong(4));
    }

    /**
     * The column name is put into the SQL text, while the value is bound as an argument. Returns
     * the first matching post, or null when none matches.
     */
    private Post queryOne(ColumnValue condition) {
        Cursor cursor = database.getReadableDatabase()
                .query("POST", COLUMNS, condition.getColumn() + " = ?", new String[]{condition.getValue()}, null, null, null);
        if (cursor == null) return null;
        Post result = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = fromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Builds one "FLAG = ?" per flag, joined by OR. For example, flags [1, 3] give "FLAG = ? OR
     * FLAG = ?" with args {"1", "3"}. The join yields one row per matching flag row, so a post
     * holding both flags appears twice.
     */
    private List<Long> findIdsByFlags(List<Integer> flags) {
        StringBuilder sql = new StringBuilder();
        String[] args = new String[flags.size()];
        for (int i = 0; i < flags.size(); i++) {
            if (i != 0) sql.append(" OR ");
            sql.append("FLAG = ?");
            args[i] = String.valueOf(flags.get(i));
        }
        String s = "SELECT ID FROM POST JOIN POST_FLAG ON ID = POST_ID WHERE " + sql + " ORDER BY ID DESC";
        Cursor cursor = database.getReadableDatabase().rawQuery(s, args);
        List<Long> result = new LinkedList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                result.add(cursor.getLong(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the stored COMMENT count, or 0 when the post is not cached.
     */
    public int getCommentCount(Long postId) {
        SQLiteDatabase db = database.getReadableDatabase();
        String sql = "SELECT COMMENT FROM POST WHERE ID = " + postId;
        Cursor cursor = db.rawQuery(sql, new String[]{});
        int result = 0;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    public Post findById(long id) {
        return queryOne(new ColumnValue("ID", String.valueOf(id)));
    }

    public List<Long> getPostIdsWithDocImages() {
        SQLiteDatabase db = database.getReadableDatabase();
        // Matches any image URL containing "/doc"; DISTINCT lists a post once even when it has
        // several such images.
        String sql = "SELECT DISTINCT POST_ID FROM POST_IMG WHERE URL LIKE '%/doc%'";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        List<Long> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                result.add(cursor.getLong(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    public List<Long> getIdsByFlag(int flag) {
        // A one-item list, so the ids still come back highest first.
        return findIdsByFlags(Collections.singletonList(flag));
    }

    // Returns the ids matching the selection, newest first, leaving out the first skipFirst rows.
    public Set<Long> getIdsWhereSkip(String where, int skipFirst) {
        // where is raw selection text with no bound arguments; null selects every post.
        Cursor cursor = database.getReadableDatabase()
                .query("POST", new String[]{"ID"}, where, null, null, null,"ID DESC");
        // Skipping relies on the DESC order, but the HashSet drops that order. Example: ids 9, 7,
        // 5, 2 with skipFirst 2 give the set {5, 2}.
        Set<Long> result = new HashSet<>();
        int counter = 0;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // counter counts every row read, so rows are skipped by position, not by id value.
                if (counter >= skipFirst) {
                    result.add(cursor.getLong(0));
                }
                cursor.moveToNext();
                counter++;
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Writes only the COMMENT count of one post; no row is added when the id is not cached.
     */
    public void updateComment(PostComment comment) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        ContentValues contentValues = new ContentValues();
        contentValues.put("COMMENT", comment.getComment());
        db.updateWithOnConflict(
                "POST",
                contentValues,
                "ID = ?",
                new String[]{String.valueOf(comment.getId())},
                SQLiteDatabase.CONFLICT_IGNORE);
        contentValues.clear();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The single-item form of updateLikes, run without a transaction.
     */
    public void updateLike(PostLike like) {
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("LIKE", like.getLike());
        db.updateWithOnConflict("POST", contentValues, "ID = ?", new String[]{String.valueOf(like.getId())}, SQLiteDatabase.CONFLICT_IGNORE);
        contentValues.clear();
    }

    public void saveAll(List<Post> posts) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        ContentValues contentValues = new ContentValues();
        ContentValues imgValues;
        for (Post post : posts) {
            contentValues.put("ID", post.getId());
            contentValues.put("TEXT", post.getText());
            contentValues.put("LIKE", post.getLike());
            contentValues.put("COMMENT", post.getComment());
            contentValues.put("DATE", post.getDate());
            // CONFLICT_IGNORE leaves a post that is already stored untouched, so its text and
            // counts are not refreshed here; updateLikes and updateComments do that.
            db.insertWithOnConflict("POST", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            contentValues.clear();
            imgValues = new ContentValues();
            // Image rows are inserted even when the post row was skipped; whether repeats are
            // dropped depends on the constraints of POST_IMG.
            for (PostImg img : post.getImages()) {
                imgValues.put("POST_ID", post.getId());
                imgValues.put("URL", img.getUrl());
                imgValues.put("URL_SMALL", img.getUrlSmall());
                imgValues.put("SORT_ORDER", img.getSortOrder());
                db.insertWithOnConflict("POST_IMG", null, imgValues, SQLiteDatabase.CONFLICT_IGNORE);
                imgValues.clear();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * All five deletes for every id run in one transaction, so a post and its dependent rows go
     * together. In POST_TIME the post id sits in the ID column, as PostTimeDao stores it.
     */
    public void deleteAll(Set<Long> ids) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        String[] args;
        for (Long id : ids) {
            args = new String[]{String.valueOf(id)};
            db.delete("POST", "ID = ?", args);
            db.delete("POST_FLAG", "POST_ID = ?", args);
            db.delete("POST_COMMENT", "POST_ID = ?", args);
            db.delete("POST_IMG", "POST_ID = ?", args);
            db.delete("POST_TIME", "ID = ?", args);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public int getCount() {
        // Counts by fetching every id; returns 0 when no cursor comes back.
        Cursor cursor = database.getReadableDatabase()
                .query("POST", new String[]{"ID"}, null, null, null, null, null);
        if (cursor == null) return 0;
        int result = cursor.getCount();
        cursor.close();
        return result;
    }

    public List<Post> findByIds(List<Long> ids) {
        // The ids are Longs, so only numbers are joined into the SQL. For example, [3, 8] gives
        // "ID IN (3,8)", and an empty list gives "ID IN ()", which SQLite treats as matching no
        // row.
        String where = "ID IN (" + TextUtils.join(",", ids) + ")";
        Cursor cursor = database.getReadableDatabase()
                .query("POST", COLUMNS, where, null, null, null, "ID DESC");
        List<Post> result = new LinkedList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                result.add(fromCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    public List<Long> getAllIds() {
        // Every cached post id, highest first.
        Cursor cursor = database.getReadableDatabase()
                .query("POST", new String[]{"ID"}, null, null, null, null, "ID DESC");
        List<Long> result = new LinkedList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                result.add(cursor.getLong(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    public void updateLikes(List<PostLike> likes) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        ContentValues contentValues = new ContentValues();
        // Only LIKE is rewritten; ids with no cached post match nothing and are passed over.
        for (PostLike like : likes) {
            contentValues.put("LIKE", like.getLike());
            db.updateWithOnConflict("POST", contentValues, "ID = ?",
                    new String[]{String.valueOf(like.getId())}, SQLiteDatabase.CONFLICT_IGNORE);
            contentValues.clear();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The highest cached post id, or 0 when POST is empty.
     */
    public long getLatestId() {
        SQLiteDatabase db = database.getReadableDatabase();
        String sql = "SELECT ID FROM POST ORDER BY ID DESC LIMIT 1";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        long result = 0;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = cursor.getLong(0);
        }
        cursor.close();
        return result;
    }

    public void updateComments(List<PostComment> comments) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        ContentValues contentValues = new ContentValues();
        // Only COMMENT is rewritten, in one transaction for the whole batch.
        for (PostComment comment : comments) {
            contentValues.put("COMMENT", comment.getComment());
            db.updateWithOnConflict("POST", contentValues, "ID = ?",
                    new String[]{String.valueOf(comment.getId())}, SQLiteDatabase.CONFLICT_IGNORE);
            contentValues.clear();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private DatabaseHelper database;

    /**
     * The order must match the indexes read in fromCursor.
     */
    private static final String[] COLUMNS = new String[]{
            "ID",
            "TEXT",
            "LIKE",
            "COMMENT",
            "DATE"
    };
}
