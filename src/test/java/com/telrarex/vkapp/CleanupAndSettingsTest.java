package com.telrarex.vkapp;

import static com.telrarex.vkapp.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.google.android.gms.ads.InterstitialAd;
import com.telrarex.core.storage.KeyValueStore;
import com.telrarex.vkapp.cache.*;
import com.telrarex.vkapp.model.*;
import com.telrarex.vkapp.util.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.annotation.*;

import java.util.*;

public class CleanupAndSettingsTest extends FeedBase {

    /** The ad stand-in: an interstitial that has loaded (no real ad loads here), counting its shows. */
    @Implements(InterstitialAd.class)
    public static class LoadedInterstitial {
        static int shows;

        @Implementation
        protected boolean isLoaded() {
            return true;
        }

        @Implementation
        protected void show() {
            shows++;
        }
    }

    /** Opens comments or the fullscreen image by the view and comes back, the last ad that long ago. */
    private static int back(PostActivity feed, View view, long secondsSinceAd) {
        new KeyValueStore(feed).put("last_interstitial", String.valueOf(new Date().getTime() - secondsSinceAd * 1000));
        view.performClick();
        shadowOf(feed).receiveResult(shadowOf(feed).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        return LoadedInterstitial.shows;
    }

    @Test
    @Config(shadows = LoadedInterstitial.class)
    public void interstitialAfterCommentsOrFullscreenOnlyUnsubscribedAndSpacedOut() {
        LoadedInterstitial.shows = 0;
        PostActivity feed = feed();
        View post = row(feed.findViewById(list_view), 0);
        View comments = post.findViewById(post_btn_comment);
        View image = post.findViewById(post_image);
        assertEquals(1, back(feed, comments, 61));
        assertEquals(1, back(feed, comments, 59));
        assertEquals(1, back(feed, image, 149));
        assertEquals(2, back(feed, image, 151));
        new SubscriptionManager(feed).setSubscriptionEnd(new Date().getTime() + 3600000);
        assertEquals(2, back(feed, comments, 1000));
    }

    @Test
    public void dailyCleanupDeletesSeenPostsPast500UnlessLikedOrFavorite() {
        CacheManager db = new CacheManager(RuntimeEnvironment.getApplication());
        List<Post> posts = new ArrayList<>();
        List<PostFlag> flags = new ArrayList<>(Arrays.asList(new PostFlag(3, 2), new PostFlag(4, 4)));
        for (long id = 1; id <= 509; id++) {
            posts.add(new Post(id, "post " + id, 0, 0, id));
            flags.add(new PostFlag(id, id == 2 ? 3 : 1));
        }
        db.getPostFlagDao().saveAll(flags);
        db.getPostDao().saveAll(posts.subList(0, 506));
        feed();
        // seen (all but 2) and neither liked (3) nor favorite (4): 1, 5..506; past the newest 500: 1, 5, 6
        assertEquals(503, db.getPostDao().getCount());
        assertTrue(db.getPostDao().findByIds(Arrays.asList(1L, 5L, 6L)).isEmpty());
        assertEquals(4, db.getPostDao().findByIds(Arrays.asList(2L, 3L, 4L, 7L)).size());

        // once a day: three more seen posts stay until tomorrow
        db.getPostDao().saveAll(posts.subList(506, 509));
        feed();
        assertEquals(506, db.getPostDao().getCount());
    }

    @Test
    public void largeTextInPostsAndCommentsAndNoGifPosts() {
        ProfileStore settings = new ProfileStore(RuntimeEnvironment.getApplication());
        settings.setLargeTextSize(true);
        settings.setDisableGif(true);
        PostActivity feed = feed();
        ListView list = feed.findViewById(list_view);
        assertEquals(Arrays.asList(108L, 107L, 106L, 104L, 103L, 102L, 101L), ids(list));
        float large = 18 * feed.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(large, ((TextView) row(list, 3).findViewById(post_text)).getTextSize(), 0.01);

        new CacheManager(feed).getCommentDao().replaceComments(108L,
                Collections.singletonList(new Comment(1, "Nice", 0, 0, false, 1560160800)));
        ListView comments = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("post_id", 108L))
                .setup().get().findViewById(comments_view);
        assertEquals(large, ((TextView) row(comments, 0).findViewById(comment_text)).getTextSize(), 0.01);
    }
}
