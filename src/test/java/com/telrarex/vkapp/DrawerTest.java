/*
 * Drives the feed's side drawer under Robolectric. It checks toggling the drawer, the info
 * dialog's store, share and privacy entries, the favorites and my-likes filters, and search with
 * its result bar. The helpers build on each other: menu() opens the drawer and presses an item,
 * search() uses it to fill and answer the search dialog, and info() uses it to pick an info entry
 * and return the started intent. Every test calls open() first, which sets the feed and list
 * fields the helpers read. FeedBase provides the server, the row and ids readers, and the frozen
 * update time.
 */
package com.telrarex.vkapp;

import static android.app.AlertDialog.*;
import static com.telrarex.vkapp.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.model.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.*;

public class DrawerTest extends FeedBase {
    private PostActivity feed;
    private ListView list;

    /**
     * Must run before the other helpers, since they all read feed; list is the post list the
     * assertions inspect.
     */
    private void open() {
        list = (feed = feed()).findViewById(list_view);
    }

    /** Opens the drawer by its action bar item and presses the given item. */
    private void menu(int item) {
        shadowOf(feed).clickMenuItem(menu_action);
        feed.findViewById(item).performClick();
    }

    /** Types the query into the search dialog, then presses the given button, back for 0 or nothing for 1. */
    private EditText search(String query, int button) {
        menu(menu_item_search);
        // The latest dialog is the one the search item just showed, and its custom view is the
        // query field.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(query);
        // AlertDialog's button constants are negative, so 0 and 1 are free to mean back and no
        // press.
        if (button == 0) {
            dialog.onBackPressed();
        } else if (button != 1) {
            dialog.getButton(button).performClick();
        }
        // Idling runs the work the press posted to the main looper before the caller reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return input;
    }

    /**
     * Returns null while the bar is hidden, so a null result means no search is applied.
     */
    private String bar() {
        TextView bar = feed.findViewById(search_btn_applied_text);
        return bar.isShown() ? bar.getText().toString() : null;
    }

