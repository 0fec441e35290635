/*
 * Stand-in for the HListView library's AbsHListView (not served by any registry): the list-adapter
 * level of its horizontal list. It adds the LayoutParams that item views may carry and smooth
 * scrolling that brings an item into view.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

    /**
     * Layout params of an item view. The items sit in a horizontal LinearLayout, so these are its
     * params.
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scrolls just enough to show the whole item at this position. */
    public void smoothScrollToPosition(int position) {
        if (!hasItemView(position)) {
            return;
        }
        int left = itemLeft(position);
        int right = itemRight(position);
        if (left < getScrollX()) {
            smoothScrollTo(left, 0);
        } else if (right > getScrollX() + getWidth()) {
            smoothScrollTo(right - getWidth(), 0);
        }
    }

    /** Scrolls so that the item at this position starts offset pixels from the left edge. */
    public void smoothScrollToPositionFromLeft(int position, int offset) {
        if (hasItemView(position)) {
            smoothScrollTo(Math.max(0, itemLeft(position) - offset), 0);
        }
    }

    private boolean hasItemView(int position) {
        return position >= 0 && position < mRow.getChildCount();
    }
}
