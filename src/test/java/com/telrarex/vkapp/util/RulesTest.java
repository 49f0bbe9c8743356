/*
 * Robolectric tests of the util rules: lenient JSON parsing of server answers, request throttles
 * that store their next allowed time, subscription orders, a shortened profile name from an email,
 * EditText input filters and text ellipsizing. Each test builds its objects on the Robolectric
 * application. The throttle and subscription tests compare times with System.currentTimeMillis()
 * within a tolerance of one second.
 */
package com.telrarex.vkapp.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.text.InputFilter;
import android.widget.EditText;

import com.telrarex.core.storage.KeyValueStore;
import com.telrarex.core.storage.TextUtil;
import com.telrarex.vkapp.model.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // Jobs 3, 10: the server's answers (after "!@%"); its posts are read in DaoTest.
    @Test
    public void jsonParserReadsServerAnswers() {
        // Keys and strings are unquoted, so the parser must accept lenient JSON. The likes and
        // comments arrays each give one object for post 5.
        String answer = "{posts:[],likes:[{id:5,like:3}],comments:[{id:5,comment:4}]}";
        assertEquals("[PostLike(id=5, like=3)] [PostComment(id=5, comment=4)]",
                JsonParser.parseLikes(answer) + " " + JsonParser.parseComments(answer));
        // One array feeds both parsers: user_id becomes both the comment's userId and the
        // profile's id, and a missing liked field reads as false.
        String comments = "[{id:1,text:t,user_id:3,like_count:2,date:9,user_name:ann,gender:2,avatar:f_1}]";
        assertEquals("[Comment(id=1, text=t, userId=3, likeCount=2, liked=false, date=9)] [UserProfile(id=3, userName=ann, gender=2, avatarKey=f_1)]",
                JsonParser.parseCommentsArray(comments) + " " + JsonParser.parseUserProfiles(comments));
    }

    // Jobs 3, 10, 12, 14, 17: each throttle lets one call through per interval.
    @Test
    public void requestThrottleIntervals() {
        // The stored times are read back through a separate KeyValueStore, so the assertions
        // depend on both using the same app storage.
        RequestThrottle throttle = new RequestThrottle(app);
        KeyValueStore store = new KeyValueStore(app);
        // checks, keys and intervals line up by index. The intervals are 30 minutes, one day, 5
        // minutes, 5 seconds and 1 minute, in milliseconds.
        BooleanSupplier[] checks = {throttle::shouldUpdate, throttle::shouldCleanPosts, throttle::shouldRequestUpdate,
                throttle::shouldRequestComments, throttle::shouldLoadSubscription};
        String[] keys = {"next_update", "next_post_clean", "next_update_request", "next_comments_request", "next_subscription_load"};
        long[] intervals = {1800000, 86400000, 300000, 5000, 60000};
        for (int i = 0; i < checks.length; i++) {
            long now = System.currentTimeMillis();
            // The first call passes and records the next allowed time, so an immediate second call
            // is refused.
            assertTrue(keys[i], checks[i].getAsBoolean() && !checks[i].getAsBoolean());
            // The key holds the next allowed time as a millisecond string: with now at 1,000,000,
            // next_update reads about 2,800,000.
            assertEquals(keys[i], now + intervals[i], Long.parseLong(store.get(keys[i])), 1000);
        }
    }

    // Jobs 3, 14: an order extends an active subscription, else starts now; the review grant needs none active.
    @Test
    public void subscriptionOrders() {
        SubscriptionManager manager = new SubscriptionManager(app);
        long now = System.currentTimeMillis();
        // With nothing stored, the order is empty: blank id, type EMPTY, end 0, not saved, and a
        // start date of now.
        Order order = manager.loadOrder();
        assertEquals(" EMPTY 0 false", order.getOrderId() + " " + order.getOrderType() + " " + order.getEndDate() + " " + order.isSaved());
        assertEquals(now, order.getStartDate(), 1000);
        // The default grant lasts 15 minutes (900,000 ms) and marks the order saved.
        manager.grantDefaultSubscription();
        long end = manager.getSubscriptionEnd();
        assertEquals(now + 900000, end, 1000);
        assertTrue(manager.isOrderSaved());
        // The later assertion that the next order starts exactly at end shows that this repeated
        // grant moved nothing.
        manager.grantDefaultSubscription();
        // Arguments are the Calendar field, the amount, the order id and the type; 60 minutes
        // added to end gives end + 3,600,000.
        manager.addOrder(Calendar.MINUTE, 60, "GPA.1", SubscriptionManager.noAdsOneWeekSku);
        order = manager.loadOrder();
        // This bought order is not marked saved, unlike the granted one.
        assertEquals("GPA.1 no_ads_one_week false " + end + " " + (end + 3600000) + " " + (end + 3600000), order.getOrderId() + " "
                + order.getOrderType() + " " + order.isSaved() + " " + order.getStartDate() + " " + order.getEndDate() + " " + manager.getSubscriptionEnd());
        // Ending the subscription a millisecond ago makes the next order start now instead of at
        // the old end.
        manager.setSubscriptionEnd(now - 1);
        // The rewarded-video order uses its type as its id too. 5 minutes from now gives now +
        // 300,000, and this order is marked saved.
        manager.addOrder(Calendar.MINUTE, 5, SubscriptionManager.rewardedVideoOrderType, SubscriptionManager.rewardedVideoOrderType);
        assertEquals(now + 300000, manager.getSubscriptionEnd(), 1000);
        assertTrue(manager.loadOrder().isSaved());
    }

    // Job 13: the chosen email's username shortened to its first letters and "***".
    @Test
    public void profileFromEmail() {
        ProfileStore store = new ProfileStore(app);
        // johnsmith keeps its first five letters and ab keeps its first one, each followed by ***;
        // getEmail returns the address unchanged.
        assertEquals("johns*** a*** johnsmith@gmail.com", store.parseProfileFromEmail("johnsmith@gmail.com").getUsername() + " "
                + store.parseProfileFromEmail("ab@x.org").getUsername() + " " + store.parseProfileFromEmail("johnsmith@gmail.com").getEmail());
    }

    // Jobs 6, 10, 12: no quotes, no leading space, no surrogates.
    // Fault: a quote inside a longer insertion (a paste, setText, a keyboard's composed word) got through.
    @Test
    public void inputFilters() {
        EditText edit = new EditText(app);
        // Both filters run on every insertion, whether it comes from append or setText.
        edit.setFilters(new InputFilter[]{InputFilters.noQuotesFilter(), InputFilters.noSurrogatesFilter()});
        // Typed one at a time: the first space is refused as leading, both quotes are dropped, the
        // later space is kept after a, and the surrogate pair is refused, leaving "a b".
        for (String typed : new String[]{" ", "a", "\"", "'", " ", "b", "\uD83D\uDE00"}) {
            edit.append(typed);
        }
        assertEquals("a b", edit.getText().toString());
        // Here the whole insertion is refused, not just its surrogate pair, so the field ends
        // empty rather than "hi ".
        edit.setText("hi \uD83D\uDE00");
        assertEquals("", edit.getText().toString());
    }

    // Job 2: a long text cut at a word within the last 80 characters, else at the limit.
    @Test
    public void ellipsize() {
        // Sixty "word " blocks make 300 characters. The space at index 249 lies within 80
        // characters of the limit of 250, so the cut falls there, the space is dropped and "..."
        // is added.
        String words = new String(new char[60]).replace("\0", "word ");
        assertEquals(words.substring(0, 249) + "...", TextUtil.ellipsize(words, 250));
        // The only space is at index 1, far more than 80 characters before the limit, so the cut
        // falls at 250 characters and the result is 253 long with the ellipsis.
        String far = "a " + new String(new char[298]).replace("\0", "b");
        assertEquals(far.substring(0, 250) + "...", TextUtil.ellipsize(far, 250));
    }
}
