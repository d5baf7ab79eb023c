package com.ralvitix.live.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.apps.Constants;
import com.ralvitix.live.helper.RecyclerViewPositionHelper;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = "EndlessScrollListener";

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.

    int firstVisibleItem, visibleItemCount, totalItemCount;


    RecyclerViewPositionHelper mRecyclerViewHelper;
    public EndlessRecyclerOnScrollListener() {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
        visibleItemCount = recyclerView.getChildCount();

        totalItemCount = mRecyclerViewHelper.getItemCount();
        firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();

        // A replaced, shorter list pages again from its start.
        if (totalItemCount < previousTotal) {
            previousTotal = 0;
            loading = true;
        }

        // Fires only when no load is pending, the item count is an exact multiple of
        // Constants.LOAD_MORE, and the last visible row has reached the end. A count that is not a
        // multiple means the last page came back short, so no more pages are requested.
        if (!loading  && (totalItemCount % Constants.LOAD_MORE)==0&&(visibleItemCount + firstVisibleItem) >= totalItemCount ) {
            // End has been reached
            loading = true;
            // This is the number of full pages already loaded. For example, with 40 items and a
            // page size of 20, this passes 2.
            int current_page = totalItemCount/Constants.LOAD_MORE;
            onLoadMore(current_page);
            return;
        }

        // Loading is cleared only after the count grows, so each new batch allows exactly one more
        // onLoadMore.
        if (totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
    }

    public abstract void onLoadMore(int current_page);

}