    /**
     * Picks an entry in the info dialog's list and returns the intent the feed started, or null if
     * it started none. Entry 0 is the store, 1 is share and 2 is the privacy page.
     */
    private Intent info(int item) {
        menu(menu_item_info);
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, item, item);
        return shadowOf(feed).getNextStartedActivity();
    }

    @Test
    public void drawerTogglesAndInfoOpensStoreShareAndPrivacy() {
        open();
        View panel = feed.findViewById(menu_layout);
        shadowOf(feed).clickMenuItem(menu_action);
        assertTrue(panel.isShown());
        feed.onBackPressed();
        assertFalse(panel.isShown() || feed.isFinishing());
        feed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(panel.isShown());
        panel.performClick();
        assertFalse(panel.isShown());

        String web = "https://play.google.com/store/apps/details?id=com.telrarex.vkapp";
        // Without activity checks, the market uri is started as it is.
        assertEquals("market://details?id=com.telrarex.vkapp", info(0).getDataString());
        // Share goes through a chooser, so the real share intent sits in the chooser's
        // EXTRA_INTENT and carries the store's web url as its text.
        Intent share = info(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(web, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://appmaker.example/privacy.html", info(2).getDataString());
        // without a store app the web page opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        shadowOf(feed.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        assertEquals(web, info(0).getDataString());
        // the info dialog closes by its Cancel button
        menu(menu_item_info);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The info dialog's Cancel sits in the positive button slot, as the text check confirms.
        Button cancel = dialog.getButton(BUTTON_POSITIVE);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void favoritesAndMyLikesListTheirPostsAndSearchStaysInThem() {
        open();
        // In the newest-first feed (108 down to 101), row 1 is post 107 and row 5 is post 103.
        row(list, 1).findViewById(post_btn_favorite).performClick();
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        row(list, 5).findViewById(post_btn_like).performClick();
        CacheManager db = new CacheManager(feed);
        // The test waits until the PostFlag (103, 2) row exists before it switches filters.
        Host.await(() -> db.getPostFlagDao().exists(new PostFlag(103, 2)));

        menu(menu_item_favorites);
        assertEquals(Arrays.asList(107L), ids(list));
        menu(menu_item_my_likes);
        assertEquals(Arrays.asList(103L), ids(list));
        menu(menu_item_all_posts);
        assertEquals(8, ids(list).size());

        menu(menu_item_favorites);
        // Searching inside favorites keeps the filter, so only one of its posts matches.
        search("E", BUTTON_POSITIVE);
        assertEquals("Search: E, found 1. Tap to reset", bar());
        // Resetting the search leaves favorites selected, so post 107 is listed again.
        feed.findViewById(search_btn_applied_text).performClick();
        assertEquals(Arrays.asList(107L), ids(list));

        View star = row(list, 0).findViewById(post_btn_favorite);
        assertTrue(star.isSelected());
        // Unfavoriting the only favorite leaves the filter empty, so the no-posts label shows.
        star.performClick();
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        menu(menu_item_favorites);
        assertTrue(feed.findViewById(label_no_posts).isShown());
    }

    @Test
    public void searchMatchesCaseInsensitivelyAndResetsByBarCancelOrBack() {
        open();
        search("THE", BUTTON_POSITIVE);
        // Uppercase "THE" matches lowercase text, and the results stay newest first.
        assertEquals(Arrays.asList(108L, 104L, 103L, 101L), ids(list));
        assertEquals("Search: THE, found 4. Tap to reset", bar());
        feed.findViewById(search_btn_applied_text).performClick();
        assertNull(bar());

        search("zebra", BUTTON_POSITIVE);
        assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
        assertTrue(feed.findViewById(label_no_posts).isShown());
        // Back with a search applied clears it, and all eight posts return.
        feed.onBackPressed();
        assertEquals(8, ids(list).size());

        // the query is cut to 20 letters, the bar's text to 15
        search("a quiet evening. Last trip", BUTTON_POSITIVE);
        // Cut to 20 letters, the query is "a quiet evening. Las", which matches one post. The bar
        // shows its first 15 letters, "a quiet evening", followed by "...".
        assertEquals("Search: a quiet evening..., found 1. Tap to reset", bar());
        search("x", BUTTON_NEGATIVE);
        assertNull(bar());
        search("morning", BUTTON_POSITIVE);
        // Both the negative button and back leave no search applied, so all eight posts show.
        search("x", 0);
        assertNull(bar());
        assertEquals(8, ids(list).size());
    }

    @Test
    public void searchLimitsItsResultsAndFiltersItsInput() {
        // 150 more posts all contain "Post", so a two-letter query goes past the 100-result cap.
        List<Post> posts = new ArrayList<>();
        for (long id = 1; id <= 150; id++) {
            posts.add(new Post(id, "Post " + id, 0, 0, id));
        }
        new CacheManager(RuntimeEnvironment.getApplication()).getPostDao().saveAll(posts);
        open();
        search("po", BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("Only the first 100 posts found are shown"));
        // The cap notice is shown first and then the hint, so the hint is the latest toast.
        assertEquals("Many posts found: type at least 3 letters", ShadowToast.getTextOfLatestToast());
        assertEquals(100, ids(list).size());
        ShadowToast.reset();
        search("post 14", BUTTON_POSITIVE);
        // "post 14" matches posts 14 and 140 to 149, eleven in all. That is under the cap, so no
        // toast appears.
        assertEquals(11, ids(list).size());
        assertEquals(0, ShadowToast.shownToastCount());

        // Button 1 leaves the dialog open, so the returned field can take typing.
        EditText input = search("", 1);
        // Each piece is appended separately: the quotes and the surrogate-pair emoji are filtered
        // out, and "ab" remains.
        for (String typed : new String[] {"a", "'", "\"", "\uD83D\uDE00", "b"}) {
            input.append(typed);
        }
        assertEquals("ab", input.getText().toString());
        input.setText("say \"hi\""); // pasted, or a word from the keyboard
        assertFalse(input.getText().toString().contains("\""));
    }
}
