package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash-reporting service, which is not available here: reports go to the log.
 */
public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
