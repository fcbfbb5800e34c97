package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the list adapters that inflate their rows from a layout.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;

    protected BaseListAdapter(Context context) {
        this.context = context;
    }

    protected View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }
}
