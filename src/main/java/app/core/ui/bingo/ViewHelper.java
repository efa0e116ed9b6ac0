package app.core.ui.bingo;

import android.view.View;
import android.view.ViewGroup;

/**
 * Switches a view and everything inside it off, so it no longer takes taps.
 */
class ViewHelper {

    /**
     * Recurses through all descendants; visibility is untouched, so the views still show but
     * ignore taps.
     */
    static void disable(View view) {
        view.setEnabled(false);
        view.setClickable(false);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                disable(group.getChildAt(i));
            }
        }
    }
}
