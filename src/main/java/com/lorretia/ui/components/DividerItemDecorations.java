package com.lorretia.ui.components;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable between neighbouring rows of a RecyclerView, none after the last row.
 * Each row but the last is given room for the divider, so the divider never covers content.
 */
public class DividerItemDecorations extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerItemDecorations(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        if (mDivider == null || isLastItem(view, parent, state)) {
            return;
        }
        outRect.bottom = getDividerHeight();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (isLastItem(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + getDividerHeight());
            mDivider.draw(canvas);
        }
    }

    private boolean isLastItem(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();
        return position == RecyclerView.NO_POSITION || position >= itemCount - 1;
    }

    /**
     * A drawable without an intrinsic size, such as a plain colour, is drawn one pixel thick.
     */
    private int getDividerHeight() {
        return Math.max(1, mDivider.getIntrinsicHeight());
    }
}
