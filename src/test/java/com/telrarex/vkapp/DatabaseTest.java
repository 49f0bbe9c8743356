/*
 * Checks that the app's cache database ends at one schema, whether it is created fresh or upgraded
 * from an older version. Each upgrade test first writes "cache.db" directly with raw SQL and
 * stamps an old user version. CacheManager then opens the file and runs its create or upgrade
 * path. schema() renders the result as one string that is compared with SCHEMA_15, and tests that
 * carry data read the migrated rows back through the DAOs. The last test builds a Table on an
 * in-memory database and counts the indexes it creates.
 */
package com.telrarex.vkapp;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.telrarex.database.Column;
import com.telrarex.database.Table;
import com.telrarex.vkapp.cache.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

// Job 18: a new install's schema (version 15); older databases upgraded to the same schema.
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Expected output of schema(): the user version, then each object in name order. A table
     * appears as NAME(columns); an index appears as NAME(index on TABLE), because it has no
     * table_info rows. So POST_ID here is the index on POST_FLAG, not a table.
     */
    private static final String SCHEMA_15 = "15 POST(ID,TEXT,LIKE,COMMENT,DATE) POST_COMMENT(ID,POST_ID,TEXT,USER_ID,LIKE_COUNT,"
            + "LIKED,DATE) POST_FLAG(POST_ID,FLAG) POST_ID(index on POST_FLAG) POST_IMG(POST_ID,URL,URL_SMALL,SORT_ORDER)"
            + " POST_TIME(ID,TYPE,TIME) USER_PROFILE(ID,USER_NAME,GENDER,AVATAR_KEY)";
    /**
     * Shared by every upgrade test: old POST_FLAG still has its own ID column, and old
     * POST_COMMENT lacks USER_ID, LIKE_COUNT, LIKED and DATE, which SCHEMA_15 expects after the
     * upgrade.
     */
    private static final String OLD_FLAG = "CREATE TABLE POST_FLAG (ID INTEGER PRIMARY KEY UNIQUE, POST_ID INTEGER, FLAG INTEGER)";
    private static final String OLD_COMMENT = "CREATE TABLE POST_COMMENT (ID INTEGER PRIMARY KEY UNIQUE, POST_ID INTEGER, TEXT TEXT)";

    /**
     * The store is built on the same application whose files the helpers open, so both work on one
     * cache.db.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final CacheManager store = new CacheManager(app);

    // Opens the database through the app (create or upgrade), then lists its tables and indexes.
    private String schema() {
        // A DAO query makes CacheManager open the database, so its create or upgrade has run
        // before the file is reopened directly below.
        store.getPostDao().getCount();
        SQLiteDatabase db = app.openOrCreateDatabase("cache.db", 0, null);
        // The version goes first, so a wrong user version fails the comparison even when every
        // table matches.
        StringBuilder s = new StringBuilder().append(db.getVersion());
        // The LEFT JOIN keeps indexes, which have no table_info rows, so ifnull labels them
        // instead. The NOT LIKE filters drop android_metadata and SQLite's internal objects, and
        // GROUP BY joins each object's column names with commas.
        Cursor c = db.rawQuery("SELECT m.name, ifnull(group_concat(p.name), 'index on ' || m.tbl_name) FROM sqlite_master m"
                + " LEFT JOIN pragma_table_info(m.name) p WHERE m.name NOT LIKE 'android%' AND m.name NOT LIKE 'sqlite%'"
                + " GROUP BY m.name ORDER BY m.name", null);
        while (c.moveToNext()) {
            s.append(' ').append(c.getString(0)).append('(').append(c.getString(1)).append(')');
        }
        c.close();
        db.close();
        return s.toString();
    }

    /**
     * Writes a database as an older version left it, running the statements in order and then
     * stamping the version. It must run before anything opens the store, so the next open sees an
     * upgrade from that version.
     */
    private void oldDatabase(int version, String... sql) {
        SQLiteDatabase db = app.openOrCreateDatabase("cache.db", 0, null);
        for (String statement : sql) {
            db.execSQL(statement);
        }
        // The user_version written here is the number the app's upgrade starts from.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void newInstallCreatesEveryTableAndIndex() {
        assertEquals(SCHEMA_15, schema());
    }

    @Test
    public void version10IsUpgradedWithFlagsRenumbered() {
        // The old flags for posts 1 to 5 are 1, 3, 5, 4 and 6. The assertion expects them
        // renumbered as 1 to 1, 3 to 2, 5 and 4 both to 3, and 6 to 4.
        oldDatabase(10, OLD_FLAG, OLD_COMMENT,
                "CREATE TABLE POST (ID INTEGER PRIMARY KEY UNIQUE, TEXT TEXT, LIKE INTEGER, COMMENT INTEGER, DATE INTEGER)",
                "CREATE TABLE POST_IMG (POST_ID INTEGER, URL TEXT, URL_SMALL TEXT, SORT_ORDER INTEGER)",
                "INSERT INTO POST VALUES (7, 'old post', 3, 1, 100)",
                "INSERT INTO POST_FLAG (POST_ID, FLAG) VALUES (1, 1), (2, 3), (3, 5), (4, 4), (5, 6)");

        assertEquals(SCHEMA_15, schema());
        // Concatenating the lists for flags 1 to 4 turns the whole renumbering into one
        // comparison: flag 3 holds posts 3 and 4, flag 4 holds post 5.
        assertEquals("[1][2][3, 4][5]", "" + store.getPostFlagDao().getPostIdsByFlag(1) + store.getPostFlagDao().getPostIdsByFlag(2)
                + store.getPostFlagDao().getPostIdsByFlag(3) + store.getPostFlagDao().getPostIdsByFlag(4));
        assertEquals("old post", store.getPostDao().findById(7).getText());
    }

    // Fault: before version 7 a post's one image was POST.IMG_URL ('' for a text post); moving it to
    // POST_IMG gave every text post an image with an empty url, so it showed as an image post.
    @Test
    public void version6MovesOnlyRealImagesToPostImg() {
        // At version 6, POST still has IMG_URL: post 1 has an empty one and post 2 has a real url.
        oldDatabase(6, OLD_FLAG, OLD_COMMENT,
                "CREATE TABLE POST (ID INTEGER PRIMARY KEY UNIQUE, TEXT TEXT, LIKE INTEGER, COMMENT INTEGER, DATE INTEGER, IMG_URL TEXT)",
                "INSERT INTO POST VALUES (1, 'text', 0, 0, 100, ''), (2, 'image', 0, 0, 200, 'https://pp.vk.me/c1/a.jpg')");

        assertEquals(SCHEMA_15, schema());
        // Post 1 must end with no images. Post 2's url has its host replaced as shown, and its
        // text survives the removal of IMG_URL from POST.
        assertEquals("[] https://pp.userapi.com/c1/a.jpg image", store.getPostImgDao().getImages(1) + " "
                + store.getPostImgDao().getImages(2).get(0).getUrl() + " " + store.getPostDao().findById(2).getText());
    }

    // Fault: POST.COMMENT was added only on an upgrade from 1 to exactly 2, so 1 to 15 failed at the move to POST_IMG.
    @Test
    public void version1GetsTheCommentColumn() {
        // This version-1 POST has no COMMENT column at all.
        oldDatabase(1, OLD_FLAG, OLD_COMMENT,
                "CREATE TABLE POST (ID INTEGER PRIMARY KEY UNIQUE, TEXT TEXT, LIKE INTEGER, DATE INTEGER, IMG_URL TEXT)",
                "INSERT INTO POST VALUES (3, 'first', 2, 100, '')");

        assertEquals(SCHEMA_15, schema());
        // The count of 0 is read for a row that was written before the column existed.
        assertEquals("first 0", store.getPostDao().findById(3).getText() + " " + store.getPostDao().getCommentCount(3L));
    }

    // Fault: a table's index statements went to one execSQL, which ran only the first of them.
    @Test
    public void everyIndexedColumnGetsItsIndex() {
        // Both columns are built with the third argument true, and the test expects one index for
        // each.
        Table table = new Table("T");
        table.setColumns(Arrays.asList(new Column("A", "INTEGER", true), new Column("B", "INTEGER", true)));
        // SQLiteDatabase.create(null) gives an in-memory database, so this test touches no file.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        table.create(db);
        // sql IS NOT NULL leaves out SQLite's automatic indexes, which have null sql, so only
        // indexes created by statements are counted.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'index' AND sql IS NOT NULL AND tbl_name = 'T'"));
    }
}
