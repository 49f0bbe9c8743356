/*
 * Tests the account screen. It starts the system account chooser and turns the picked account into
 * a stored profile with a masked username. It returns accountSelected along with the caller's
 * accountRequest value. Cancelling returns accountSelected false and stores no profile.
 */
package com.telrarex.vkapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.telrarex.vkapp.activity.SelectAccountActivity;
import com.telrarex.vkapp.util.ProfileStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SelectAccountActivityTest {

    /**
     * The "comment" request value must come back unchanged in the result intent.
     */
    private static SelectAccountActivity open() {
        return Robolectric.buildActivity(SelectAccountActivity.class,
                new Intent().putExtra("accountRequest", "comment")).setup().get();
    }

    private static ProfileStore store() {
        return new ProfileStore(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pickedAccountBecomesProfileAndCallerLearnsIt() {
        SelectAccountActivity select = open();
        Host.next(select);
        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertTrue(result.getBooleanExtra("accountSelected", false));
        assertEquals("comment", result.getStringExtra("accountRequest"));
        assertEquals(Host.ACCOUNT, store().loadProfile().getEmail());
        assertEquals("jane.***", store().loadProfile().getUsername());
    }

    @Test
    public void cancelledPickerSelectsNothingAndShortNameKeepsLessThanAll() {
        SelectAccountActivity select = open();
        Intent picker = shadowOf(select).getNextStartedActivity();
        shadowOf(select).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(select.isFinishing());
        // The default is true, so a result without the extra fails this check too.
        assertFalse(shadowOf(select).getResultIntent().getBooleanExtra("accountSelected", true));
        assertNull(store().loadProfile());

        select = open();
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ab@example.com"));
        assertEquals("a***", store().loadProfile().getUsername());
    }
}
