package com.velderen.helper;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid that fits as many columns of at least 320dp as the width allows, and never fewer than
 * the span count it is given.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {

    private final int minSpanCount;
    private final int columnWidth;

    public GridAutofitLayoutManager(Context context, int minSpanCount) {
        super(context, minSpanCount);
        this.minSpanCount = minSpanCount;
        this.columnWidth = (int) (320 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingRight() - getPaddingLeft();
        if (width > 0) {
            setSpanCount(Math.max(minSpanCount, width / columnWidth));
        }
        super.onLayoutChildren(recycler, state);
    }
}
