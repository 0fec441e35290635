package com.lorretia.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a ListView to the height of all its rows, for a list placed inside a scrolling layout
 * where it cannot scroll by itself.
 */
public class Helper {

    private Helper() {
    }

    /**
     * Measures every row at the list's width, as the list itself would, and sets the list's height
     * to the rows, the dividers between them and the list's padding. A list without an adapter is
     * left as it is; an empty one shrinks to its padding.
     */
    public static void getListViewSize(ListView listView) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before the list is laid out its width is 0; the screen width stands in for it then.
        int listWidth = listView.getWidth() > 0 ? listView.getWidth()
                : listView.getResources().getDisplayMetrics().widthPixels;
        int availableWidth = Math.max(0, listWidth - listView.getPaddingLeft() - listView.getPaddingRight());
        int listWidthSpec = View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        int count = adapter.getCount();
        View row = null;
        int rowType = -1;
        for (int position = 0; position < count; position++) {
            int type = adapter.getItemViewType(position);
            if (type != rowType) {
                row = null;
                rowType = type;
            }
            row = adapter.getView(position, row, listView);
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int widthSpec = ViewGroup.getChildMeasureSpec(listWidthSpec, 0, row.getLayoutParams().width);
            row.measure(widthSpec, heightSpec);
            totalHeight += row.getMeasuredHeight();
        }
        if (count > 1) {
            totalHeight += listView.getDividerHeight() * (count - 1);
        }
        totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
        } else {
            params.height = totalHeight;
        }
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
