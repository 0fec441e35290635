package com.lorretia.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import com.lorretia.ui.components.gridview.StaggeredGridView;

/**
 * Staggered grid with the GridView-style setNumColumns and a scroll listener type of its own, so
 * screens can hold it alongside the platform grids.
 */
public class AdvanceStaggeredGridView extends StaggeredGridView {

    /**
     * Scroll callbacks of this grid; the same calls as {@link StaggeredGridView.OnScrollListener}.
     */
    public interface OnScrollListener extends StaggeredGridView.OnScrollListener {
    }

    public AdvanceStaggeredGridView(Context context) {
        super(context);
    }

    public AdvanceStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvanceStaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        super.setOnScrollListener(onScrollListener);
    }

    /**
     * Same as setColumnCount.
     */
    public void setNumColumns(int numColumns) {
        setColumnCount(numColumns);
    }
}
