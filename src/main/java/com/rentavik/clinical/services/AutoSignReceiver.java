package com.rentavik.clinical.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The sign-in shared by the maker's apps (signed with the same key, so the broadcasts need
 * {@link #PERMISSION}): register listens for another app's signed-in user and asks the apps for it.
 */
public final class AutoSignReceiver {

    public static final String PERMISSION = "com.rentavik.permission.SHARED_SIGN_IN";
    /** Asks the maker's apps for their signed-in user. */
    public static final String ACTION_REQUEST = "com.rentavik.action.SIGN_IN_REQUEST";
    /** An app's signed-in user: extras userId, user_data (the user JSON), email, token, refresh_token. */
    public static final String ACTION_SIGN_IN = "com.rentavik.action.SIGN_IN";

    private AutoSignReceiver() {
    }

    public static void register(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ACTION_SIGN_IN), PERMISSION, null);
        context.sendBroadcast(new Intent(ACTION_REQUEST), PERMISSION);
    }

    /**
     * Stops the receiver; one that is not registered is left alone.
     */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
