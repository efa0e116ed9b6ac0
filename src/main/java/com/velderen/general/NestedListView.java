/*
 * A ListView that, unless its height is fixed, measures its height as the sum of its rows. Only
 * the first 99 rows and one divider per measured row are counted, capped by any AT_MOST limit. It
 * registers itself as its own scroll and touch listener. Both listeners shift a list with more
 * than 99 rows by one pixel while scrollState equals 2.
 */
package com.velderen.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class NestedListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {

  /** Scroll state checked before nudging long lists; starts at -1. */
  private int scrollState = -1;

  public NestedListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnScrollListener(this);
    setOnTouchListener(this);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    int height;
    // With an exact height, the height the superclass measured is kept.
    if (heightMode == MeasureSpec.EXACTLY) {
      height = getMeasuredHeight();
    } else {
      ListAdapter listAdapter = getAdapter();
      if (listAdapter == null || listAdapter.isEmpty()) {
        height = 0;
      } else {
        height = 0;
        View listItem;
        int count = listAdapter.getCount();

        // Only the first 99 items are measured to size the list
        int i = 0;
        for (; i < count && i < 99; i++) {
          // A null convertView makes the adapter build a fresh row for each measurement.
          listItem = listAdapter.getView(i, null, this);
          if (listItem instanceof ViewGroup) {
            // ViewGroup rows get WRAP_CONTENT params so they measure to their content.
            listItem.setLayoutParams(
                    new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
          }

          listItem.measure(widthMeasureSpec, heightMeasureSpec);
          height += listItem.getMeasuredHeight();
        }

        // The variable i holds the number of rows measured, so 3 rows of 50px with a 2px divider
        // give 150 + 6 = 156.
        height = height + (i * getDividerHeight());
      }

      // With AT_MOST, a sum of 156 against a 120 limit becomes 120; UNSPECIFIED keeps the full
      // sum.
      if (heightMode == MeasureSpec.AT_MOST) {
        if (height > heightSize) {
          if (height > heightSize) {
            height = heightSize;
          }
        }
      }
    }

    // The width stays as the superclass measured it.
    setMeasuredDimension(getMeasuredWidth(), height);
  }

  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  public void onScroll(
          AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (this.getAdapter() != null
            && this.getAdapter().getCount() > 99
            && (this.scrollState == 2)) {
      // Scrolls the content up one pixel.
      scrollBy(0, -1);
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (this.getAdapter() != null
            && this.getAdapter().getCount() > 99
            && (this.scrollState == 2)) {
      scrollBy(0, 1);
    }
    // Returning false leaves the touch for the list to handle.
    return false;
  }

}
