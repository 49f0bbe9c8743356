/*
 * Opens an app's store listing by first trying the market-scheme link and, if no activity handles
 * it, retrying with the web link. Both are sent as new-task view intents on the given context.
 */
package com.telrarex.core.storage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telrarex.api.AppInfo;

public class StoreOpener {

    private AppInfo appInfo;
    private Context context;

    public StoreOpener(AppInfo appInfo, Context context) {
        this.appInfo = appInfo;
        this.context = context;
    }

    private void launchIntent(Intent intent) {
        // The new-task flag lets startActivity work from a context that is not an activity, such
        // as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void openStorePage() {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appInfo.getMarketUrl()));
            launchIntent(intent);
        } catch (ActivityNotFoundException anf) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appInfo.getWebUrl()));
            launchIntent(intent);
        }
    }
}
