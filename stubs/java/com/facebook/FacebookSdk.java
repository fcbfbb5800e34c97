package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK entry point (the sign-in service is not here): keeps the
 * application context the other stand-in classes work with.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
