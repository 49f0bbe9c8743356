// Stand-in for the myTarget SDK's Logger: writes the SDK's messages to the Android log.
package com.my.target;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void log(String message) {
        Log.d("MyTargetSDK", message);
    }
}
