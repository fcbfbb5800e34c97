package com.rentavik.clinical.database;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.database.DatabaseContract.LibraryFiles;
import com.rentavik.clinical.database.DatabaseContract.PharmaFiles;
import com.rentavik.clinical.database.provider.ShortcutProvider;
import com.rentavik.clinical.network.model.SignupRequest;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.activity.BaseActivity;
import com.rentavik.clinical.ui.dialog.TopicDialog;
import com.rentavik.clinical.utils.SessionStore;

import java.io.File;

/**
 * The user's stored data: the session, the chosen topic (speciality), files kept offline, and
 * clearing it all on sign-out.
 */
public final class TopicDialogHelper {

    private TopicDialogHelper() {
    }

    /**
     * Stores the session; nothing is stored, and false answered, when the token or user id is
     * missing or the user JSON does not describe that user.
     */
    public static boolean saveSession(Context context, String token, String refreshToken, String userId, String userJson) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId) || SessionStore.parseUser(userId, userJson) == null) {
            return false;
        }
        AppSettings settings = AppSettings.getInstance(context);
        settings.put("token", token);
        settings.put("refresh_token", refreshToken);
        settings.put("user_id", userId);
        settings.put("user_json", userJson);
        ((DailyRoundApplication) context.getApplicationContext()).resetSession();
        return true;
    }

    /**
     * Shows the topic dialog on the main thread, whichever thread asks; the callback runs once it
     * is closed.
     */
    public static void show(final Context context, final ResultCallback<Void> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TopicDialog dialog = new TopicDialog(context);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        callback.onResult(null);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Sends the chosen topic as the speciality when the request has none.
     */
    public static void fillRequest(Context context, SignupRequest request) {
        if (TextUtils.isEmpty(request.specialty)) {
            request.specialty = AppSettings.getInstance(context).getString("topic", null);
        }
    }

    /**
     * Keeps library and pharma files on the device (fetched by the background listing), or drops
     * the kept ones.
     */
    public static void setKeepFilesOffline(Context context, boolean keep) {
        AppSettings.getInstance(context).put("keep_files_offline", keep);
        if (keep) {
            context.startService(new Intent(context, BackGroundService.class).putExtra("type", 7));
        } else {
            deleteOfflineFiles(context);
        }
    }

    /**
     * @return the folder that holds the offline files of a table
     */
    public static File offlineDir(Context context, String table) {
        return new File(context.getFilesDir(), table);
    }

    private static void deleteOfflineFiles(Context context) {
        for (String table : new String[]{LibraryFiles.TABLE, PharmaFiles.TABLE}) {
            File[] files = offlineDir(context, table).listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    private static int countRows(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    private static int countFiles(Context context, String table) {
        String[] names = offlineDir(context, table).list();
        return names == null ? 0 : names.length;
    }

    public static int getLibraryIndexCount(Context context) {
        return countRows(context, LibraryFiles.CONTENT_URI);
    }

    public static int getPharmaIndexCount(Context context) {
        return countRows(context, PharmaFiles.CONTENT_URI);
    }

    public static int getLibraryFileCount(Context context) {
        return countFiles(context, LibraryFiles.TABLE);
    }

    public static int getPharmaFileCount(Context context) {
        return countFiles(context, PharmaFiles.TABLE);
    }

    /**
     * Sign-out: drops every table's rows, the offline files and the settings (but the server
     * address), forgets the session, and tells the open screens that need a session to close.
     */
    public static void clearData(Context context) {
        ContentResolver resolver = context.getContentResolver();
        for (String table : ShortcutProvider.TABLES) {
            resolver.delete(Uri.withAppendedPath(ShortcutProvider.CONTENT_URI, table), null, null);
        }
        deleteOfflineFiles(context);
        AppSettings settings = AppSettings.getInstance(context);
        String apiUrl = settings.getString("api_url", null);
        settings.clear();
        settings.put("api_url", apiUrl);
        ((DailyRoundApplication) context.getApplicationContext()).resetSession();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.ACTION_SESSION_CLEARED));
    }
}
