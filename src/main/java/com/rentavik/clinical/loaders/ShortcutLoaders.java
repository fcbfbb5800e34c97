/*
 * Builds an AsyncTaskLoader that calls the server synchronously on the loader's background thread
 * and parses the answer's "shortcuts" array item by item. It keeps the result inside the loader,
 * and later starts hand back that kept result without calling the server again.
 */
package com.rentavik.clinical.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.rentavik.clinical.content.shortcuts.Shortcut;
import com.rentavik.clinical.models.ApiResult;
import com.rentavik.clinical.network.AccountService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the home header's shortcuts from the server (GET shortcuts).
 */
public final class ShortcutLoaders {

    private ShortcutLoaders() {
    }

    /** The loaded shortcuts, in the server's order; empty when the server could not be reached. */
    public static class ShortcutsData {
        public final ArrayList<Shortcut> shortcuts = new ArrayList<>();
    }

    public static Loader<ShortcutsData> load(Context context) {
        return new AsyncTaskLoader<ShortcutsData>(context) {
            private ShortcutsData data;

            @Override
            protected void onStartLoading() {
                // Once any result is kept, even the empty one after a failed call, this loader
                // does not ask the server again.
                if (data != null) {
                    deliverResult(data);
                } else {
                    forceLoad();
                }
            }

            @Override
            public ShortcutsData loadInBackground() {
                ShortcutsData result = new ShortcutsData();
                ApiResult answer = AccountService.send(getContext(), "GET", "shortcuts", null, new ApiResult());
                // A failed call leaves items null, so the loop adds nothing.
                JSONArray items = answer.success ? ((JSONObject) answer.data).optJSONArray("shortcuts") : null;
                for (int i = 0; items != null && i < items.length(); i++) {
                    try {
                        result.shortcuts.add(Shortcut.fromJson(items.getJSONObject(i), Shortcut.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                data = result;
                return result;
            }
        };
    }
}
