/*
 * closeSession ignores its context and every method only logs; nothing is queued or sent.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the BugSense crash reporting service, which no registry serves: what the app hands
 * it goes to the Android log instead of a server.
 */
public class BugSenseHandler {

    private static final String TAG = "BugSense";

    public static void sendExceptionMessage(String key, String value, Exception e) {
        Log.w(TAG, key + ": " + value, e);
    }

    public static void sendException(Exception e) {
        Log.w(TAG, "exception", e);
    }

    public static void addCrashExtraData(String key, String value) {
        Log.i(TAG, key + ": " + value);
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        Log.i(TAG, "breadcrumb: " + breadcrumb);
    }

    public static void sendEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    public static void closeSession(Context context) {
        Log.i(TAG, "session closed");
    }
}
