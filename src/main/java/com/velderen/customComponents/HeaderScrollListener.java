package com.velderen.customComponents;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Follows a list's scrolling for a header above it: reports how far the list has scrolled,
 * capped at the header's scroll range, and when a drag starts and the list comes to rest.
 */
public abstract class HeaderScrollListener extends RecyclerView.OnScrollListener {

    private final int maxHeight;
    private int scrolled;

    public HeaderScrollListener(Context context, int maxHeight) {
        // A negative range is treated as 0, so the reported offset then stays 0.
        this.maxHeight = Math.max(0, maxHeight);
    }

    public abstract void onScrollStart();

    public abstract void onScrollStop();

    /** The header's offset: the distance scrolled, from 0 to the scroll range. */
    public abstract void onScrolled(int height);

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only these two states are reported; SCROLL_STATE_SETTLING triggers neither callback.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            onScrollStart();
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onScrollStop();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Clamped to 0..maxHeight, so scrolling beyond the range is not remembered: with maxHeight
        // 200, scrolled 190 and dy 30 gives 200, and a later dy of -50 gives 150.
        scrolled = Math.min(maxHeight, Math.max(0, scrolled + dy));
        onScrolled(scrolled);
    }
}
