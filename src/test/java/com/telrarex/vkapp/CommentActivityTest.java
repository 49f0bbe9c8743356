package com.telrarex.vkapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrarex.core.storage.DateUtil;
import com.telrarex.server.ApiServer;
import com.telrarex.vkapp.activity.SelectAccountActivity;
import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.model.Comment;
import com.telrarex.vkapp.model.Gender;
import com.telrarex.vkapp.model.UserProfile;
import com.telrarex.vkapp.util.ProfileStore;
import com.telrarex.vkapp.util.RequestThrottle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

/** Jobs 10 (the comments of a post, CommentActivity) and 11 (a comment author's profile, ProfileActivity). */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final CacheManager cache = new CacheManager(app);

    @Test
    public void commentWaitsForAccountIsSentWithLineBreaksAndCountGoesBackToFeed() throws Exception {
        ApiServer server = Host.startServer();
        try {
            new RequestThrottle(app).shouldUpdate();
            PostActivity feed = Robolectric.buildActivity(PostActivity.class).setup().get();
            ListView posts = feed.findViewById(R.id.list_view);
            posts.getAdapter().getView(1, null, posts).findViewById(R.id.post_btn_comment).performClick(); // post 107
            IntentForResult started = shadowOf(feed).getNextStartedActivityForResult();
            CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, started.intent).setup().get();

            send(comments, "Hello\nworld");
            assertEquals(SelectAccountActivity.class, Host.next(comments).getClass());
            View row = awaitRow(comments);
            assertEquals("Hello\nworld", text(row, R.id.comment_text));
            assertEquals(app.getString(R.string.add_comment_thanks), ShadowToast.getTextOfLatestToast());

            comments.findViewById(R.id.navigation_back).performClick();
            Intent result = shadowOf(comments).getResultIntent();
            assertEquals("107/1", result.getLongExtra("post_id", 0) + "/" + result.getIntExtra("comment", 0));
            shadowOf(feed).receiveResult(started.intent, shadowOf(comments).getResultCode(), result);
            assertEquals("1", text(posts.getAdapter().getView(1, null, posts), R.id.post_comment_count));
        } finally {
            server.stop();
        }
    }

    @Test
    public void openingLoadsLikesTimeCommentsAreLikedAndUnlikedReloadWaits5Seconds() throws Exception {
        ApiServer server = Host.startServer();
        try {
            firstComment();
            assertEquals(0, cache.getPostTimeDao().getTime(107L, "LIKES_TIME"));
            CommentActivity comments = open();
            View row = awaitRow(comments);
            Host.await(() -> cache.getPostTimeDao().getTime(107L, "LIKES_TIME") > 0);

            row.findViewById(R.id.comment_user_comment_like).performClick();
            assertEquals("1", text(row, R.id.comment_user_comment_like_count));
            Host.await(() -> stored().isLiked() && stored().getLikeCount() == 1);
            row.findViewById(R.id.comment_user_comment_like).performClick();
            assertEquals("0", text(row, R.id.comment_user_comment_like_count));
            Host.await(() -> !stored().isLiked() && stored().getLikeCount() == 0);

            comments.findViewById(R.id.comments_reload).performClick();
            comments.findViewById(R.id.comments_reload).performClick();
            assertEquals(app.getString(R.string.msg_update_comments_request_limit), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void offlineCachedCommentsShowAndFailedLikeOrSendLoseNothing() throws Exception {
        ApiServer server = Host.startServer();
        try {
            firstComment();
        } finally {
            server.stop();
        }
        CommentActivity comments = open();
        View row = ((ListView) comments.findViewById(R.id.comments_view)).getAdapter().getView(0, null, null);
        assertEquals("First", text(row, R.id.comment_text));
        row.findViewById(R.id.comment_user_comment_like).performClick(); // like
        row.findViewById(R.id.comment_user_comment_like).performClick(); // unlike
        send(comments, "Second");
        Host.await(() -> app.getString(R.string.msg_server_unavailable).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Second", text(comments, R.id.message_text));
    }

    @Test
    public void optionsReplyProfileAndComplaintThenBanShowsItsEnd() throws Exception {
        ApiServer server = Host.startServer();
        try {
            CommentActivity comments = firstComment();
            option(comments, 0, 0); // reply
            assertEquals("jane.***, ", text(comments, R.id.message_text));
            send(comments, "jane.***, Thanks");
            Host.await(() -> cache.getCommentDao().findByPostId(107L).size() == 2);
            send(comments, "Plain"); // once the reply is sent, the next comment is no reply
            Host.await(() -> cache.getCommentDao().findByPostId(107L).size() == 3);
            Map<Long, Object> sent = ReflectionHelpers.getField(server, "commentsById");
            assertEquals("1 0", ReflectionHelpers.getField(sent.get(2L), "replyTo") + " " + ReflectionHelpers.getField(sent.get(3L), "replyTo"));
            option(comments, 0, 1); // the author's profile
            assertEquals("jane.***", text(Host.next(comments), R.id.profile_nickname));
            option(comments, 0, 2); // complain about the author, here oneself
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Host.await(() -> app.getString(R.string.complaint_sent).equals(dialogMessage()));

            long end = System.currentTimeMillis() / 1000 + 24 * 60 * 60;
            send(comments, "Again");
            Host.await(() -> dialogMessage().equals(app.getString(R.string.add_comment_ban, DateUtil.formatTimestamp(end)))
                    || dialogMessage().equals(app.getString(R.string.add_comment_ban, DateUtil.formatTimestamp(end + 5))));
        } finally {
            server.stop();
        }
    }

    @Test
    public void authorProfileShowsDecodedNameInGenderColourAndLibraryOrGravatarAvatar() throws Exception {
        ApiServer server = Host.startServer();
        try {
            cache.getCommentDao().replaceComments(107L, Arrays.asList(
                    new Comment(1, "Hi", 7, 0, false, 100), new Comment(2, "Yo", 8, 0, false, 200)));
            cache.getUserProfileDao().saveAll(Arrays.asList(new UserProfile(7, "Anna", Gender.FEMALE, "f_3"),
                    new UserProfile(8, "Bob :blush:", Gender.MALE, "gravatar:0123abcd")));
            CommentActivity comments = open();

            option(comments, 0, 1);
            Activity anna = Host.next(comments);
            assertEquals("Anna", text(anna, R.id.profile_nickname));
            assertEquals(0xFFC2185B, ((TextView) anna.findViewById(R.id.profile_nickname)).getCurrentTextColor());
            ImageView avatar = anna.findViewById(R.id.profile_avatar); // from the library
            assertEquals(R.drawable.avatar_f_3, shadowOf(avatar.getDrawable()).getCreatedFromResId());

            option(comments, 1, 1);
            Activity bob = Host.next(comments);
            assertEquals("Bob \uD83D\uDE0A", text(bob, R.id.profile_nickname));
            assertEquals(0xFF1565C0, ((TextView) bob.findViewById(R.id.profile_nickname)).getCurrentTextColor());
            assertEquals("https://www.gravatar.com/avatar/0123abcd?d=404&s=120", ShareImageTest.loaded(bob.findViewById(R.id.profile_avatar)));
        } finally {
            server.stop();
        }
    }

    /** Signs in and comments "First" on post 107. */
    private CommentActivity firstComment() {
        ProfileStore profiles = new ProfileStore(app);
        profiles.saveProfile(profiles.parseProfileFromEmail(Host.ACCOUNT));
        CommentActivity comments = open();
        send(comments, "First");
        awaitRow(comments);
        return comments;
    }

    private CommentActivity open() {
        Intent intent = new Intent(app, CommentActivity.class).putExtra("app_id", "1").putExtra("post_id", 107L);
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    private static void send(CommentActivity comments, String text) {
        ((EditText) comments.findViewById(R.id.message_text)).setText(text);
        comments.findViewById(R.id.btn_send_message).performClick();
    }

    private Comment stored() {
        return cache.getCommentDao().findByPostId(107L).get(0);
    }

    private static View awaitRow(CommentActivity comments) {
        ListView list = comments.findViewById(R.id.comments_view);
        Host.await(() -> list.getAdapter() != null);
        return list.getAdapter().getView(0, null, list);
    }

    /** Taps a comment, then an option: 0 reply, 1 the author's profile, 2 complain. */
    private static void option(CommentActivity comments, int row, int item) {
        ListView list = comments.findViewById(R.id.comments_view);
        list.getAdapter().getView(row, null, list).findViewById(R.id.comment_text).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
