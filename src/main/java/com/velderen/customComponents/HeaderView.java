package com.velderen.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The header a collapsing profile screen shows in its toolbar once the app bar is collapsed.
 */
public class HeaderView extends LinearLayout {

    /**
     * This two-argument constructor is the one layout inflation calls.
     */
    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
