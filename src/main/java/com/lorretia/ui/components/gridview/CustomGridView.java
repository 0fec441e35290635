package com.lorretia.ui.components.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import com.lorretia.ui.components.AdvanceStaggeredGridView;

/**
 * Platform GridView that screens can drive through {@link IGridView}, like the staggered grid. The
 * staggered grids' scroll listener types are accepted too and hear this grid's scroll calls;
 * setting any listener replaces the one set before.
 */
public class CustomGridView extends GridView implements IGridView {

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnScrollListener(final StaggeredGridView.OnScrollListener onScrollListener) {
        if (onScrollListener == null) {
            super.setOnScrollListener((AbsListView.OnScrollListener) null);
            return;
        }
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                onScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    @Override
    public void setOnScrollListener(AdvanceStaggeredGridView.OnScrollListener onScrollListener) {
        setOnScrollListener((StaggeredGridView.OnScrollListener) onScrollListener);
    }

}
