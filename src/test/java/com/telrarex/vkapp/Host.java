package com.telrarex.vkapp;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.telrarex.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** The host's part, for the launcher and the tests: what the phone, its account chooser and its Play Store do. */
public final class Host {
    static final String ACCOUNT = "jane.doe@example.com";

    /** Starts the server stand-in on a free loopback port and points the app at it. */
    static ApiServer startServer() throws IOException {
        ApiServer server = ApiServer.start();
        System.setProperty("api.base.url", server.getBaseUrl());
        return server;
    }

    /** The Play Store's part: the given service answers the billing bind intent. */
    static void bindBilling(IInAppBillingService.Stub billing) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.android.vending", "InAppBillingService"), billing);
    }

    /**
     * Shows the activity that the given one started first, as the system does, or returns null when it started none.
     * The account picker is answered with the host's own account; an activity started for a result that has
     * finished hands its result back to its caller.
     */
    static Activity next(Activity from) {
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        if (started == null) {
            return null;
        }
        shadowOf(from).getNextStartedActivity();
        Intent intent = started.intent;
        if (intent.getComponent() == null) {
            if ("com.google.android.gms.common.account.CHOOSE_ACCOUNT".equals(intent.getAction())) {
                shadowOf(from).receiveResult(intent, Activity.RESULT_OK,
                        new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
            }
            return null;
        }
        Activity shown;
        try {
            shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        next(shown);
        if (started.requestCode >= 0 && shown.isFinishing()) {
            shadowOf(from).receiveResult(intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        }
        return shown;
    }

    /** Runs the main looper until the condition holds (the app's requests run on background threads). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts of the visible views, one a line. */
    static String screen(View view) {
        StringBuilder out = new StringBuilder();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(screen(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
