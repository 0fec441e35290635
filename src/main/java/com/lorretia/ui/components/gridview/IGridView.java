/*
 * One interface for the grid and list operations callers need, so different grid views can be
 * driven through a single type. The three setOnScrollListener overloads accept the listener types
 * of AbsListView, StaggeredGridView and AdvanceStaggeredGridView.
 */
package com.lorretia.ui.components.gridview;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.lorretia.ui.components.AdvanceStaggeredGridView;

public interface IGridView {

    void setAdapter(ListAdapter adapter);

    void setOnScrollListener(AbsListView.OnScrollListener onScrollListener);

    void setOnScrollListener(StaggeredGridView.OnScrollListener onScrollListener);

    void setOnScrollListener(AdvanceStaggeredGridView.OnScrollListener onScrollListener);

    void setSelection(int position);

    boolean requestFocus();

    void setVisibility(int visibility);

    void setNumColumns(int numColumns);

    void setEmptyView(View view);
}
