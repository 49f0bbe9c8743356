/*
 * Presses the like, dislike and complaint controls of feed rows against the test server. It checks
 * the row, the cached post and the stored flags. A vote changes the row and the cached count at
 * once, but the like or dislike flag appears only after the server answers, so the flag is
 * awaited. Complaining needs an account: without one the feed starts the account picker and keeps
 * the post, and once one is chosen the post leaves both the cache and the list.
 */
package com.telrarex.vkapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrarex.server.ApiServer;
import com.telrarex.vkapp.activity.SelectAccountActivity;
import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.model.PostFlag;
import com.telrarex.vkapp.util.RequestThrottle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 (like / dislike a post) and 7 (complain about a post), from the feed's rows. */
@RunWith(RobolectricTestRunner.class)
public class LikeAndComplaintTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Opened on the same application, so it reads the database the activity writes.
     */
    private final CacheManager cache = new CacheManager(app);

    private PostActivity openFeed() {
        new RequestThrottle(app).shouldUpdate(); // the automatic check has just run
        return Robolectric.buildActivity(PostActivity.class).setup().get();
    }

    @Test
    public void likeAndDislikeToggleAndReplaceEachOther() throws Exception {
        ApiServer server = Host.startServer();
        try {
            ListView list = openFeed().findViewById(R.id.list_view);
            // One view is kept for all six votes, because its buttons update that same view.
            View row = list.getAdapter().getView(0, null, list); // post 108, 42 likes
            // Trace from 42: like gives 43. Dislike replaces it: 43 − 1 − 1 = 41. Like replaces
            // the dislike: 41 + 2 = 43. Like again withdraws it: 42, no flag. Dislike gives 41,
            // and dislike again withdraws it: 42.
            vote(row, R.id.post_btn_like, 43, 2);
            vote(row, R.id.post_btn_dislike, 41, 3);
            vote(row, R.id.post_btn_like, 43, 2);
            vote(row, R.id.post_btn_like, 42, 0);
            vote(row, R.id.post_btn_dislike, 41, 3);
            vote(row, R.id.post_btn_dislike, 42, 0);
        } finally {
            server.stop();
        }
    }

    /** Presses like or dislike: the count changes at once; the flag (2 like, 3 dislike, 0 none) comes with the answer. */
    private void vote(View row, int button, int count, int flag) {
        row.findViewById(button).performClick();
        assertEquals(String.valueOf(count), ((TextView) row.findViewById(R.id.post_like_count)).getText().toString());
        assertEquals(count, cache.getPostDao().findById(108).getLike());
        assertEquals(flag == 2, row.findViewById(R.id.post_btn_like).isSelected());
        assertEquals(flag == 3, row.findViewById(R.id.post_btn_dislike).isSelected());
        // Both flags are checked, so switching from like to dislike must also delete the earlier
        // like flag.
        Host.await(() -> flagged(2) == (flag == 2) && flagged(3) == (flag == 3));
    }

    private boolean flagged(int flag) {
        return cache.getPostFlagDao().exists(new PostFlag(108, flag));
    }

    @Test
    public void complaintAsksForAccountThenSendsAndRemovesPost() throws Exception {
        ApiServer server = Host.startServer();
        try {
            PostActivity feed = openFeed();
            ListView list = feed.findViewById(R.id.list_view);
            int rows = list.getAdapter().getCount();
            complain(list, 1); // post 107, text only: Share, Complain
            // The first complaint starts the picker instead of being sent, and the row count stays
            // the same.
            assertEquals(SelectAccountActivity.class, Host.next(feed).getClass());
            assertEquals(rows, list.getAdapter().getCount());

            // After the picker has given an account, this complaint is sent without asking again.
            complain(list, 2); // post 106, ten images: Complain only
            assertNull(cache.getPostDao().findById(106));
            assertEquals(rows - 1, list.getAdapter().getCount());
            Host.await(() -> app.getString(R.string.complaint_sent).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
        }
    }

    /** The row's menu, its last item (Complain), then the confirmation. */
    private static void complain(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.post_btn_menu).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Count − 1 picks the last item whether the menu has two entries or only Complain, so one
        // helper serves both posts.
        shadowOf(menu).clickOnItem(menu.getListView().getAdapter().getCount() - 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirmation posted before the caller checks
        // the list.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
