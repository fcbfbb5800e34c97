/*
 * Runs on the IntentService worker thread, one intent at a time, so the AccountService.send calls
 * block without freezing the UI. Each step reads its answer, turns it into ContentValues and
 * writes through the content resolver. Files go to the offline folder only when that setting is
 * on. The sign-out flag is read only between steps, so a step already started always finishes. A
 * null intent or an unknown type does no work but still toggles the running flag and sends the
 * broadcast.
 */
package com.rentavik.clinical.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.config.AppConfig;
import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.database.DatabaseContract;
import com.rentavik.clinical.database.DatabaseContract.InAppMessages;
import com.rentavik.clinical.database.DatabaseContract.LibraryFiles;
import com.rentavik.clinical.database.DatabaseContract.PharmaFiles;
import com.rentavik.clinical.database.TopicDialogHelper;
import com.rentavik.clinical.models.ApiResult;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.network.model.SignupRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Background work, chosen by the int extra "type": 7 lists the library and pharma index and the
 * notifications into the database (and, when files are kept offline, the files themselves);
 * 8 syncs the notifications; 2 syncs the profile. While it runs "isbackgroundrunning" is set; a
 * sign-out in progress ("isloggingout") stops it between steps. Every run ends with
 * AppConfig.Broadcasts.LISTING_COMPLETED.
 */
public class BackGroundService extends IntentService {

    public BackGroundService() {
        super("BackGroundService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppSettings settings = AppSettings.getInstance(this);
        // Set before any work, so other code can see that a run is in progress.
        settings.put("isbackgroundrunning", true);
        try {
            // A null intent or a missing extra yields 0, which matches no case.
            switch (intent != null ? intent.getIntExtra("type", 0) : 0) {
                case 7:
                    listFiles("library", LibraryFiles.TABLE, LibraryFiles.CONTENT_URI);
                    // Checked again before each later step, so a sign-out that starts during the
                    // library step skips pharma and notifications.
                    if (!loggingOut()) {
                        listFiles("molecules", PharmaFiles.TABLE, PharmaFiles.CONTENT_URI);
                    }
                    if (!loggingOut()) {
                        syncNotifications();
                    }
                    break;
                case 8:
                    syncNotifications();
                    break;
                case 2:
                    SignupRequest request = new SignupRequest();
                    // Only userId is assigned, so toJson yields a body with userId alone: other
                    // fields are null, profileUpdate is false and the location is 0,0.
                    request.userId = ((DailyRoundApplication) getApplication()).getSession().userId;
                    AccountService.storeAnswer(this, AccountService.send(this, "POST", "signup", request.toJson(), request));
                    break;
            }
        } finally {
            // Runs in finally, so even a failed or thrown step clears the flag and sends the
            // completion broadcast.
            settings.put("isbackgroundrunning", false);
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent(AppConfig.Broadcasts.LISTING_COMPLETED.getAction(0)));
        }
    }

    private boolean loggingOut() {
        return AppSettings.getInstance(this).getBoolean("isloggingout", false);
    }

    private JSONArray fetch(String path, String key) {
        ApiResult result = AccountService.send(this, "GET", path, null, new ApiResult());
        // Returns null both when the call fails and when the answer has no array under the key,
        // and callers skip their step in either case.
        return result.success ? ((JSONObject) result.data).optJSONArray(key) : null;
    }

    /**
     * Puts the listed files into the index table, and, when files are kept offline, each file's
     * content into the table's offline folder.
     */
    private void listFiles(String path, String table, Uri uri) {
        // The answer keeps its list under the same name as the path; for example, "molecules" is
        // read from the array "molecules".
        JSONArray items = fetch(path, path);
        if (items == null) {
            return;
        }
        boolean keepOffline = AppSettings.getInstance(this).getBoolean("keep_files_offline", false);
        File dir = TopicDialogHelper.offlineDir(this, table);
        ContentValues[] rows = new ContentValues[items.length()];
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            rows[i] = new ContentValues();
            rows[i].put(DatabaseContract.ID, item.optString("id"));
            // The title falls back to "name", and then to an empty string when neither key is
            // present.
            rows[i].put(DatabaseContract.TITLE, item.optString("title", item.optString("name")));
            rows[i].put(DatabaseContract.JSON, item.toString());
            // When the folder cannot be created, the file is not written, but the row is still
            // inserted below.
            if (keepOffline && (dir.isDirectory() || dir.mkdirs())) {
                save(new File(dir, item.optString("id") + ".json"), item.toString());
            }
        }
        // All rows go in with one bulkInsert after the loop, so a failed listing earlier returns
        // before anything is written.
        getContentResolver().bulkInsert(uri, rows);
    }

    private static void save(File file, String content) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A write that fails part way removes the file, so no truncated JSON remains in the
            // offline folder.
            file.delete();
        }
    }

    /**
     * Adds the server's new notifications; those already stored keep their seen flag.
     */
    private void syncNotifications() {
        JSONArray items = fetch("notifications", "notifications");
        if (items == null) {
            return;
        }
        ContentResolver resolver = getContentResolver();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            ContentValues values = new ContentValues();
            values.put(DatabaseContract.TITLE, item.optString("title"));
            values.put(InAppMessages.DESCRIPTION, item.optString("description"));
            values.put(InAppMessages.CONTENT_TYPE, item.optString("contentType"));
            values.put(InAppMessages.CONTENT_ID, item.optString("contentId"));
            values.put(InAppMessages.CREATED_AT, item.optLong("createdAt"));
            String[] id = {item.optString("id")};
            // Updates by id first. Zero matched rows means the notification is new, so the id is
            // added and the row inserted. For example, a stored "n1" is rewritten in place, while
            // "n2" gets a new row.
            if (resolver.update(InAppMessages.CONTENT_URI, values, DatabaseContract.ID + " = ?", id) == 0) {
                values.put(DatabaseContract.ID, id[0]);
                resolver.insert(InAppMessages.CONTENT_URI, values);
            }
        }
    }
}
