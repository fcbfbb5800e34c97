/*
 * Each time its view is created it fetches GET saved, keeps the reply's "items" array and shows
 * one title per item, with a progress indicator until the reply arrives; a failure shows the error
 * as the empty text. Row i of the list is items[i], so a tap looks up the item by position and
 * asks the application for an intent using the content type from the arguments.
 */
package com.rentavik.clinical.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.models.ApiResult;
import com.rentavik.clinical.network.AccountService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The library files the user saved (the "items" of GET saved); a tap opens the file.
 */
public class SavedItemsFragment extends ListFragment {

    /**
     * Replaced on each successful reply and kept in list order, so a list position is an index
     * into it.
     */
    private JSONArray items = new JSONArray();

    /**
     * The host must set these arguments, because a tap reads "content_type" from them.
     */
    public static Bundle createArguments() {
        Bundle args = new Bundle();
        args.putString("content_type", "file");
        return args;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.no_saved_items));
        // Shows the progress indicator in place of the list until the reply comes.
        setListShown(false);
        AccountService.call(getActivity(), "GET", "saved", null, new ApiResult(), new ResultCallback<ApiResult>() {
            @Override
            public void onResult(ApiResult result) {
                // getView is null after the view is destroyed; the reply is then dropped.
                if (getView() == null) {
                    return;
                }
                if (result.success) {
                    items = ((JSONObject) result.data).optJSONArray("items");
                    String[] titles = new String[items.length()];
                    for (int i = 0; i < titles.length; i++) {
                        // A missing title shows as an empty row.
                        titles[i] = items.optJSONObject(i).optString("title");
                    }
                    setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
                } else {
                    // No adapter is set, so the list shows its empty text, which now holds the
                    // error.
                    setEmptyText(result.getErrorMessage(getActivity()));
                }
                setListShown(true);
            }
        });
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // The position indexes items directly, as the rows were built in the same order.
        JSONObject item = items.optJSONObject(position);
        DailyRoundApplication.getInstance().resolveContentIntent(getActivity(), getArguments().getString("content_type"),
                item.optString("id"), item.optString("title"), new ResultCallback<Intent>() {
                    @Override
                    public void onResult(Intent intent) {
                        startActivity(intent);
                    }
                });
    }
}
