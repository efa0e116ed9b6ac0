package com.velderen.helper;

import android.widget.HorizontalScrollView;

/**
 * Scrolls a horizontal scroll view smoothly to a child's position.
 */
public class ScrollHelper {

    public static void smoothScrollTo(int x, int y, HorizontalScrollView view) {
        view.smoothScrollTo(x, y);
    }
}
