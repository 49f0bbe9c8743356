/*
 * Tests the payment screen with Play Store billing bound through Host. On opening, the screen asks
 * for an account and enables its price options once the prices have loaded. The tests cover a
 * month purchase that fails and the video option whose ad never loads. They also cover a stored
 * order being sent and marked saved, and the screen closing when no account is chosen.
 */
package com.telrarex.vkapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBilling;
import com.telrarex.core.storage.DateUtil;
import com.telrarex.server.ApiServer;
import com.telrarex.vkapp.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    private static PaymentActivity open() {
        // Billing is bound before the activity is built, since setup already starts the account
        // request and the price work.
        Host.bindBilling(new PlayStoreBilling());
        return Robolectric.buildActivity(PaymentActivity.class, new Intent().putExtra("app_id", "1")).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void accountPricesUnpaidPurchaseAndFailedVideo() throws Exception {
        ApiServer server = Host.startServer();
        PaymentActivity pay = open();
        // Completes the account request the screen made on opening, after which the profile holds
        // the chosen email.
        Host.next(pay);
        assertEquals(Host.ACCOUNT, new ProfileStore(pay).loadProfile().getEmail());
        View month = pay.findViewById(R.id.payment_option_one_month);
        // The option stays disabled until the prices arrive, so its label is only checked after
        // that.
        Host.await(month::isEnabled);
        assertEquals("1 month: $2.99", text(pay, R.id.payment_option_one_month));

        month.performClick();
        pay.findViewById(R.id.payment_pay_btn).performClick();
        Host.await(() -> "The payment failed".equals(ShadowToast.getTextOfLatestToast()));

        pay.findViewById(R.id.payment_option_short_time).performClick();
        pay.findViewById(R.id.payment_pay_btn).performClick();
        assertEquals("Loading the video...", ShadowToast.getTextOfLatestToast());
        // the SDK times out after 60 s of clock, or of real time once an earlier test has used it
        for (long end = System.currentTimeMillis() + 90_000; !"The video could not be loaded. Try again later"
                .equals(ShadowToast.getTextOfLatestToast()); Thread.sleep(100)) {
            assertTrue(System.currentTimeMillis() < end);
            // Each pass moves the Robolectric clock 5 s and sleeps 100 ms of real time. A 60 s
            // clock timeout is reached in 12 passes, about 1.2 s; the 90 s real bound covers a
            // timeout kept in real time.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
        server.stop();
    }

    @Test
    public void pendingOrderIsSentAndMarkedSaved() throws Exception {
        ApiServer server = Host.startServer();
        ProfileStore store = new ProfileStore(RuntimeEnvironment.getApplication());
        store.saveProfile(store.parseProfileFromEmail(Host.ACCOUNT));
        SubscriptionManager subs = new SubscriptionManager(RuntimeEnvironment.getApplication());
        // A one-month order under an order id. The label must show its end through DateUtil, and
        // the screen must then send it until isOrderSaved holds.
        subs.addOrder(Calendar.MONTH, 1, "GPA.1234", SubscriptionManager.noAdsOneMonthSku);
        String until = "No ads until " + DateUtil.formatMillis(subs.getSubscriptionEnd());
        PaymentActivity pay = open();
        assertEquals(until, text(pay, R.id.payment_your_subs_label));
        Host.await(subs::isOrderSaved);
        server.stop();
    }

    @Test
    public void noAccountChosenClosesPayment() {
        PaymentActivity pay = open();
        // Answers the screen's account request with accountSelected false, which must finish the
        // screen; no server is needed.
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("accountSelected", false));
        assertTrue(pay.isFinishing());
    }
}
