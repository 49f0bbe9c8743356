/*
 * Tests fetching new posts into the feed: the automatic check on opening, the menu's update item,
 * and answers handed straight to onRequestResult. New posts are saved to the cache at once but
 * shown only after the "Show N new posts" button is pressed. KeyValueStore times under
 * "next_update" and "next_update_request" gate the automatic check (30 minutes) and the manual one
 * (5 minutes). A "review" answer grants a 15-minute subscription only while fewer than 100 posts
 * are stored.
 */
package com.telrarex.vkapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telrarex.core.storage.KeyValueStore;
import com.telrarex.server.ApiServer;
import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.model.Post;
import com.telrarex.vkapp.util.ApiMethod;
import com.telrarex.vkapp.util.RequestThrottle;
import com.telrarex.vkapp.util.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Job 3: update posts. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePostsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final CacheManager cache = new CacheManager(app);

    @Test
    public void automaticCheckSavesNewPostsShowsButtonAndWaits30Minutes() throws Exception {
        ApiServer server = Host.startServer();
        try {
            // Host.next gives the feed that the start screen opened, whose automatic check runs
            // against the server.
            PostActivity feed = (PostActivity) Host.next(Robolectric.buildActivity(PostStartActivity.class).setup().get());
            Button more = feed.findViewById(R.id.btn_show_new);
            Host.await(() -> more.getVisibility() == View.VISIBLE);
            assertEquals("Show 3 new posts", more.getText().toString());
            // The 11 stored posts include the 3 new ones, which are saved before the button shows
            // them.
            assertEquals(11, cache.getPostDao().getCount());
            more.performClick();
            ListView list = feed.findViewById(R.id.list_view);
            View first = list.getAdapter().getView(0, null, list);
            assertTrue(((TextView) first.findViewById(R.id.post_text)).getText().toString().startsWith("Our cat"));
            // After showing, the newest post leads the list with its 45 likes.
            assertEquals("45", ((TextView) first.findViewById(R.id.post_like_count)).getText().toString());

            KeyValueStore store = new KeyValueStore(app);
            // Zeroing only the manual-request time must not start the automatic check, so no toast
            // appears.
            store.put("next_update_request", "0"); // 5 minutes later
            ShadowToast.reset();
            Robolectric.buildActivity(PostActivity.class).setup();
            assertEquals(0, ShadowToast.shownToastCount());
            // Zeroing next_update lets the automatic check run, and with nothing new it shows
            // msg_no_update.
            store.put("next_update", "0"); // 30 minutes later
            Robolectric.buildActivity(PostActivity.class).setup();
            Host.await(() -> app.getString(R.string.msg_no_update).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void updateItemUpdatesCountsSaysNoNewPostsThenWaits5Minutes() throws Exception {
        ApiServer server = Host.startServer();
        try {
            // Post 203 is stored with stale counts, and the update must replace them with the
            // server's 45 likes and 0 comments.
            cache.getPostDao().saveAll(Collections.singletonList(new Post(203, "cat", 0, 7, 1593597600L)));
            new RequestThrottle(app).shouldUpdate(); // the automatic check has just run
            PostActivity feed = Robolectric.buildActivity(PostActivity.class).setup().get();
            feed.findViewById(R.id.menu_item_update).performClick();
            assertEquals(app.getString(R.string.msg_update_posts), ShadowToast.getTextOfLatestToast());
            Host.await(() -> app.getString(R.string.msg_no_update).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(45, cache.getPostDao().findById(203).getLike());
            assertEquals(0, cache.getPostDao().findById(203).getComment());

            feed.findViewById(R.id.menu_item_update).performClick();
            // A second press within 5 minutes gets the limit toast instead of a request.
            assertEquals(app.getString(R.string.msg_update_posts_request_limit), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void reviewGrantsSubscriptionBelow100PostsAndBigAnswersAreSavedInChunks() throws Exception {
        ApiServer server = Host.startServer();
        try {
            // Marks the automatic check as just run, so the counts below come only from
            // receivePosts.
            new RequestThrottle(app).shouldUpdate();
            PostActivity feed = Robolectric.buildActivity(PostActivity.class).setup().get();
            SubscriptionManager subscription = new SubscriptionManager(app);
            // The 8 posts already stored plus 91 make 99, still below 100.
            receivePosts(feed, 1000, 91); // 99 stored
            feed.onRequestResult(ApiMethod.GET_POSTS, "review");
            // The end must be about 15 × 60,000 = 900,000 ms from now, within one minute.
            assertTrue(Math.abs(subscription.getSubscriptionEnd() - System.currentTimeMillis() - 15 * 60000) < 60000);

            // Cleared, so the next check sees only what the second review grants.
            subscription.setSubscriptionEnd(0);
            // 99 + 1 = 100, no longer below the limit, so no subscription is granted.
            receivePosts(feed, 2000, 1); // 100 stored
            feed.onRequestResult(ApiMethod.GET_POSTS, "review");
            assertFalse(subscription.hasActiveSubscription());

            // 100 + 301 = 401, so every post of the large answer must reach the cache, and the
            // button must count all 301.
            receivePosts(feed, 3000, 301);
            assertEquals("Show 301 new posts", ((Button) feed.findViewById(R.id.btn_show_new)).getText().toString());
            assertEquals(401, cache.getPostDao().getCount());
        } finally {
            server.stop();
        }
    }

    /** The server's answer with n posts from id first on. */
    private static void receivePosts(PostActivity feed, long first, int n) {
        // For first = 1000 and n = 2 this gives
        // {"posts":[{"id":1000,"text":"p","date":1},{"id":1001,"text":"p","date":1}]}.
        StringBuilder json = new StringBuilder("{\"posts\":[");
        for (int i = 0; i < n; i++) {
            json.append(i > 0 ? "," : "").append("{\"id\":").append(first + i).append(",\"text\":\"p\",\"date\":1}");
        }
        // The toast count is taken before the call, since handling the answer ends with a toast; a
        // higher count marks it as done.
        int toasts = ShadowToast.shownToastCount();
        feed.onRequestResult(ApiMethod.GET_POSTS, json.append("]}").toString());
        Host.await(() -> ShadowToast.shownToastCount() > toasts);
    }
}
