/*
 * Reads and writes go through the content resolver to the provider, on the caller's thread. Talks
 * are stored as their full JSON with id and title beside it, and fetchTalk parses that JSON back.
 * Because provider inserts replace rows with the same id, saving a talk or comment again refreshes
 * the cached copy. The singleton holds no state.
 */
package com.rentavik.clinical.database.talks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.database.DatabaseContract;
import com.rentavik.clinical.database.DatabaseContract.RoundComments;
import com.rentavik.clinical.database.DatabaseContract.Rounds;
import com.rentavik.clinical.models.Comment;
import com.rentavik.clinical.models.rounds.Talk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The talks cache (the rounds table) and the comments cache (round_comments). Each comment is
 * kept as a round of its own (rounds_id = its id), so the reply screen finds the comment it
 * answers.
 */
public class TalkDatabase {

    private static final TalkDatabase INSTANCE = new TalkDatabase();

    public static TalkDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Answers the cached talk, or null when it was never fetched.
     */
    public void fetchTalk(Context context, String talkId, ResultCallback<Talk> callback) {
        Talk talk = null;
        // Only the first row matching the id is read.
        try (Cursor cursor = context.getContentResolver().query(Rounds.CONTENT_URI,
                new String[]{DatabaseContract.JSON}, DatabaseContract.ID + " = ?", new String[]{talkId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                talk = Talk.fromJson(new JSONObject(cursor.getString(0)));
            }
        } catch (JSONException e) {
            // Stored JSON that no longer parses is treated as not cached.
            talk = null;
        }
        // The callback runs before this method returns, on the calling thread.
        callback.onResult(talk);
    }

    public void saveTalk(Context context, JSONObject talk) {
        ContentValues values = new ContentValues();
        // optString gives "" for a missing id, so all talks without an id share one row and
        // replace each other.
        values.put(DatabaseContract.ID, talk.optString("id"));
        values.put(DatabaseContract.TITLE, talk.optString("title"));
        values.put(DatabaseContract.JSON, talk.toString());
        context.getContentResolver().insert(Rounds.CONTENT_URI, values);
    }

    public void saveComments(Context context, List<Comment> comments) {
        ContentValues[] rows = new ContentValues[comments.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put(DatabaseContract.ID, comments.get(i).id);
            // Only the listed comments get rows; their replies live only inside each comment's
            // JSON.
            rows[i].put(RoundComments.ROUNDS_ID, comments.get(i).id);
            rows[i].put(DatabaseContract.JSON, comments.get(i).json);
        }
        // All rows go in one transaction; an empty list still inserts nothing but triggers a
        // change notification.
        context.getContentResolver().bulkInsert(RoundComments.CONTENT_URI, rows);
    }
}
