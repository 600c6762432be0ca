/*
 * Requests the next page of data while a RecyclerView scrolls. On each scroll it reads the
 * attached child count, the adapter total and the first visible position. Once the unseen tail
 * falls within the threshold, it calls the subclass's onLoadMore with an increasing page number. A
 * loading flag blocks further calls until the item count grows past the total recorded at the last
 * load, so each growth allows one request.
 */
package com.dravidex.thumbnailMaker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 30;
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private int currentPage = 0;
    int loadingStep;

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }


    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        visibleItemCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // While a load is pending, the first scroll that sees more items than previousTotal ends
        // it and records the new total; if the count never grows, no further page is requested.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // Example with the default threshold 30: 100 items, 10 attached children and first visible
        // 60 give 90 <= 90, so the next page is requested.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {

            // End has been reached
            currentPage++;

            onLoadMore(currentPage);

            loading = true;
        }
    }

    /**
     * currentPage returns to 0, so the next request is for page 1.
     */
    public void reset(int previousTotal, boolean loading) {
        this.previousTotal = previousTotal;
        this.loading = loading;
        this.loadingStep = 1;
        this.currentPage = 0;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setVisibleThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public abstract void onLoadMore(int page);
}
