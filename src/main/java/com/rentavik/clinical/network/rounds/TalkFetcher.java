/*
 * Loads one talk by id with GET talks/<id>, using the request object itself to hold the answer. On
 * success, each talk object in the answer's "talks" array is saved to TalkDatabase and then
 * parsed. The raw JSON in data is replaced by the parsed Talk[]. The callback is invoked exactly
 * once, whether the call succeeded or failed.
 */
package com.rentavik.clinical.network.rounds;

import android.content.Context;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.database.talks.TalkDatabase;
import com.rentavik.clinical.models.ApiResult;
import com.rentavik.clinical.models.rounds.Talk;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.network.requests.talks.TalkIdRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a talk from the server and caches it; the answer's data is the Talk[] it holds.
 */
public final class TalkFetcher {

    private TalkFetcher() {
    }

    public static void fetch(final Context context, TalkIdRequest request, final ResultCallback<ApiResult> callback) {
        AccountService.call(context, "GET", "talks/" + request.talkId, null, request, new ResultCallback<TalkIdRequest>() {
            @Override
            public void onResult(TalkIdRequest result) {
                // On failure, data is passed on unchanged, so callers must check success before
                // treating data as Talk[].
                if (result.success) {
                    JSONArray array = ((JSONObject) result.data).optJSONArray("talks");
                    // A missing "talks" array gives an empty Talk[] rather than null, and the loop
                    // then does nothing.
                    Talk[] talks = new Talk[array == null ? 0 : array.length()];
                    for (int i = 0; i < talks.length; i++) {
                        // The raw JSON is cached before parsing, so the stored copy keeps every
                        // field the server sent.
                        TalkDatabase.getInstance().saveTalk(context, array.optJSONObject(i));
                        talks[i] = Talk.fromJson(array.optJSONObject(i));
                    }
                    // From here on, data holds Talk objects, not the JSONObject read above.
                    result.data = talks;
                }
                callback.onResult(result);
            }
        });
    }
}
