package com.clevertap.android.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for CleverTap's push rendering (its service is not here): a payload with a title
 * ("nt") and a message ("nm") becomes a plain notification.
 */
public final class CleverTapAPI {

    private static int nextId = 1;

    private CleverTapAPI() {
    }

    public static synchronized void createNotification(Context context, Bundle extras) {
        String message = extras.getString("nm");
        if (message == null || message.isEmpty()) {
            return;
        }
        String title = extras.getString("nt");
        if (title == null) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify("clevertap", nextId++, notification);
    }
}
