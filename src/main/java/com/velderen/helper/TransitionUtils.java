/*
 * Static helpers that set the enter and exit animations for an activity's next transition; each
 * must be called right after startActivity or finish to take effect.
 */
package com.velderen.helper;

import android.app.Activity;

import com.velderen.NuCash.NL.R;

public class TransitionUtils {
  public static void slideInFromRight(Activity activity) {
    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  public static void slideInFromBottom(Activity activity) {
    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
  }

  public static void slideInFromLeft(Activity activity) {
    activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
  }
}
