package com.ralvitix.live.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.helper.RecyclerViewPositionHelper;

/**
 * Variant of EndlessRecyclerOnScrollListener that tracks the current page
 * and calls onLoadMore once per page when all items are scrolled.
 */
public abstract class RecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = "EndlessScrollListener";

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.

    int firstVisibleItem, visibleItemCount, totalItemCount,currentPage;


    RecyclerViewPositionHelper mRecyclerViewHelper;

    public RecyclerOnScrollListener() {
    }

    /**
     * Resets paging for a fresh list. Call this before reloading from the first page, or the
     * currentPage check can block the first request.
     */
    public void initPrevTotal(){
        previousTotal = 0;
        currentPage = 1;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
        visibleItemCount = recyclerView.getChildCount();

        totalItemCount = mRecyclerViewHelper.getItemCount();
        firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();

        // Pages hold 14 items each
        if (!loading&&(totalItemCount%14==0)&&(visibleItemCount + firstVisibleItem) >= totalItemCount && currentPage!=(totalItemCount / 14) + 1 ) {
            // End has been reached
            currentPage = (totalItemCount / 14) + 1;
            loading = true;
            onLoadMore(currentPage);
            return;
        }

        // Uses >= rather than >, so loading is cleared even when the count stays the same. Repeat
        // requests are then held back only by the currentPage check.
        if (totalItemCount >= previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
    }

    /*
    Called to get the next page when reaching the end.
     */
    public abstract void onLoadMore(int current_page);

}
