package com.rentavik.clinical.scroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for more (onScrolled) when the list shows its last two rows, unless a load is running:
 * startLoading and finishLoading bracket each load.
 */
public abstract class ScrollListener extends RecyclerView.OnScrollListener {

    private boolean loading;

    public abstract void onScrolled(RecyclerView recyclerView);

    public void startLoading() {
        loading = true;
    }

    public void finishLoading() {
        loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (!loading && layout.findLastVisibleItemPosition() >= layout.getItemCount() - 2) {
            onScrolled(recyclerView);
        }
    }
}
