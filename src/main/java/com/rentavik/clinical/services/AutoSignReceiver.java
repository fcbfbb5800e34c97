package com.rentavik.clinical.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.user.UserSession;

/**
 * The sign-in shared by the maker's apps (signed with the same key, so the broadcasts need
 * {@link #PERMISSION}). register listens for another app's signed-in user and asks the apps for
 * it; declared in the manifest, this receiver answers such a request with this app's session.
 */
public class AutoSignReceiver extends BroadcastReceiver {

    public static final String PERMISSION = "com.rentavik.permission.SHARED_SIGN_IN";
    /** Asks the maker's apps for their signed-in user. */
    public static final String ACTION_REQUEST = "com.rentavik.action.SIGN_IN_REQUEST";
    /** An app's signed-in user: extras userId, user_data (the user JSON), email, token, refresh_token. */
    public static final String ACTION_SIGN_IN = "com.rentavik.action.SIGN_IN";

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

    @Override
    public void onReceive(Context context, Intent intent) {
        UserSession session = ((DailyRoundApplication) context.getApplicationContext()).getSession();
        if (session.isLoggedIn()) {
            context.sendBroadcast(new Intent(ACTION_SIGN_IN)
                    .putExtra("userId", session.userId)
                    .putExtra("email", session.email)
                    .putExtra("user_data", AppSettings.getInstance(context).getString("user_json", null))
                    .putExtra("token", session.token)
                    .putExtra("refresh_token", session.refreshToken), PERMISSION);
        }
    }
}
