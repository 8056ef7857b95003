package com.nordalin.android.app.screenlockapp.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not available here: the app's events go to the log.
 */
public final class EventTracker {
    public static void logEvent(Context context, String event) {
        Log.i("EventTracker", event);
    }
}
