package com.rentavik.clinical.listeners;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the user scrolls down to the end of the list, once at a time: from
 * startLoading until finishLoading no further page is asked for.
 */
public abstract class PagingScrollListener extends RecyclerView.OnScrollListener {

    private boolean loading;

    public abstract void onLoadMore(RecyclerView recyclerView);

    public void startLoading() {
        loading = true;
    }

    public void finishLoading() {
        loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (!loading && dy > 0 && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
            onLoadMore(recyclerView);
        }
    }
}
