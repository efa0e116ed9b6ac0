package com.velderen.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of shop categories with their section headers (a plain ListView here).
 */
public class PinnedSectionListView extends ListView {

    /**
     * This two-argument constructor is the one layout inflation calls.
     */
    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
