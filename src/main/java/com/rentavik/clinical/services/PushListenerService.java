/*
 * Turns GCM push messages, and locally requested notifications, into system notifications. A
 * received message is tracked first. If it has no title, it goes to CleverTap. Otherwise the
 * application resolves a content Intent, the thumbnail and icon images are downloaded where URLs
 * are given, and a notification is built. Notification IDs and PendingIntent request codes come
 * from a counter in AppSettings that cycles through three values. Because of that counter, this
 * path shows at most three notifications at once.
 */
package com.rentavik.clinical.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.gcm.GcmListenerService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.AnalyticsCategory;
import com.rentavik.clinical.analytics.AnalyticsEvent;
import com.rentavik.clinical.analytics.AnalyticsGroup;
import com.rentavik.clinical.analytics.AnalyticsTracker;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.util.BitmapLoader;
import com.rentavik.clinical.util.TextSplitter;
import com.rentavik.clinical.utils.DebugLog;

import java.util.HashMap;

public class PushListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String title = data.getString("title");
        // A message that carries the "nm" key with a null or empty value is discarded before any
        // tracking takes place.
        if (data.containsKey("nm") &&
                (data.getString("nm") == null || TextUtils.isEmpty(data.getString("nm")))) {
            return;
        }
        String content_id = data.getString("content_id");
        String content_type = data.getString("content_type");

        //Tracking for Notification received
        AnalyticsTracker.with(AnalyticsGroup.NOTIFICATION)
                .withCategory(new AnalyticsCategory(title))
                .track(AnalyticsEvent.NOTIFICATION_RECEIVED);
        // Messages without a title are left for CleverTap to render, because the rest of this
        // class needs a title.
        if (title != null) {
            dispatchPush(title, content_id, content_type, data);
        } else {
            CleverTapAPI.createNotification(this, data);
        }
    }

    private void dispatchPush(String title, String content_id, String content_type, Bundle data) {
        deliverPush(this, title, content_id, content_type, data);
    }

    /**
     * Packs the arguments under the same keys a GCM payload uses, so locally built notifications
     * follow the same path as pushes. "icon_img_url" is never set here, so only the thumbnail can
     * load.
     */
    public static void sendNotification(Context context, String source, String content_id, String content_type, String title, String message, String thumbnailUrl) {
        Bundle extras = new Bundle();
        extras.putString("content_id", content_id);
        extras.putString("content_type", content_type);
        extras.putString("thumbnail", thumbnailUrl);
        extras.putString("description", message);
        extras.putString("title", title);
        deliverPush(context, source, content_id, content_type, extras);
    }

    /**
     * The title argument goes only to resolveContentIntent. The text shown in the notification is
     * read from extras inside the callback.
     */
    public static void deliverPush(final Context context, String title, String content_id, String content_type, final Bundle extras) {
        ((DailyRoundApplication) context.getApplicationContext()).resolveContentIntent(context, content_type, content_id, title, new ResultCallback<Intent>() {
            @Override
            public void onResult(Intent intent) {
                handleResult(intent);
            }

            public void handleResult(Intent intent) {
                String title = extras.getString("title");
                String content_id = extras.getString("content_id");
                String content_type = extras.getString("content_type");
                String thumbnailUrl = extras.getString("thumbnail");
                String iconImageUrl = extras.getString("icon_img_url");
                String message = extras.getString("description");
                DebugLog.log("Received push --> title : " + title + ", description :" + message +
                        ", contentId :" + content_id + ", contentType :" + content_type
                        + ", thumbnailUrl :" + thumbnailUrl + ", iconImageUrl :" + iconImageUrl);
                // Resolution may yield no Intent, so the marker extra is added only when there is
                // one.
                if (intent != null) {
                    intent.putExtra("started_from", "notification");
                }


                loadImagesThenNotify(context, title, message, iconImageUrl, thumbnailUrl, intent);

            }


        });


    }

    /**
     * Picks one of four cases. With no URLs, it notifies at once. With both URLs, one BitmapLoader
     * call loads them together. With exactly one URL, ImageLoader loads it, and a failure still
     * posts the notification without the image.
     */
    private static void loadImagesThenNotify(final Context context,final String title,final String message,final String iconImageUrl,final String thumbnailUrl,final Intent intent) {
        if (thumbnailUrl == null && iconImageUrl == null) {
            showNotification(context, title, message, null, null, intent);

        } else if (thumbnailUrl != null && iconImageUrl != null) {
            BitmapLoader.loadBitmaps(new BitmapLoader.BitmapLoadListener() {
                @Override
                public void onLoaded(HashMap<String, Bitmap> result) {
                    // The result map is keyed by URL, so an image that failed to load comes back
                    // null and showNotification leaves it out.
                    Bitmap iconImg = result.get(iconImageUrl);
                    Bitmap thumbnail = result.get(thumbnailUrl);
                    showNotification(context, title, message, iconImg, thumbnail, intent);
                }
            }, thumbnailUrl, iconImageUrl);
        } else {
            if (thumbnailUrl != null) {
                ImageLoader.getInstance().loadImage(thumbnailUrl, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        showNotification(context, title, message, null, bitmap, intent);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // A failed thumbnail download still notifies, just as if no thumbnail URL
                        // had been sent.
                        showNotification(context, title, message, null, null, intent);
                    }
                });
            } else {
                ImageLoader.getInstance().loadImage(iconImageUrl, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        showNotification(context, title, message, bitmap, null, intent);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        showNotification(context, title, message, null, null, intent);
                    }
                });
            }
        }
    }

    private static void showNotification(Context con, String title, String description, Bitmap iconImg, Bitmap thumbnail, Intent intent) {
        boolean hasThumbnail = thumbnail != null;
        boolean hasIconImg = iconImg != null;
        // When no description was sent, the app name becomes the summary and the split text. The
        // expanded BigTextStyle text still uses the raw description.
        String message = description != null ? description : con.getString(R.string.app_name);
        int nextId = AppSettings.getInstance(con).getInt("next_notification_id",0);
        // nextId is the request code. With FLAG_UPDATE_CURRENT, a new notification in the same
        // slot replaces the extras of the earlier PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(con, nextId, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(con);
        mBuilder.setContentTitle(title)
                .setSound(defaultUri)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // The message is split with a width of 54. Its first piece becomes the collapsed content
        // text, and, without a thumbnail, the second piece becomes the sub-text.
        String[] lines = TextSplitter.split(message,54);
        mBuilder
                .setSmallIcon(R.drawable.ic_notification_stethoscope)
                .setColor(ContextCompat.getColor(con, R.color.apptheme));
        if (hasIconImg) {
            mBuilder.setLargeIcon(iconImg);
        }
        // A thumbnail selects the big-picture layout; otherwise the expanded-text layout is used.
        if (hasThumbnail){
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
                    .bigPicture(thumbnail)
                    .setBigContentTitle(title)
                    .setSummaryText(message);
            mBuilder.setStyle(style)
                    .setContentText(lines[0]);
        } else {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                    .bigText(description)
                    .setBigContentTitle(title)
                    .setSummaryText(message);
            mBuilder.setStyle(style);
            mBuilder.setContentText(lines[0]);
            mBuilder.setSubText(lines[1]);
        }

        NotificationManager mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ID is (slot + 1) * 100. Slots 0, 1 and 2 give IDs 100, 200 and 300. After slot 2, (2
        // + 1) % 3 wraps the counter to 0, so a fourth notification replaces the first.
        mNotificationManager.notify((nextId + 1) * 100, mBuilder.build());
        nextId = (nextId + 1) % 3;
        AppSettings.getInstance(con).put("next_notification_id", nextId);
    }

    /**
     * Cancels the notification whose ID is stored under "ongoing_notification". The default of -1
     * means no ID is stored, and nothing is cancelled.
     */
    public static void cancelOngoingNotification(Context con) {
        NotificationManager mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        int ongoingId = AppSettings.getInstance(con).getInt("ongoing_notification",-1);
        if (ongoingId > -1) {
            mNotificationManager.cancel(ongoingId);
        }
    }

}
