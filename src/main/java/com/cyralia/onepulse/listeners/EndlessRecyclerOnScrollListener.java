package com.cyralia.onepulse.listeners;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page (2, 3, ...) when the list is scrolled to within a few rows of its end.
 * The next page is asked for only after the list has grown since the last request; a list that
 * shrinks was reloaded, and paging starts over from page 1.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int previousTotal;
    private boolean loading = true;
    private int currentPage = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int visibleCount = recyclerView.getChildCount();
        int totalCount = layoutManager.getItemCount();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();

        if (totalCount < previousTotal) { // reloaded from page 1
            currentPage = 1;
            previousTotal = 0;
            loading = true;
        }
        if (loading && totalCount > previousTotal) {
            loading = false;
            previousTotal = totalCount;
        }
        if (!loading && totalCount - visibleCount <= firstVisible + VISIBLE_THRESHOLD) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage);
        }
    }
}
