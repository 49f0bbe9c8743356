/*
 * Tests the start screen. Online, it opens the feed showing the bundled posts and finishes.
 * Offline, it stays, and its reconnect button reports that the network is unreachable; once the
 * network is back, the button opens the feed.
 */
package com.telrarex.vkapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PostStartActivityTest {

    /**
     * The started intent must name PostActivity, and the start screen must finish behind it.
     */
    private static void assertOpensFeed(PostStartActivity start) {
        assertEquals(PostActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void onlineStartOpensFeedWithBundledPosts() throws Exception {
        com.telrarex.server.ApiServer server = Host.startServer();
        PostStartActivity start = Robolectric.buildActivity(PostStartActivity.class).setup().get();
        android.app.Activity feed = Host.next(start);
        assertTrue(start.isFinishing());
        assertTrue(feed instanceof PostActivity);
        assertTrue(Host.screen(feed.getWindow().getDecorView()).contains("Welcome to the feed"));
        server.stop();
    }

    @Test
    public void offlineStartStaysAndItsReconnectOpensFeedOnceOnline() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real active network is kept so it can be restored before the second press.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A disconnected Wi-Fi network is set before the screen is built, so setup already finds
        // no connection.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        PostStartActivity start = Robolectric.buildActivity(PostStartActivity.class).setup().get();
        start.findViewById(R.id.btn_reconnect).performClick();
        assertEquals("The network is unreachable", ShadowToast.getTextOfLatestToast());
        // Nothing is started and the screen is not finishing, so the user can press reconnect
        // again.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());

        shadowOf(network).setActiveNetworkInfo(online);
        start.findViewById(R.id.btn_reconnect).performClick();
        assertOpensFeed(start);
    }
}
