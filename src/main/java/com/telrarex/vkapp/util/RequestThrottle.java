/*
 * Rate-limits recurring work: each should method stores, under its own key, the earliest time in
 * epoch milliseconds at which it may return true again.
 */
package com.telrarex.vkapp.util;

import android.content.Context;

import com.telrarex.core.storage.KeyValueStore;

import java.util.Date;

public class RequestThrottle {

    private KeyValueStore preferences;

    public RequestThrottle(Context context) {
        preferences = new KeyValueStore(context);
    }

    private boolean checkInterval(String key, int interval) {
        String lastUpdate = preferences.get(key);
        long nextCheck = lastUpdate.isEmpty() ? 0 : Long.valueOf(lastUpdate);
        long now = new Date().getTime();
        // A true result also books the next slot, so it is consumed even if the caller skips the
        // work; with 5000 ms, a call at t=1000 stores 6000, one at 3000 returns false, one at 6000
        // returns true. An unset key reads as 0 and passes.
        if (nextCheck <= now) {
            long value = now + interval;
            preferences.put(key, String.valueOf(value));
            return true;
        }
        return false;
    }

    public boolean shouldUpdate() {
        return checkInterval("next_update", 1800000);
    }

    public boolean shouldCleanPosts() {
        return checkInterval("next_post_clean", 86400000);
    }

    public boolean shouldRequestUpdate() {
        return checkInterval("next_update_request", 300000);
    }

    public boolean shouldRequestComments() {
        return checkInterval("next_comments_request", 5000);
    }

    public boolean shouldLoadSubscription() {
        return checkInterval("next_subscription_load", 60000);
    }
}
