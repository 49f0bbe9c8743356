package com.telrarex.vkapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostStartActivityTest {

    @Test
    public void onlineStartOpensFeedWithBundledPosts() {
        System.setProperty("api.base.url", "http://127.0.0.1:9/");
        PostStartActivity start = Robolectric.buildActivity(PostStartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        PostActivity feed = Robolectric.buildActivity(PostActivity.class, next).setup().get();
        ListView list = feed.findViewById(R.id.list_view);
        View first = list.getAdapter().getView(0, null, list);
        String text = ((TextView) first.findViewById(R.id.post_text)).getText().toString();
        assertTrue(text, text.startsWith("Welcome to the feed"));
    }
}
