/*
 * The Library tab lists the rows of the LibraryFiles table by title through a CursorLoader and a
 * SimpleCursorAdapter. It makes no network request itself: refresh only starts the background
 * service with type 7, and the list shows whatever the table holds when the loader delivers. A tap
 * reads the row's file id and opens SingleFragmentActivity with arguments from LibraryBundles.
 */
package com.rentavik.clinical.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.callbacks.Refreshable;
import com.rentavik.clinical.database.DatabaseContract;
import com.rentavik.clinical.database.DatabaseContract.LibraryFiles;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;

/**
 * The Library tab: the library files listed into the database by the background listing; a tap
 * opens the file.
 */
public class RoundsFragment extends ListFragment implements Refreshable, LoaderManager.LoaderCallbacks<Cursor> {

    private SimpleCursorAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.library_empty));
        // The adapter starts with no cursor and is created here because the loader callbacks and
        // onListItemClick all use it.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[]{DatabaseContract.TITLE}, new int[]{android.R.id.text1}, 0);
        setListAdapter(adapter);
        // initLoader reuses an existing loader, for example after a rotation, and delivers its
        // last cursor instead of querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // CursorAdapter needs the "_id" column; ID is the file id a tap reads, and TITLE is both
        // shown and used for sorting.
        return new CursorLoader(getActivity(), LibraryFiles.CONTENT_URI,
                new String[]{"_id", DatabaseContract.ID, DatabaseContract.TITLE}, null, null, DatabaseContract.TITLE);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the old cursor open, because the loader owns its cursors and closes
        // them.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The reference is dropped before the loader closes the cursor.
        adapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The item is the adapter's cursor moved to the tapped row.
        Cursor cursor = (Cursor) adapter.getItem(position);
        String fileId = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseContract.ID));
        startActivity(SingleFragmentActivity.createIntent(getActivity(), 5, "Library",
                LibraryBundles.fromFileId(fileId)));
    }

    /**
     * Lists the library again from the server; the list follows the table.
     */
    @Override
    public void refresh() {
        // Only starts the listing; the list changes when the loader delivers the new table
        // contents.
        getActivity().startService(new Intent(getActivity(), BackGroundService.class).putExtra("type", 7));
    }
}
