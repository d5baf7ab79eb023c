/*
 * Captures the RecyclerView's layout manager once at creation and answers from it. The first
 * visible position is found by measuring each attached child along the scroll axis against the
 * padded viewport, so no particular layout manager class is needed.
 */
package com.ralvitix.live.helper;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Positions of a RecyclerView's rows for any layout manager, leanback's grid included.
 */
public class RecyclerViewPositionHelper {

    private final RecyclerView.LayoutManager layoutManager;

    private RecyclerViewPositionHelper(RecyclerView recyclerView) {
        // Read only once: a layout manager set on the RecyclerView later is not seen, and a null
        // one makes every answer empty.
        layoutManager = recyclerView.getLayoutManager();
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        // Fails at once with a clear message rather than later inside the constructor.
        if (recyclerView == null) throw new NullPointerException("Recycler View is null");
        return new RecyclerViewPositionHelper(recyclerView);
    }

    public int getItemCount() {
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    /**
     * The adapter position of the first row at least partly on screen, or NO_POSITION.
     */
    public int findFirstVisibleItemPosition() {
        if (layoutManager == null) return RecyclerView.NO_POSITION;
        // A manager that cannot scroll vertically is measured horizontally, including one that
        // scrolls neither way.
        OrientationHelper helper = layoutManager.canScrollVertically()
                ? OrientationHelper.createVerticalHelper(layoutManager)
                : OrientationHelper.createHorizontalHelper(layoutManager);
        int start = helper.getStartAfterPadding();
        int end = helper.getEndAfterPadding();
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // The overlap test is strict. With a padded start of 10, a child whose decorated end
            // is exactly 10 does not count as visible. The result is the first overlapping child
            // in child order.
            if (child != null && helper.getDecoratedStart(child) < end && helper.getDecoratedEnd(child) > start) {
                return layoutManager.getPosition(child);
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
