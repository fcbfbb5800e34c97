/*
 * Shows at most one status row, derived from a loading flag and a message. show() counts the rows
 * before and after changing them and sends the one matching insert, change or remove notification,
 * so the RecyclerView stays consistent with getItemCount. Messages, errors and the end text all
 * use the same text view.
 */
package com.rentavik.clinical.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.R;

/**
 * One status row under a list: hidden, loading, a message, an error, or the end of the list.
 */
public class StatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Returned by getItemViewType for the only position. onCreateViewHolder ignores the type it is
     * given.
     */
    private final int viewType;
    private boolean loading;
    private String message;

    /**
     * @param viewType the row's view type, unique within the list
     */
    public StatusAdapter(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    private void show(boolean loading, String message) {
        // Counted before the fields change. For example, after showLoading, showMessage gives
        // wasShown 1 and isShown 1, so row 0 is reported changed rather than inserted.
        boolean wasShown = getItemCount() > 0;
        this.loading = loading;
        this.message = message;
        boolean isShown = getItemCount() > 0;
        if (wasShown && isShown) {
            notifyItemChanged(0);
        } else if (isShown) {
            notifyItemInserted(0);
        } else if (wasShown) {
            notifyItemRemoved(0);
        }
    }

    public void showLoading() {
        show(true, null);
    }

    public void showMessage(String message) {
        show(false, message);
    }

    public void showError(String error) {
        show(false, error);
    }

    public void showEnd() {
        show(false, context.getString(R.string.status_end));
    }

    /** Hides the row. */
    public void reset() {
        show(false, null);
    }

    @Override
    public int getItemCount() {
        // showLoading clears the message and the other methods clear loading, so at most one of
        // them is set. showMessage(null) hides the row.
        return loading || message != null ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_status, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The spinner shows only while loading. The text is hidden when the message is null, and
        // setText(null) then leaves it empty.
        holder.itemView.findViewById(R.id.status_progress).setVisibility(loading ? View.VISIBLE : View.GONE);
        TextView text = (TextView) holder.itemView.findViewById(R.id.status_text);
        text.setVisibility(message != null ? View.VISIBLE : View.GONE);
        text.setText(message);
    }
}
