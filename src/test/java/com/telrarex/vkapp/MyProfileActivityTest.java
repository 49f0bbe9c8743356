/*
 * Exercises the profile screen against the test server. The first test opens it from the feed and
 * edits the name, gender, avatar and display settings. It then saves them to ProfileStore and
 * checks that the feed reloads on return. The second test covers the username input filter, the
 * Gravatar fallback avatar, and the server's copy of the profile replacing a changed local one
 * when the screen reopens.
 */
package com.telrarex.vkapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.telrarex.server.ApiServer;
import com.telrarex.vkapp.model.Profile;
import com.telrarex.vkapp.model.avatar.LibraryAvatar;
import com.telrarex.vkapp.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    /**
     * Choice dialogs show a list, so a click at that position on the latest dialog's list picks
     * the entry.
     */
    private static void pick(int position) {
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, position, 0);
    }

    private static String text(MyProfileActivity my, int id) {
        return ((TextView) my.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenAccountEditedSavedAndFeedReloaded() throws Exception {
        ApiServer server = Host.startServer();
        ProfileStore store = new ProfileStore(RuntimeEnvironment.getApplication());
        SubscriptionManager subs = new SubscriptionManager(RuntimeEnvironment.getApplication());
        // An end one hour ahead, which the test later expects to fall to 0 once the screen has
        // talked to the server.
        subs.setSubscriptionEnd(System.currentTimeMillis() + 3600_000);
        PostActivity feed = Robolectric.buildActivity(PostActivity.class).setup().get();
        assertNotNull(ShareImageTest.row(feed, 105)); // the bundled GIF post
        feed.findViewById(R.id.menu_item_profile).performClick();
        MyProfileActivity my = (MyProfileActivity) Host.next(feed);
        assertEquals(Host.ACCOUNT, text(my, R.id.my_profile_email));
        // On first opening, the name shown is the masked one built from the account's email.
        assertEquals("jane.***", text(my, R.id.my_profile_username));
        Host.await(() -> subs.getSubscriptionEnd() == 0);

        ((EditText) my.findViewById(R.id.my_profile_username)).setText("Jane");
        my.findViewById(R.id.my_profile_gender).performClick();
        // Position 2 is "Female", which is stored as gender 2 below.
        pick(2);
        assertEquals("Female", text(my, R.id.my_profile_gender));
        my.findViewById(R.id.my_profile_avatar).performClick();
        // Position 0 opens the avatar library. With female chosen, none of its 64 avatars may have
        // gender 1, the value that shows as "Male" in the next test.
        pick(0);
        GridView grid = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.avatar_library_gridview);
        assertEquals(64, grid.getCount());
        for (int i = 0; i < grid.getCount(); i++) {
            assertNotEquals(1, ((LibraryAvatar) grid.getItemAtPosition(i)).getGender());
        }
        // The grid's entry at position 1 is the one saved as key "f_1".
        grid.performItemClick(null, 1, 0);
        my.findViewById(R.id.my_profile_large_text_size).performClick();
        my.findViewById(R.id.my_profile_disable_gif).performClick();
        my.findViewById(R.id.my_profile_save_btn).performClick();
        assertEquals("Profile saved", ShadowToast.getTextOfLatestToast());
        Host.await(() -> "Jane".equals(store.loadProfile().getUsername()));
        assertEquals(2, store.loadProfile().getGender());
        assertEquals("f_1", store.loadProfile().getAvatarKey());
        assertTrue(store.isLargeTextSize());

        my.findViewById(R.id.navigation_back).performClick();
        // Robolectric does not pass results back by itself, so the profile screen's result is
        // handed to the feed here. With GIFs now disabled, the feed must drop GIF post 105.
        shadowOf(feed).receiveResult(my.getIntent(), shadowOf(my).getResultCode(), shadowOf(my).getResultIntent());
        assertNull(ShareImageTest.row(feed, 105));
        server.stop();
    }

    @Test
    public void usernameFiltersEmptyNameAndGravatarFallback() throws Exception {
        ApiServer server = Host.startServer();
        ProfileStore store = new ProfileStore(RuntimeEnvironment.getApplication());
        store.saveProfile(new Profile(Host.ACCOUNT, "Jane", (byte) 1, "m_3"));
        MyProfileActivity my = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        EditText name = my.findViewById(R.id.my_profile_username);
        View save = my.findViewById(R.id.my_profile_save_btn);
        name.setText("");
        assertFalse(save.isEnabled());
        // Appended one by one: the leading space is refused on an empty field, "J" stays, both
        // quotes and the emoji are dropped, and "o y" keeps its inner space, which gives "Jo y".
        for (String typed : new String[] {" ", "J", "'", "\"", "\uD83D\uDE00", "o y"}) {
            name.getText().append(typed);
        }
        assertEquals("Jo y", name.getText().toString());
        name.getText().append("a'b\"c"); // pasted, or an IME's composed word
        // A block inserted at once must still lose its quotes; the pattern lets the filter change
        // or drop its other characters.
        assertTrue(name.getText().toString().matches("Jo y[^'\"]*"));
        name.setText("123456789012345678901234567890XYZ");
        // 33 characters typed in, only the first 30 kept.
        assertEquals(30, name.length());

        my.findViewById(R.id.my_profile_avatar).performClick();
        // Position 1 asks Gravatar, which has no image here. The dialog's positive button then
        // takes the fallback, saved as "d_1".
        pick(1);
        Host.await(() -> "No Gravatar image found".equals(ShadowToast.getTextOfLatestToast()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save.performClick();
        Host.await(() -> "d_1".equals(store.loadProfile().getAvatarKey()));

        // The local profile is overwritten with different values, and the reopened screen must
        // restore the server's name, "Male" and "d_1".
        store.saveProfile(new Profile(Host.ACCOUNT, "Old", (byte) 2, "f_2")); // the server's copy wins
        MyProfileActivity again = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        Host.await(() -> "d_1".equals(store.loadProfile().getAvatarKey()));
        assertEquals(name.getText().toString(), text(again, R.id.my_profile_username));
        assertEquals("Male", text(again, R.id.my_profile_gender));
        server.stop();
    }
}
