/*
 * Handles row taps by opening TalkDetailActivity for the tapped search result's id; taps from any
 * section other than SearchResultsSection are ignored.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.rentavik.clinical.ui.activity.rounds.TalkDetailActivity;
import com.rentavik.clinical.ui.comments.CommentsAdapter;

/**
 * Opens the talk of a tapped result.
 */
public class SearchViewBinder implements CommentsAdapter.RowListener {

    private final Context context;

    public SearchViewBinder(Context context) {
        this.context = context;
    }

    @Override
    public void onRowClick(RecyclerView.Adapter<?> section, int position) {
        if (section instanceof SearchResultsSection) {
            // position is the row's index inside the section, not in the whole list, so it indexes
            // getItem directly.
            String talkId = ((SearchResultsSection) section).getItem(position).id;
            context.startActivity(TalkDetailActivity.createIntent(context, talkId));
        }
    }
}
