/*
 * Feed tests share FeedBase, which starts the API server before each test and stops it after. It
 * also stores the largest possible next-update time so the feed keeps its stored posts. Its static
 * helpers build the feed activity, inflate rows and read the ids behind each list item. FeedTest
 * checks the bundled first-run list, how row content is drawn, folding seen posts into one button,
 * and the 100-post unfold cap with ads placed among the posts.
 */
package com.telrarex.vkapp;

import static com.telrarex.vkapp.R.id.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.*;

import com.telrarex.core.storage.KeyValueStore;
import com.telrarex.server.ApiServer;
import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.model.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.*;

/** The server stand-in, no automatic update (the list stays as stored), the list's rows. */
@RunWith(RobolectricTestRunner.class)
abstract class FeedBase {
    private ApiServer server;

    @Before
    public void start() throws IOException {
        server = Host.startServer();
        // Long.MAX_VALUE as the next update time is never reached.
        new KeyValueStore(RuntimeEnvironment.getApplication()).put("next_update", String.valueOf(Long.MAX_VALUE));
    }

    @After
    public void stop() {
        server.stop();
    }

    static PostActivity feed() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and ready.
        return Robolectric.buildActivity(PostActivity.class).setup().get();
    }

    static View row(ListView list, int i) {
        // A null convertView makes the adapter build a new row on every call.
        return list.getAdapter().getView(i, null, list);
    }

    /** The posts of the list, those folded as seen included. */
    static List<Long> ids(ListView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Ads and any other item types are skipped, and a group contributes all of its folded
            // ids.
            if (item instanceof ListPost) {
                ids.add(((ListPost) item).getPostId());
            } else if (item instanceof ListPostGroup) {
                ids.addAll(((ListPostGroup) item).getPostIds());
            }
        }
        return ids;
    }

    static boolean visible(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

public class FeedTest extends FeedBase {

    @Test
    public void firstRunListsBundledPostsNewestFirstAndFoldsSeenOnes() {
        ListView list = feed().findViewById(list_view);
        assertEquals(Arrays.asList(108L, 107L, 106L, 105L, 104L, 103L, 102L, 101L), ids(list));
        // Item 8, right after the eight posts, is an ad.
        assertTrue(list.getAdapter().getItem(8) instanceof ListAd);
        View[] rows = new View[8];
        for (int i = 0; i < 8; i++) rows[i] = row(list, i);
        assertEquals("Welcome to the feed! Fresh posts every day.", text(rows[0], post_text));
        assertTrue(text(rows[0], post_date).endsWith("Jun 2019"));
        assertEquals("42", text(rows[0], post_like_count));
        assertEquals("5", text(rows[0], post_comment_count));
        // The text is 16sp; multiplying by scaledDensity gives the pixel size, compared with a
        // small tolerance.
        assertEquals(16 * list.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) rows[0].findViewById(post_text)).getTextSize(), 0.01);
        assertTrue(visible(rows[0], post_image));
        // Rows 2 and 5 (posts 106 and 103) use the ten- and three-image grids; row 0 uses the
        // single image view.
        assertTrue(visible(rows[2], post_image10));
        assertTrue(visible(rows[5], post_image3));
        String cut = text(rows[4], post_text);
        // A long text is cut to at most 253 characters, ellipsis included.
        assertTrue(cut, cut.endsWith("...") && cut.length() <= 253);
        rows[4].findViewById(post_btn_show_all_text).performClick();
        assertTrue(text(rows[4], post_text).endsWith("Would you go on such a trip?"));
        assertFalse(visible(rows[4], post_btn_show_all_text));

        // the five posts shown before the last three are seen: back on the feed they are one button
        list.getRootView().findViewById(menu_item_all_posts).performClick();
        // Four items: one group row holding the five seen posts, plus the three other posts.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Seen posts: 5", text(row(list, 0), post_btn_seen_posts));
        row(list, 0).performClick();
        // Unfolding brings back the eight posts and the ad.
        assertEquals(9, list.getAdapter().getCount());

        // a row shown again for a post without images hides the previous grid
        View recycled = list.getAdapter().getView(1, row(list, 2), list);
        assertFalse(visible(recycled, post_image10));
        assertEquals("Good morning, everyone \uD83D\uDE04", text(recycled, post_text));
    }

    @Test
    public void seenPostsUnfoldUpTo100AndLongTextsBringAdsEvery7() {
        List<Post> posts = new ArrayList<>();
        List<PostFlag> seen = new ArrayList<>();
        for (long id = 1; id <= 111; id++) {
            // Posts 109 to 111 get 130-letter texts. Posts 1 to 110 get flag 1, and post 111 gets
            // flag 2.
            posts.add(new Post(id, id > 108 ? "x".repeat(130) : "post " + id, 0, 0, id));
            seen.add(new PostFlag(id, id < 111 ? 1 : 2));
        }
        CacheManager db = new CacheManager(RuntimeEnvironment.getApplication());
        db.getPostDao().saveAll(posts);
        db.getPostFlagDao().saveAll(seen);

        ListView list = feed().findViewById(list_view);
        // Two items: post 111 and the group of the 110 posts with flag 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Seen posts: 110", text(row(list, 1), post_btn_seen_posts));
        row(list, 1).performClick();
        assertEquals("Only 100 posts are shown", ShadowToast.getTextOfLatestToast());

        // 101 posts, an ad after every 7th (the first ones are long), then the 10 oldest still folded
        ListAdapter a = list.getAdapter();
        // 101 posts (111 plus 100 unfolded), an ad after each 7th post (14 ads, since 101 / 7 =
        // 14), then one group: 116 items.
        assertEquals(101 + 14 + 1, a.getCount());
        for (int i = 0; i < 115; i++) {
            // Each ad follows seven posts, so ads fall where i % 8 == 7, at 7, 15 and so on up to
            // 111.
            assertEquals("row " + i, i % 8 == 7, a.getItem(i) instanceof ListAd);
        }
        // Of the 110 folded posts, 100 were unfolded and 10 stay in the group.
        assertEquals(10, ((ListPostGroup) a.getItem(115)).getPostIds().size());
    }
}
