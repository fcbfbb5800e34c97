/*
 * On each change it counts the in-app message rows whose seen column is 0 and reads the
 * "share_enabled" setting into public fields. Only then does it send the local "notification"
 * broadcast, so receivers find fresh values on this object. The handler is bound to the main
 * looper, so onChange, its query and the broadcast run on the main thread.
 */
package com.rentavik.clinical.database.observers;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.database.DatabaseContract.InAppMessages;

/**
 * Keeps the notification badge: on every change of the database it counts the unseen
 * notifications, reads whether sharing is enabled, then sends the local "notification" broadcast.
 */
public class BadgeObserver extends ContentObserver {

    public int count;
    /**
     * Starts true, so the badge reads as clear until the first change arrives.
     */
    public boolean seen = true;
    public boolean shareEnabled;

    private final Context context;

    public BadgeObserver(Context context) {
        super(new Handler(Looper.getMainLooper()));
        this.context = context.getApplicationContext();
    }

    @Override
    public void onChange(boolean selfChange) {
        Cursor cursor = context.getContentResolver().query(InAppMessages.CONTENT_URI, new String[]{"_id"},
                InAppMessages.SEEN + " = 0", null, null);
        // A null cursor counts as zero unseen rows, which also makes seen true.
        count = cursor != null ? cursor.getCount() : 0;
        if (cursor != null) {
            cursor.close();
        }
        seen = count == 0;
        shareEnabled = AppSettings.getInstance(context).getBoolean("share_enabled", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notification"));
    }
}
