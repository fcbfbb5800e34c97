/*
 * Shows the talks section and a status row (loading, error or empty message) stacked in one
 * RecyclerView through CommentsAdapter. Both adapters are fields built with the application
 * context, so a host can call loadContent before the view exists and the results wait in them;
 * onCreateView later attaches those same objects. The requested flag keeps onCreateView from
 * loading a second time, and refresh simply loads again.
 */
package com.rentavik.clinical.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.customviews.DividerDecoration;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.adapters.StatusAdapter;
import com.rentavik.clinical.callbacks.Refreshable;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.entities.search.SearchResult;
import com.rentavik.clinical.models.ApiResult;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.ui.adapters.SearchResultsSection;
import com.rentavik.clinical.ui.adapters.SearchViewBinder;
import com.rentavik.clinical.ui.comments.CommentsAdapter;
import com.rentavik.clinical.ui.customviews.NoSupportAnimLinearLayoutManager;

import org.json.JSONObject;

/**
 * The talks of the feed (GET feed), or the user's saved talks when the argument extra_talk_type
 * is 4 (GET saved); a tap opens the talk. It can load before it is shown: the list shows what
 * was loaded once its view exists.
 */
public class FeedFragment extends Fragment implements Refreshable {

    /**
     * The application context, available before the fragment is attached, which lets loadContent
     * run before onAttach.
     */
    private final Context app = DailyRoundApplication.getInstance();
    private final SearchResultsSection talks = new SearchResultsSection();
    private final StatusAdapter status = new StatusAdapter(app, 5);
    /**
     * Once true it stays true, so a view recreated after a load shows the kept results without a
     * new request.
     */
    private boolean requested;

    public static FeedFragment getInstance() {
        return new FeedFragment();
    }

    public void loadContent() {
        requested = true;
        // Without arguments, or with any other type, the feed is loaded.
        final boolean saved = getArguments() != null && getArguments().getInt("extra_talk_type") == 4;
        status.showLoading();
        // No request body; the reply is parsed into a fresh ApiResult.
        AccountService.call(app, "GET", saved ? "saved" : "feed", null, new ApiResult(), new ResultCallback<ApiResult>() {
            @Override
            public void onResult(ApiResult result) {
                // On failure the earlier talks stay and the status row shows the error in their
                // place below them.
                if (!result.success) {
                    status.showError(result.getErrorMessage(app));
                    return;
                }
                // notifyChanged must follow setResults for the list to redraw the new talks.
                talks.setResults(SearchResult.fromJson(((JSONObject) result.data).optJSONArray("talks")));
                talks.notifyChanged();
                // An empty reply shows the message for the current mode; otherwise reset clears
                // the status row so only the talks remain.
                if (talks.getCount() == 0) {
                    status.showMessage(app.getString(saved ? R.string.no_saved_talks : R.string.no_talks));
                } else {
                    status.reset();
                }
            }
        });
    }

    @Override
    public void refresh() {
        loadContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new NoSupportAnimLinearLayoutManager(getActivity()));
        list.addItemDecoration(new DividerDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.profile_ll_divider)));
        CommentsAdapter adapter = new CommentsAdapter(new SearchViewBinder(getActivity()));
        adapter.addAdapter(talks);
        adapter.addAdapter(status);
        list.setAdapter(adapter);
        if (!requested) {
            loadContent();
        }
        return list;
    }
}
