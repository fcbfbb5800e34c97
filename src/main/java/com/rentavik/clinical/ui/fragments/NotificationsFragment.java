/*
 * Lists the stored in-app messages through a Cursor the fragment holds and closes itself. load
 * queries them newest first, marks every unseen one seen, and swaps the new cursor into the
 * adapter when one exists. refresh starts the background sync and calls load once the listing
 * broadcast arrives. onViewCreated builds the adapter over whichever cursor is present, and a tap
 * hands the row's content type, id and title to the application to build the intent to open.
 */
package com.rentavik.clinical.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.config.AppConfig;
import com.rentavik.clinical.database.DatabaseContract;
import com.rentavik.clinical.database.DatabaseContract.InAppMessages;
import com.rentavik.clinical.services.BackGroundService;

/**
 * The stored notifications, newest first; loading them marks them seen. A tap opens the
 * notification's content.
 */
public class NotificationsFragment extends ListFragment {

    /**
     * The application context, so load and refresh work before the fragment is attached.
     */
    private final Context app = DailyRoundApplication.getInstance();
    /**
     * Owned here: each load closes the previous cursor once the next is ready.
     */
    private Cursor cursor;

    /**
     * Reads the stored notifications and marks them seen; works before the fragment is shown.
     */
    public void load() {
        Cursor loaded = app.getContentResolver().query(InAppMessages.CONTENT_URI, null, null, null,
                InAppMessages.CREATED_AT + " DESC");
        // Reading the count runs the query now, before the update below changes the SEEN column.
        loaded.getCount();
        ContentValues seen = new ContentValues();
        seen.put(InAppMessages.SEEN, 1);
        // Marks every unseen row in the table, not only a subset.
        app.getContentResolver().update(InAppMessages.CONTENT_URI, seen, InAppMessages.SEEN + " = 0", null);
        if (cursor != null) {
            // swapCursor below does not close the old cursor, so it is closed here.
            cursor.close();
        }
        cursor = loaded;
        // Before onViewCreated there is no adapter; onViewCreated then uses the cursor loaded
        // here.
        if (getListAdapter() != null) {
            ((SimpleCursorAdapter) getListAdapter()).swapCursor(cursor);
        }
    }

    /**
     * Syncs the notifications from the server (BackGroundService type 8), then loads them.
     */
    public void refresh() {
        // Each call registers its own receiver, which reacts to the first LISTING_COMPLETED
        // broadcast, whatever listing sent it; two refreshes in a row run load twice.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering first makes the receiver run only once.
                LocalBroadcastManager.getInstance(app).unregisterReceiver(this);
                load();
            }
        }, AppConfig.Broadcasts.LISTING_COMPLETED);
        // The receiver is registered before the service starts, so the completion broadcast cannot
        // arrive unheard.
        app.startService(new Intent(app, BackGroundService.class).putExtra("type", 8));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.no_notifications));
        // A cursor loaded before the view existed is reused as is; rows added since then show only
        // after the next load.
        if (cursor == null) {
            load();
        }
        // Flags 0 means the adapter does not requery by itself, so the list changes only through
        // load.
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, cursor,
                new String[]{DatabaseContract.TITLE, InAppMessages.DESCRIPTION},
                new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // The item is the adapter's cursor moved to the tapped row; its columns are read at once,
        // before anything moves it.
        Cursor row = (Cursor) list.getItemAtPosition(position);
        DailyRoundApplication.getInstance().resolveContentIntent(getActivity(),
                row.getString(row.getColumnIndexOrThrow(InAppMessages.CONTENT_TYPE)),
                row.getString(row.getColumnIndexOrThrow(InAppMessages.CONTENT_ID)),
                row.getString(row.getColumnIndexOrThrow(DatabaseContract.TITLE)), new ResultCallback<Intent>() {
                    @Override
                    public void onResult(Intent intent) {
                        // The activity starts only when resolveContentIntent delivers the intent
                        // through this callback.
                        startActivity(intent);
                    }
                });
    }
}
