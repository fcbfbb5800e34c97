package com.rentavik.clinical.utils;

import android.util.Log;

/**
 * Writes the app's debug messages to the log.
 */
public final class DebugLog {

    private static final String TAG = "Clinical";

    private DebugLog() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
