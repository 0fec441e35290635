/*
 * Places adapter items using Slot records, one per adapter position from 0 upward, and
 * mColumnBottoms, the bottom of each column after those slots. onLayout and scrollContentBy run
 * layoutChildren, which resets state on geometry or data changes and applies a pending selection.
 * It then runs fillViewport up to MAX_LAYOUT_PASSES times; fillViewport extends slots through
 * ensureSlots, then attaches, measures and places the views inside the window starting at
 * mContentOffset. Views come from obtainView, which reuses mScrap; views bound ahead of attaching
 * wait in mFreshViews. Touch handling turns drags and flings into scrollContentBy calls.
 */
package com.lorretia.ui.components.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Vertically scrolling grid whose columns fill independently, so items of different heights pack
 * without gaps. Each item goes at the top of the shortest column; an item whose
 * {@link LayoutParams#span} covers several columns goes where those columns end highest, below all
 * of them. Gaps of the item margin separate items from each other and from the edges.
 *
 * <p>Only the items on screen are attached; items scrolled out are recycled by view type and handed
 * back to the adapter as convertView. Item positions are worked out in adapter order as the grid
 * scrolls down and kept, so scrolling back up reuses them; an item found to have a new height or
 * span moves every item after it. The scroll listener hears the first visible position, how many
 * positions up to the last visible one, and the item count after every layout and scroll.
 */
public class StaggeredGridView extends AdapterView<ListAdapter> {

    private static final int DEFAULT_COLUMN_COUNT = 2;
    /**
     * Caps the recycled views kept per view type; a view recycled beyond the cap is dropped.
     */
    private static final int MAX_SCRAP_PER_TYPE = 16;
    /**
     * The last pass places items as measured without asking for another pass, so one layout runs
     * at most four passes even if items keep changing size.
     */
    private static final int MAX_LAYOUT_PASSES = 4;
    private static final int INVALID_POINTER = -1;

    /**
     * Told of scrolling, in the manner of AbsListView.OnScrollListener.
     */
    public interface OnScrollListener {
        /** Not scrolling. */
        int SCROLL_STATE_IDLE = 0;
        /** Scrolling under the user's finger. */
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        /** Scrolling on by itself after a fling. */
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(ViewGroup view, int scrollState);

        /**
         * @param firstVisibleItem lowest visible adapter position, 0 when nothing shows
         * @param visibleItemCount positions from the first to the last visible one, inclusive
         * @param totalItemCount   items in the adapter
         */
        void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * Layout params of a grid item. span is how many columns the item covers, 1 by default; a span
     * of 0 or less, or more than the column count, covers the whole row. The width always follows
     * the span; a height of 0 or more is exact, anything else wraps the content.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int span = 1;
        /**
         * Set by obtainView each time a view is bound. Read when recycling, when placing the view
         * in its slot, when hit-testing taps, and by getPositionForView.
         */
        int position = INVALID_POSITION;
        int viewType;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            // A null source gives full width and wrapped height; other params types pass on only
            // width and height, and span is copied only from this class's own params.
            super(source == null ? MATCH_PARENT : source.width, source == null ? WRAP_CONTENT : source.height);
            if (source instanceof LayoutParams) {
                span = ((LayoutParams) source).span;
            }
        }
    }

    /** Where an item sits: content coordinates, 0 at the top of the first row's margin. */
    private static final class Slot {
        /**
         * Leftmost column covered; span is already clamped to the column count, and top is the
         * content y just below the preceding margin.
         */
        int column;
        int span;
        int top;
        int height;
    }

    private final AdapterObserver mObserver = new AdapterObserver();
    /**
     * Index equals adapter position, and the list only grows or shrinks at its end, so a slot for
     * position n means slots exist for 0 through n - 1.
     */
    private final ArrayList<Slot> mSlots = new ArrayList<>();
    /**
     * Views already bound and measured for a position but not attached, keyed by position.
     * fillViewport or computeNextSlot take them, and layoutChildren recycles the rest when it
     * finishes.
     */
    private final SparseArray<View> mFreshViews = new SparseArray<>();
    private final SparseArray<ArrayList<View>> mScrap = new SparseArray<>();
    private final OverScroller mScroller;
    private final FlingRunnable mFlingRunnable = new FlingRunnable();
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    private ListAdapter mAdapter;
    private int mItemCount;
    private int mColumnCount = DEFAULT_COLUMN_COUNT;
    private int mItemMargin;
    /**
     * A value of -1 never equals a computed width, so the next layoutChildren treats it as new
     * geometry and rebuilds every slot.
     */
    private int mColumnWidth = -1;
    /**
     * Bottom edge of each column in content coordinates, excluding the trailing margin;
     * truncateSlots keeps its length equal to mColumnCount.
     */
    private int[] mColumnBottoms = new int[DEFAULT_COLUMN_COUNT];
    /**
     * How far the content is scrolled: the content y that lines up with the top of the padded
     * viewport.
     */
    private int mContentOffset;
    private boolean mDataChanged;
    /**
     * Raised during layout and slot building so that child layout requests made meanwhile are
     * dropped instead of scheduling another layout.
     */
    private boolean mBlockLayoutRequests;
    private int mPendingSelection = INVALID_POSITION;
    private int mFirstVisible = INVALID_POSITION;
    private int mLastVisible = INVALID_POSITION;
    private OnScrollListener mOnScrollListener;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private VelocityTracker mVelocityTracker;
    private int mActivePointerId = INVALID_POINTER;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mIsBeingDragged;

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new OverScroller(context);
        setFocusableInTouchMode(true);
    }

    public void setColumnCount(int columnCount) {
        // Counts below 1 become 1; a real change clears the column width so the next layout
        // rebuilds every slot.
        int count = Math.max(1, columnCount);
        if (count != mColumnCount) {
            mColumnCount = count;
            mColumnWidth = -1;
            requestLayout();
        }
    }

    /**
     * Gap in pixels between items, and between the items and the grid's padding.
     */
    public void setItemMargin(int itemMargin) {
        int margin = Math.max(0, itemMargin);
        if (margin != mItemMargin) {
            mItemMargin = margin;
            mColumnWidth = -1;
            requestLayout();
        }
    }

    /**
     * Replaces the scroll listener; it hears the current position straight away.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
        // The new listener hears the current position at once, before any further scroll.
        notifyScroll();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Stops the old adapter's changes from reaching this grid.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        stopFling();
        // Old children and scrap belong to the old adapter, whose view types may mean something
        // else in the new one, so all of them are dropped.
        removeAllViewsInLayout();
        mScrap.clear();
        mFreshViews.clear();
        truncateSlots(0);
        mContentOffset = 0;
        mFirstVisible = INVALID_POSITION;
        mLastVisible = INVALID_POSITION;
        mAdapter = adapter;
        mItemCount = adapter != null ? adapter.getCount() : 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mDataChanged = true;
        updateEmptyView();
        requestLayout();
        invalidate();
    }

    @Override
    public int getCount() {
        return mItemCount;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at this position is at the top, as far as the content allows. Takes
     * effect on the next layout.
     */
    @Override
    public void setSelection(int position) {
        if (position < 0) {
            return;
        }
        // Only stored here; layoutChildren clamps it to the last item and applies it, so selecting
        // past the end shows the last item.
        mPendingSelection = position;
        stopFling();
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        // Returns 0 when nothing is visible, while getLastVisiblePosition returns INVALID_POSITION
        // in that case.
        return mFirstVisible == INVALID_POSITION ? 0 : mFirstVisible;
    }

    @Override
    public int getLastVisiblePosition() {
        return mLastVisible;
    }

    @Override
    public int getPositionForView(View view) {
        View child = view;
        ViewParent parent = child != null ? child.getParent() : null;
        // Climbs from any descendant to this grid's direct child, returning INVALID_POSITION if
        // the chain ends or leaves the View hierarchy first.
        while (parent != null && parent != this) {
            if (!(parent instanceof View)) {
                return INVALID_POSITION;
            }
            child = (View) parent;
            parent = child.getParent();
        }
        if (parent == this && child.getLayoutParams() instanceof LayoutParams) {
            return ((LayoutParams) child.getLayoutParams()).position;
        }
        return INVALID_POSITION;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new LayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Items do not affect the grid's own size; an AT_MOST spec gets its whole size, as
        // getDefaultSize does.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
    }

    @Override
    public void requestLayout() {
        // Requests made while blocked are dropped, not deferred.
        if (!mBlockLayoutRequests) {
            super.requestLayout();
        }
    }

    private void layoutChildren() {
        // Without an adapter or a width the columns cannot be sized, so no layout happens.
        if (mAdapter == null || getWidth() == 0) {
            return;
        }
        mBlockLayoutRequests = true;
        try {
            int columnWidth = computeColumnWidth();
            // Fires on the first layout, after a width, padding, margin or column-count change,
            // and whenever mColumnWidth was reset to -1.
            if (columnWidth != mColumnWidth || mColumnBottoms.length != mColumnCount) {
                // New geometry: every position is worked out again, keeping the first visible item
                // at the top.
                if (mFirstVisible > 0 && mPendingSelection == INVALID_POSITION) {
                    mPendingSelection = mFirstVisible;
                }
                mColumnWidth = columnWidth;
                recycleAllChildren();
                recycleFreshViews();
                truncateSlots(0);
            }
            if (mDataChanged) {
                mDataChanged = false;
                recycleAllChildren();
                recycleFreshViews();
                // Slots for positions that still exist are kept, so the scroll position survives:
                // 50 slots with a new count of 20 keep 20. fillViewport then catches any item that
                // now measures differently and moves what follows it.
                truncateSlots(Math.min(mSlots.size(), mItemCount));
                if (mItemCount == 0) {
                    mContentOffset = 0;
                }
            }
            if (mPendingSelection != INVALID_POSITION && mItemCount > 0) {
                // Example: a pending selection of 100 with 40 items becomes position 39.
                int position = Math.min(mPendingSelection, mItemCount - 1);
                mPendingSelection = INVALID_POSITION;
                int viewport = getViewportHeight();
                while (mSlots.size() <= position) {
                    // Slots up to the target are built with an empty window, so none of their
                    // views is kept; all are recycled.
                    computeNextSlot(Integer.MIN_VALUE, Integer.MIN_VALUE);
                }
                // The item's top margin lines up with the viewport top; position 0 gives offset 0.
                mContentOffset = Math.max(0, mSlots.get(position).top - mItemMargin);
                ensureSlots(mContentOffset + viewport);
            }
            for (int pass = 1; pass <= MAX_LAYOUT_PASSES; pass++) {
                // Passes 1 to 3 may reject the layout and retry; pass 4 always places the items.
                if (fillViewport(pass < MAX_LAYOUT_PASSES)) {
                    break;
                }
            }
            // Views bound during the passes but never attached go back to scrap.
            recycleFreshViews();
        } finally {
            mBlockLayoutRequests = false;
        }
        // The listener hears positions after every layout, including each one caused by scrolling.
        notifyScroll();
        invalidate();
    }

    /**
     * Attaches, measures and places the items in the viewport. Returns false when an item turned
     * out to have another height or span than its slot, after dropping the slots from there on, so
     * that the caller runs another pass; with relayoutAllowed false it places items as measured.
     */
    private boolean fillViewport(boolean relayoutAllowed) {
        int viewport = getViewportHeight();
        // Items whose slots were dropped keep their bound views for placing them again.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // A position at or past the slot count had its slot dropped by the previous pass; its
            // bound view is kept to be placed again.
            if (lp.position >= mSlots.size()) {
                removeViewInLayout(child);
                mFreshViews.put(lp.position, child);
            }
        }
        // Slots are extended before clamping because getMaxContentOffset is unbounded until every
        // slot exists.
        ensureSlots(mContentOffset + viewport);
        // Example: an offset of 5000 with a maximum of 410 becomes 410, for instance after items
        // were removed.
        mContentOffset = Math.max(0, Math.min(mContentOffset, getMaxContentOffset()));
        int windowTop = mContentOffset;
        int windowBottom = mContentOffset + viewport;

        SparseArray<View> attached = new SparseArray<>();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Every remaining child has a slot, because the loop above removed those whose slots
            // were dropped.
            if (isVisible(mSlots.get(lp.position), windowTop, windowBottom)) {
                attached.put(lp.position, child);
            } else {
                removeViewInLayout(child);
                addScrap(child, lp.viewType);
            }
        }

        int first = INVALID_POSITION;
        int last = INVALID_POSITION;
        // Scans every slot from position 0, so a pass takes time in proportion to how many items
        // have been placed so far.
        for (int position = 0; position < mSlots.size(); position++) {
            Slot slot = mSlots.get(position);
            if (!isVisible(slot, windowTop, windowBottom)) {
                continue;
            }
            View child = attached.get(position);
            boolean measure = false;
            // A child comes from those already attached, then from the fresh views, and only then
            // from the adapter; only a view new from the adapter must be measured here.
            if (child == null) {
                child = mFreshViews.get(position);
                if (child != null) {
                    mFreshViews.remove(position);
                } else {
                    child = obtainView(position);
                    measure = true;
                }
                // Uses addViewInLayout with preventRequestLayout true, so attaching causes no
                // extra layout request.
                addViewInLayout(child, -1, child.getLayoutParams(), true);
            } else if (child.isLayoutRequested()) {
                measure = true;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int span = clampSpan(lp.span);
            // A new span can change the item's column, so its own slot is dropped too;
            // computeNextSlot places it again using the kept view.
            if (span != slot.span && relayoutAllowed) {
                removeViewInLayout(child);
                mFreshViews.put(position, child);
                truncateSlots(position);
                return false;
            }
            // A span change on the last pass still re-measures the view to the slot's old span, so
            // the view's width matches where it is placed.
            if (measure || span != slot.span) {
                measureItem(child, slot.span);
            }
            // The slot keeps its column and top but takes the new height, and every later slot is
            // dropped because it stacked on the old height. Example: 200 measured as 260 moves
            // everything below by 60.
            if (child.getMeasuredHeight() != slot.height && relayoutAllowed) {
                slot.height = child.getMeasuredHeight();
                truncateSlots(position + 1);
                return false;
            }
            int left = getColumnLeft(slot.column);
            // Example: padding 0, slot top 1200 and offset 1000 put the child at y = 200 in the
            // grid.
            int top = getPaddingTop() + slot.top - mContentOffset;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            if (first == INVALID_POSITION) {
                first = position;
            }
            last = position;
        }
        // Slots are scanned in position order, so these are the lowest and highest visible
        // positions; both stay INVALID_POSITION if none shows.
        mFirstVisible = first;
        mLastVisible = last;
        return true;
    }

    /**
     * Works out slots until every column reaches the bottom of the window or the items run out.
     */
    private void ensureSlots(int windowBottom) {
        // Stops when the shortest column plus one margin reaches the window bottom. Example:
        // bottoms 700 and 950, margin 10, window bottom 720: 710 < 720, so one more slot is built.
        while (mSlots.size() < mItemCount && getShortestColumnBottom() + mItemMargin < windowBottom) {
            // Uses mContentOffset as the window top; scrollContentBy moves the offset temporarily
            // so views for the new window are kept.
            computeNextSlot(mContentOffset, windowBottom);
        }
    }

    /**
     * Places the next item where its span of columns ends highest, leftmost on a tie. Its view is
     * kept for attaching when the slot shows in the window, and recycled otherwise.
     */
    private void computeNextSlot(int windowTop, int windowBottom) {
        int position = mSlots.size();
        // A view bound in an earlier pass is reused so the adapter is not asked for this position
        // again.
        View view = mFreshViews.get(position);
        if (view != null) {
            mFreshViews.remove(position);
        } else {
            view = obtainView(position);
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        int span = clampSpan(lp.span);
        int column = 0;
        int spanBottom = Integer.MAX_VALUE;
        // Example with 3 columns at bottoms [300, 120, 200] and span 2: start 0 ends at 300 and
        // start 1 at 200, so the item goes in column 1 with top 200 plus the margin.
        for (int start = 0; start + span <= mColumnCount; start++) {
            int bottom = 0;
            for (int c = start; c < start + span; c++) {
                bottom = Math.max(bottom, mColumnBottoms[c]);
            }
            // Strict comparison keeps the leftmost start on a tie.
            if (bottom < spanBottom) {
                spanBottom = bottom;
                column = start;
            }
        }
        measureItem(view, span);
        Slot slot = new Slot();
        slot.column = column;
        slot.span = span;
        slot.top = spanBottom + mItemMargin;
        slot.height = view.getMeasuredHeight();
        mSlots.add(slot);
        for (int c = column; c < column + span; c++) {
            // Every spanned column gets the item's bottom, so space under the item in a column
            // that ended higher stays empty.
            mColumnBottoms[c] = slot.top + slot.height;
        }
        // A view whose slot falls outside the window is recycled at once rather than held.
        if (isVisible(slot, windowTop, windowBottom)) {
            mFreshViews.put(position, view);
        } else {
            addScrap(view, lp.viewType);
        }
    }

    /**
     * Keeps the first count slots and recomputes the column ends from them.
     */
    private void truncateSlots(int count) {
        while (mSlots.size() > count) {
            mSlots.remove(mSlots.size() - 1);
        }
        if (mColumnBottoms.length != mColumnCount) {
            mColumnBottoms = new int[mColumnCount];
        }
        Arrays.fill(mColumnBottoms, 0);
        for (Slot slot : mSlots) {
            // Bounded by mColumnCount so a slot wider than the current columns cannot index past
            // the array.
            for (int c = slot.column; c < slot.column + slot.span && c < mColumnCount; c++) {
                mColumnBottoms[c] = slot.top + slot.height;
            }
        }
    }

    private View obtainView(int position) {
        int viewType = mAdapter.getItemViewType(position);
        View scrap = takeScrap(viewType);
        View view = mAdapter.getView(position, scrap, this);
        // The adapter built a new view instead of reusing the scrap view, so the unused view goes
        // back to scrap.
        if (scrap != null && view != scrap) {
            addScrap(scrap, viewType);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        LayoutParams lp;
        if (params instanceof LayoutParams) {
            lp = (LayoutParams) params;
        } else {
            // Params of another type become this class's params with span 1; a view with no params
            // gets full width and wrapped height.
            lp = params == null ? generateDefaultLayoutParams() : new LayoutParams(params);
            view.setLayoutParams(lp);
        }
        // Set on every bind because a recycled view arrives with the position and type of its last
        // item.
        lp.position = position;
        lp.viewType = viewType;
        return view;
    }

    private void measureItem(View view, int span) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        int widthSpec = MeasureSpec.makeMeasureSpec(getSpanWidth(span), MeasureSpec.EXACTLY);
        // A height of 0 or more is exact; MATCH_PARENT and WRAP_CONTENT, both negative, let the
        // item take its natural height.
        int heightSpec = lp.height >= 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    private boolean isVisible(Slot slot, int windowTop, int windowBottom) {
        // A zero-height slot counts as 1 px tall, so it is still seen as inside the window at its
        // top and gets attached and positioned.
        return slot.top < windowBottom && slot.top + Math.max(1, slot.height) > windowTop;
    }

    private int clampSpan(int span) {
        // Example with 3 columns: span 0, -1 or 5 becomes 3, while 2 stays 2.
        return span <= 0 || span > mColumnCount ? mColumnCount : span;
    }

    private int computeColumnWidth() {
        // Example: width 1080, no padding, margin 10, 2 columns: (1080 - 30) / 2 = 525; any
        // remainder from the division stays unused at the right.
        int available = getWidth() - getPaddingLeft() - getPaddingRight() - mItemMargin * (mColumnCount + 1);
        return Math.max(0, available / mColumnCount);
    }

    private int getColumnLeft(int column) {
        // Example with the widths above: column 1 starts at 0 + 10 + 1 * (525 + 10) = 545.
        return getPaddingLeft() + mItemMargin + column * (mColumnWidth + mItemMargin);
    }

    private int getSpanWidth(int span) {
        // Spanning items also cover the margins between their columns: span 2 is 2 * 525 + 10 =
        // 1060.
        return span * mColumnWidth + (span - 1) * mItemMargin;
    }

    private int getViewportHeight() {
        return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    private int getShortestColumnBottom() {
        int shortest = Integer.MAX_VALUE;
        for (int bottom : mColumnBottoms) {
            shortest = Math.min(shortest, bottom);
        }
        // An empty array would leave Integer.MAX_VALUE, so 0 is returned instead.
        return shortest == Integer.MAX_VALUE ? 0 : shortest;
    }

    /**
     * The furthest the content may scroll; unbounded while items remain to be placed.
     */
    private int getMaxContentOffset() {
        // While items remain unplaced the content end is unknown, so the offset is left unbounded.
        if (mSlots.size() < mItemCount) {
            return Integer.MAX_VALUE;
        }
        int contentBottom = 0;
        for (int bottom : mColumnBottoms) {
            contentBottom = Math.max(contentBottom, bottom);
        }
        // One margin is added below the last item, matching the margin above the first.
        if (mItemCount > 0) {
            contentBottom += mItemMargin;
        }
        // Example: columns ending at 900 and 1200, margin 10, viewport 800: 1210 - 800 = 410, and
        // content shorter than the viewport gives 0.
        return Math.max(0, contentBottom - getViewportHeight());
    }

    private void recycleAllChildren() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            removeViewInLayout(child);
            addScrap(child, ((LayoutParams) child.getLayoutParams()).viewType);
        }
    }

    private void recycleFreshViews() {
        for (int i = 0; i < mFreshViews.size(); i++) {
            View view = mFreshViews.valueAt(i);
            addScrap(view, ((LayoutParams) view.getLayoutParams()).viewType);
        }
        mFreshViews.clear();
    }

    private void addScrap(View view, int viewType) {
        // A negative view type, such as the adapter's ignore type, is never kept for reuse.
        if (viewType < 0) {
            return;
        }
        ArrayList<View> views = mScrap.get(viewType);
        if (views == null) {
            views = new ArrayList<>();
            mScrap.put(viewType, views);
        }
        // Also skips a view already stored, so the same view cannot be handed out twice.
        if (views.size() < MAX_SCRAP_PER_TYPE && !views.contains(view)) {
            views.add(view);
        }
    }

    private View takeScrap(int viewType) {
        ArrayList<View> views = mScrap.get(viewType);
        if (views == null || views.isEmpty()) {
            return null;
        }
        return views.remove(views.size() - 1);
    }

    /**
     * Scrolls the content by dy pixels, down for positive values, within its bounds. Returns the
     * distance actually scrolled.
     */
    protected int scrollContentBy(int dy) {
        if (mAdapter == null || getWidth() == 0 || dy == 0) {
            return 0;
        }
        // Builds geometry first when the columns are not set up yet, so the scroll works on slots
        // that fit the current columns.
        if (mColumnWidth < 0 || mColumnBottoms.length != mColumnCount) {
            layoutChildren();
        }
        int oldOffset = mContentOffset;
        // Scrolling up stops at offset 0.
        int target = Math.max(0, mContentOffset + dy);
        if (dy > 0) {
            mBlockLayoutRequests = true;
            try {
                int previous = mContentOffset;
                // Moving the offset temporarily makes computeNextSlot treat the target window as
                // visible, so views built for it are kept fresh and are not recycled.
                mContentOffset = target;
                ensureSlots(target + getViewportHeight());
                mContentOffset = previous;
            } finally {
                mBlockLayoutRequests = false;
            }
            // Example: from offset 300, dy = 300 aims at 600 but a maximum of 410 limits it, so
            // 110 is returned.
            target = Math.min(target, getMaxContentOffset());
        }
        mContentOffset = target;
        if (mContentOffset != oldOffset) {
            layoutChildren();
        }
        // A return smaller than dy tells the caller the top or end was reached.
        return mContentOffset - oldOffset;
    }

    private void reportScrollState(int state) {
        // Only real changes reach the listener, so repeated idle reports are not passed on.
        if (state != mScrollState) {
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    private void notifyScroll() {
        if (mOnScrollListener == null) {
            return;
        }
        if (mFirstVisible == INVALID_POSITION) {
            mOnScrollListener.onScroll(this, 0, 0, mItemCount);
        } else {
            // Example: first 4 and last 9 give a visible count of 6, even if some positions in
            // between are off screen in their columns.
            mOnScrollListener.onScroll(this, mFirstVisible, mLastVisible - mFirstVisible + 1, mItemCount);
        }
    }

    private void fling(int velocityY) {
        // Starts from the current offset with a very large upper bound; scrollContentBy finds the
        // real end and FlingRunnable then stops.
        mScroller.fling(0, mContentOffset, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE / 2);
        reportScrollState(OnScrollListener.SCROLL_STATE_FLING);
        removeCallbacks(mFlingRunnable);
        // Removing first keeps at most one runnable queued; it then reposts itself once per
        // animation frame.
        postOnAnimation(mFlingRunnable);
    }

    private void stopFling() {
        removeCallbacks(mFlingRunnable);
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // Only a fling state is turned to idle here; a touch-scroll state is left for the touch
        // handling to end.
        if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
            reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    private class FlingRunnable implements Runnable {
        @Override
        public void run() {
            if (!mScroller.computeScrollOffset()) {
                reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                return;
            }
            // Scrolls by the distance between the scroller's position and the offset actually
            // reached, so clamping cannot make them drift apart.
            int delta = mScroller.getCurrY() - mContentOffset;
            int scrolled = scrollContentBy(delta);
            if (scrolled != delta || mScroller.isFinished()) {
                // Reached the top or the end of the content.
                mScroller.abortAnimation();
                reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                return;
            }
            postOnAnimation(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the fling so the runnable does not keep running after detach.
        stopFling();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Once dragging, moves are taken straight away without tracking; onTouchEvent records
        // their velocity instead.
        if (action == MotionEvent.ACTION_MOVE && mIsBeingDragged) {
            return true;
        }
        trackVelocity(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
            default:
                break;
        }
        // Returns true from the moment a drag begins, which takes the rest of the gesture from the
        // child that had it.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled grid still consumes touches if it is clickable or long-clickable, but
            // does nothing with them.
            return isClickable() || isLongClickable();
        }
        trackVelocity(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!mIsBeingDragged) {
                    checkDragStart(event);
                }
                int index = event.findPointerIndex(mActivePointerId);
                if (mIsBeingDragged && index >= 0) {
                    float y = event.getY(index);
                    // Moves by whole pixels and keeps the fraction: mLastY 100.0 and y 97.6 scroll
                    // by 2 and leave mLastY at 98.0.
                    int delta = (int) (mLastY - y);
                    if (delta != 0) {
                        mLastY -= delta;
                        scrollContentBy(delta);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = event.getActionIndex();
                // A new finger becomes the active pointer, and mLastY is reset so the content does
                // not jump.
                mActivePointerId = event.getPointerId(index);
                mLastY = event.getY(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    // Velocity is in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity(mActivePointerId);
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // An upward fling has negative y velocity, and the sign is flipped so the
                        // content offset grows.
                        fling(-velocity);
                    } else {
                        reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                } else if (Math.abs(event.getX() - mDownX) <= mTouchSlop
                        && Math.abs(event.getY() - mDownY) <= mTouchSlop) {
                    performTap(event.getX(), event.getY());
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                }
                endTouch();
                break;
            default:
                break;
        }
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        // The first pointer becomes the active one.
        mActivePointerId = event.getPointerId(0);
        mDownX = event.getX();
        mDownY = event.getY();
        mLastY = mDownY;
        mIsBeingDragged = false;
        // A touch during a fling skips the slop check and counts as a drag straight away.
        if (!mScroller.isFinished()) {
            // A touch during a fling stops it and carries on as a drag.
            removeCallbacks(mFlingRunnable);
            mScroller.abortAnimation();
            startDragging();
        }
    }

    private void checkDragStart(MotionEvent event) {
        int index = event.findPointerIndex(mActivePointerId);
        if (index < 0) {
            return;
        }
        float dy = event.getY(index) - mDownY;
        float dx = event.getX(index) - mDownX;
        // The drag must pass the slop and be more vertical than horizontal, so horizontal swipes
        // stay with the children or the parent.
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
            // Starts scrolling from the current point, so the slop distance is not applied as a
            // jump.
            mLastY = event.getY(index);
            startDragging();
        }
    }

    private void startDragging() {
        mIsBeingDragged = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    private void onSecondaryPointerUp(MotionEvent event) {
        int index = event.getActionIndex();
        if (event.getPointerId(index) == mActivePointerId) {
            // When the active finger lifts, the pointer at index 0 takes over, or index 1 if the
            // lifted finger was at index 0.
            int newIndex = index == 0 ? 1 : 0;
            mActivePointerId = event.getPointerId(newIndex);
            mLastY = event.getY(newIndex);
            if (mVelocityTracker != null) {
                // Clearing stops the lifted finger's motion from skewing the fling velocity.
                mVelocityTracker.clear();
            }
        }
    }

    private void endTouch() {
        mIsBeingDragged = false;
        mActivePointerId = INVALID_POINTER;
        if (mVelocityTracker != null) {
            // The tracker is released after each gesture and obtained again at the next event.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * A tap that no item handled itself goes to the item click listener.
     */
    private void performTap(float x, float y) {
        if (getOnItemClickListener() == null || mAdapter == null) {
            return;
        }
        // Children are checked from last attached to first, and the first child under the point
        // ends the search even if its position is out of range.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                int position = ((LayoutParams) child.getLayoutParams()).position;
                if (position >= 0 && position < mItemCount) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    performItemClick(child, position, mAdapter.getItemId(position));
                }
                return;
            }
        }
    }

    /**
     * Shows the empty view set through setEmptyView, and hides the grid, while the adapter is empty,
     * and the reverse once it has items.
     */
    private void updateEmptyView() {
        View emptyView = getEmptyView();
        if (emptyView != null) {
            super.setEmptyView(emptyView);
        }
    }

    private class AdapterObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // A data change keeps the slots and the scroll offset; layoutChildren then trims the
            // slots to the new item count.
            mItemCount = mAdapter != null ? mAdapter.getCount() : 0;
            mDataChanged = true;
            updateEmptyView();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mItemCount = mAdapter != null ? mAdapter.getCount() : 0;
            mDataChanged = true;
            // An invalidated adapter drops every slot and returns the grid to the top.
            truncateSlots(0);
            mContentOffset = 0;
            updateEmptyView();
            requestLayout();
        }
    }
}
