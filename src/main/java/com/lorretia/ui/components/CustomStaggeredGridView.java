package com.lorretia.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.lorretia.ui.components.gridview.IGridView;
import com.lorretia.ui.components.gridview.StaggeredGridView;

/**
 * Staggered grid that screens can drive through {@link IGridView}, like the platform grid. It takes
 * all three scroll listener types; setting one replaces the one set before.
 */
public class CustomStaggeredGridView extends AdvanceStaggeredGridView implements IGridView {

    public CustomStaggeredGridView(Context context) {
        super(context);
    }

    public CustomStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomStaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnScrollListener(StaggeredGridView.OnScrollListener onScrollListener) {
        super.setOnScrollListener(onScrollListener);
    }

    @Override
    public void setOnScrollListener(AdvanceStaggeredGridView.OnScrollListener onScrollListener) {
        super.setOnScrollListener(onScrollListener);
    }

    /**
     * This grid is no AbsListView, so the listener's view argument is always null; the positions
     * and scroll states are this grid's own.
     */
    @Override
    public void setOnScrollListener(final AbsListView.OnScrollListener onScrollListener) {
        if (onScrollListener == null) {
            super.setOnScrollListener((StaggeredGridView.OnScrollListener) null);
            return;
        }
        super.setOnScrollListener(new StaggeredGridView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(ViewGroup view, int scrollState) {
                onScrollListener.onScrollStateChanged(null, scrollState);
            }

            @Override
            public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onScrollListener.onScroll(null, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }
}
