/*
 * Shows the comments of one round, loaded through a support-library CursorLoader from the round
 * comments content URI and filtered by rounds_id. onCreate starts the loader and createAdapter
 * builds the adapter under the same hasRoundsId() condition, so without a round id neither is
 * created.
 */
package com.rentavik.clinical.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.rentavik.clinical.analytics.AnalyticsTracker;
import com.rentavik.clinical.database.DatabaseContract;
import com.rentavik.clinical.recycler.comments.RoundCommentsAdapter;
import com.rentavik.clinical.ui.adapters.BaseListAdapter;

public class RoundsCommentActivity extends ReplyActivityIntents {

    private RoundCommentsAdapter adapter;

    private CommentsLoaderCallbacks loaderCallbacks = new CommentsLoaderCallbacks();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasRoundsId()) {
            // The callbacks object's hash code serves as the loader id; the callbacks are created
            // once per activity instance.
            getSupportLoaderManager().initLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("Round comment");
    }

    private class CommentsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The only selection argument is roundsId, bound to the single placeholder.
            return new CursorLoader(activityContext, DatabaseContract.RoundComments.CONTENT_URI,
                    null, "rounds_id = ?", new String[]{roundsId}, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            loadComments(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Detaches the cursor when the loader resets, so the adapter stops reading from it.
            adapter.changeCursor(null);
        }

        public void loadComments(Loader<Cursor> loader, Cursor data) {
            adapter.swapCursor(data);
        }


    }

    @Override
    protected BaseListAdapter createAdapter() {
        // The adapter is built once; later calls return the same instance, or null while there is
        // no round id.
        if (adapter == null && hasRoundsId()) {
            // Shows at most a single item
            adapter = new RoundCommentsAdapter(this, null) {
                @Override
                public int getItemCount() {
                    // The count is capped at one whatever the cursor holds; for example, 0 rows
                    // gives 0 and 7 rows gives 1.
                    return super.getItemCount() == 0 ? 0 : 1;
                }
            };
        }
        return adapter;
    }
}
