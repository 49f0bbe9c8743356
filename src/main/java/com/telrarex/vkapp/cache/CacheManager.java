/*
 * Builds one DatabaseHelper from the shared list of table handlers and hands out data-access
 * objects that all work through that same helper. Each getter creates its object on the first call
 * and returns the same instance afterwards, so every caller of one CacheManager shares those
 * objects and the database connection behind them.
 */
package com.telrarex.vkapp.cache;

import android.content.Context;

import com.telrarex.database.Table;
import com.telrarex.db.helper.DatabaseHelper;
import com.telrarex.vkapp.migration.PostCommentTable;
import com.telrarex.vkapp.migration.PostFlagTable;
import com.telrarex.vkapp.migration.PostImageTable;
import com.telrarex.vkapp.migration.PostTable;
import com.telrarex.vkapp.migration.PostTimeTable;
import com.telrarex.vkapp.migration.UserProfileTable;

import java.util.Arrays;
import java.util.List;

public class CacheManager {

    public CacheManager(Context context) {
        // The handler list is static, so every CacheManager passes the same Table instances to its
        // helper.
        this.database = new DatabaseHelper(context, handlers, 15);
    }

    public PostDao getPostDao() {
        // The object is built only when first requested and then reused; every getter below
        // follows this pattern.
        if (postDao == null) {
            postDao = new PostDao(database);
        }
        return postDao;
    }

    public LikeDao getLikeDao() {
        if (likeDao == null) {
            likeDao = new LikeDao(database);
        }
        return likeDao;
    }

    public CommentDao getCommentDao() {
        if (commentDao == null) {
            commentDao = new CommentDao(database);
        }
        return commentDao;
    }

    public PostFlagDao getPostFlagDao() {
        if (postFlagDao == null) {
            postFlagDao = new PostFlagDao(database);
        }
        return postFlagDao;
    }

    public PostTimeDao getPostTimeDao() {
        if (postTimeDao == null) {
            postTimeDao = new PostTimeDao(database);
        }
        return postTimeDao;
    }

    public PostImgDao getPostImgDao() {
        if (postImgDao == null) {
            postImgDao = new PostImgDao(database);
        }
        return postImgDao;
    }

    public UserProfileDao getUserProfileDao() {
        if (userProfileDao == null) {
            userProfileDao = new UserProfileDao(database);
        }
        return userProfileDao;
    }

    private PostDao postDao;

    private UserProfileDao userProfileDao;

    private LikeDao likeDao;
    private CommentDao commentDao;
    private PostFlagDao postFlagDao;
    private PostTimeDao postTimeDao;
    private PostImgDao postImgDao;

    /**
     * Created once in the constructor and passed to every data-access object this manager builds.
     */
    private DatabaseHelper database;

    /**
     * The Table objects given to DatabaseHelper, in the order it receives them.
     */
    private static final List<Table> handlers = Arrays.asList(
            new PostTable(),
            new PostImageTable(),
            new PostFlagTable(),
            new PostCommentTable(),
            new UserProfileTable(),
            new PostTimeTable()
    );
}
