/*
 * Stand-in for the HListView library's AdapterView (not served by any registry): the base of its
 * horizontal list. It keeps the adapter, lays the adapter's item views side by side in one
 * horizontal row inside a HorizontalScrollView, fills the row again when the adapter's data
 * changes, and reports item clicks with (parent, view, position, id).
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    protected final LinearLayout mRow;
    private T mAdapter;
    private OnItemClickListener mOnItemClickListener;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public T getAdapter() {
        return mAdapter;
    }

    public void setAdapter(T adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mRow.removeAllViews();
        scrollTo(0, 0);
        fillRow();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener == null) {
            return false;
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    /** The first item whose right edge lies past the left edge of the visible area, or -1. */
    public int getFirstVisiblePosition() {
        int left = getScrollX();
        for (int i = 0; i < mRow.getChildCount(); i++) {
            if (itemRight(i) > left) {
                return i;
            }
        }
        return -1;
    }

    /** The last item whose left edge lies before the right edge of the visible area, or -1. */
    public int getLastVisiblePosition() {
        int right = getScrollX() + getWidth();
        for (int i = mRow.getChildCount() - 1; i >= 0; i--) {
            if (itemLeft(i) < right) {
                return i;
            }
        }
        return -1;
    }

    /** Left edge of an item in the scrolled content's coordinates. */
    protected int itemLeft(int position) {
        return mRow.getLeft() + mRow.getChildAt(position).getLeft();
    }

    protected int itemRight(int position) {
        return mRow.getLeft() + mRow.getChildAt(position).getRight();
    }

    /**
     * Puts one view per adapter item into the row. An old view is handed back to the adapter only
     * when all items share one view type.
     */
    private void fillRow() {
        int oldCount = mRow.getChildCount();
        View[] old = new View[oldCount];
        for (int i = 0; i < oldCount; i++) {
            old[i] = mRow.getChildAt(i);
        }
        mRow.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        boolean reuse = mAdapter.getViewTypeCount() == 1;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View convertView = (reuse && i < oldCount) ? old[i] : null;
            View child = mAdapter.getView(i, convertView, mRow);
            final int position = i;
            child.setOnClickListener(v -> {
                if (hasItem(position) && isItemEnabled(position)) {
                    performItemClick(v, position, mAdapter.getItemId(position));
                }
            });
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            mRow.addView(child, lp);
        }
        requestLayout();
    }

    private boolean hasItem(int position) {
        return mAdapter != null && position >= 0 && position < mAdapter.getCount();
    }

    private boolean isItemEnabled(int position) {
        return !(mAdapter instanceof ListAdapter) || ((ListAdapter) mAdapter).isEnabled(position);
    }
}
