/*
 * Shows comments from a cursor over round_comments. Each row's JSON column is parsed into a
 * Comment and bound to the CommentHolder used for talk comments. The adapter owns the cursor only
 * through changeCursor, which closes the replaced one. swapCursor hands the old cursor back to the
 * caller still open. A null cursor shows an empty list.
 */
package com.rentavik.clinical.recycler.comments;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.rentavik.clinical.R;
import com.rentavik.clinical.database.DatabaseContract;
import com.rentavik.clinical.models.Comment;
import com.rentavik.clinical.ui.adapters.BaseListAdapter;
import com.rentavik.clinical.ui.comments.TalkCommentsAdapter.CommentHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments stored in a cursor over round_comments, one row each.
 */
public class RoundCommentsAdapter extends BaseListAdapter {

    /**
     * May be null; getItemCount then reports zero rows, and no bind happens.
     */
    private Cursor cursor;

    public RoundCommentsAdapter(Context context, Cursor cursor) {
        super(context);
        this.cursor = cursor;
    }

    /** @return the cursor shown before, left open */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }

    /** Shows the new cursor and closes the one shown before. */
    public void changeCursor(Cursor newCursor) {
        Cursor old = swapCursor(newCursor);
        // Passing the cursor already shown must not close it, because the list would then read a
        // closed cursor.
        if (old != null && old != newCursor) {
            old.close();
        }
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(inflate(R.layout.item_comment, parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position comes from the list and lies below getCount, so the move lands on that row.
        cursor.moveToPosition(position);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when the cursor was queried
            // without the JSON column.
            JSONObject json = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseContract.JSON)));
            ((CommentHolder) holder).bind(Comment.fromJson(json), Integer.MAX_VALUE);
        } catch (JSONException e) {
            // A row whose stored JSON does not parse stops the bind with an error instead of
            // showing an empty comment.
            throw new IllegalStateException(e);
        }
    }
}
