/*
 * Draws a two-thumb range bar and turns touches into a selected range. Each thumb is held as a
 * fraction from 0 to 1 of the track. normalizedToScreen and screenToNormalized map those fractions
 * to and from pixels through the track start and width, and normalizedToValue maps them onto the
 * absolute range. onSizeChanged applies the starting insets once the view has a width.
 * onTouchEvent picks a thumb with findThumb, moves it with moveThumb while dragging, and on
 * release calls the listener with values converted through NumberType.
 */
package com.lorretia.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.TextView;

import com.lorretia.activity.R;

import java.math.BigDecimal;

/**
 * Horizontal bar with two thumbs that select a range between an absolute minimum and maximum,
 * such as a price range. The thumbs cannot cross. While a thumb is dragged the given "changed"
 * text view shows the range under the thumbs; when it is released the listener gets the new range.
 *
 * @param <T> the number type of the values, for example Integer; results come back as that type
 *            (Integer and Long values are rounded to whole numbers)
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * The pressed radius reserves room at both ends of the track and sets the measured height, so
     * a pressed thumb at either end still fits inside the padding.
     */
    private static final int THUMB_RADIUS_DP = 11;
    private static final int THUMB_PRESSED_RADIUS_DP = 14;
    private static final int TRACK_HEIGHT_DP = 3;
    private static final int VERTICAL_PADDING_DP = 8;
    private static final int TRACK_COLOR = 0xFFBDBDBD;
    private static final int THUMB_BORDER_COLOR = 0x33000000;

    private final T mAbsoluteMinValue;
    private final T mAbsoluteMaxValue;
    /**
     * Kept ordered even if the arguments are swapped: a minimum of 500 and a maximum of 100 give
     * mAbsoluteMin 100 and mAbsoluteMax 500.
     */
    private final double mAbsoluteMin;
    private final double mAbsoluteMax;
    /**
     * Chosen from the minimum value alone; every result is converted to this type, whatever the
     * maximum's type is.
     */
    private final NumberType mNumberType;
    private final TextView mChangedValueView;
    /**
     * Converted to pixels once, with negative insets treated as 0. At density 2.0 an inset of 10
     * dp becomes 20 px.
     */
    private final int mMinThumbInsetPx;
    private final int mMaxThumbInsetPx;
    private final float mDensity;
    private final int mTouchSlop;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mAccentColor;

    /** Thumb positions from 0 (absolute minimum) to 1 (absolute maximum). */
    private double mNormalizedMin = 0D;
    private double mNormalizedMax = 1D;
    /**
     * Ensures the insets are applied only on the first usable size, so a later size change does
     * not move thumbs the user has already set.
     */
    private boolean mInsetsApplied;
    /**
     * Null whenever no touch sequence is holding a thumb; onDraw enlarges the thumb named here.
     */
    private Thumb mPressedThumb;
    private float mDownX;
    /**
     * Becomes true only after the finger has moved past the touch slop, so small jitter on a press
     * does not move a thumb.
     */
    private boolean mIsDragging;
    private OnRangeSeekBarChangeListener<T> mListener;

    private enum Thumb {
        MIN, MAX
    }

    /**
     * Told of the selected range each time the user releases a thumb.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * @param absoluteMinValue lowest value of the bar
     * @param absoluteMaxValue highest value of the bar
     * @param minThumbInsetDp  how far, in dp, the minimum thumb starts in from the left end; 0 puts
     *                         it on the absolute minimum. Used to show that a range is already
     *                         narrowed at that end.
     * @param maxThumbInsetDp  the same for the maximum thumb from the right end
     * @param context          the context
     * @param changedValueView shows the range while a thumb is dragged; may be null
     */
    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, int minThumbInsetDp, int maxThumbInsetDp,
                        Context context, TextView changedValueView) {
        super(context);
        mAbsoluteMinValue = absoluteMinValue;
        mAbsoluteMaxValue = absoluteMaxValue;
        double first = absoluteMinValue.doubleValue();
        double second = absoluteMaxValue.doubleValue();
        mAbsoluteMin = Math.min(first, second);
        mAbsoluteMax = Math.max(first, second);
        // Throws IllegalArgumentException for number classes NumberType does not list, for example
        // AtomicInteger, so the bar cannot be built with one.
        mNumberType = NumberType.fromNumber(absoluteMinValue);
        mChangedValueView = changedValueView;
        mDensity = context.getResources().getDisplayMetrics().density;
        // Example: at density 2.0, an inset of 10 dp gives 20 px, and -5 dp gives 0.
        mMinThumbInsetPx = Math.round(Math.max(0, minThumbInsetDp) * mDensity);
        mMaxThumbInsetPx = Math.round(Math.max(0, maxThumbInsetDp) * mDensity);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mAccentColor = context.getResources().getColor(R.color.hs18_red);
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    public T getSelectedMinValue() {
        return normalizedToValue(mNormalizedMin);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(mNormalizedMax);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint the bar asks for 200 dp; otherwise it takes the full spec size,
        // including the whole AT_MOST size.
        int defaultWidth = dp(200);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? defaultWidth : MeasureSpec.getSize(widthMeasureSpec);
        // Example at density 2.0: (14 * 2 + 8 * 2) dp = 44 dp = 88 px, plus the top and bottom
        // padding; an exact spec replaces this, and an AT_MOST spec can only shrink it.
        int height = dp(THUMB_PRESSED_RADIUS_DP * 2 + VERTICAL_PADDING_DP * 2)
                + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The track width is 0 until the view has been laid out wider than its padding and two
        // thumb radii; waiting for a positive width avoids dividing by zero.
        if (!mInsetsApplied && getTrackWidth() > 0) {
            // Each inset is kept under a third of the track so the thumbs never start crossed.
            float maxInset = getTrackWidth() / 3F;
            // Example: with a 600 px track, a 20 px inset gives 20 / 600 ≈ 0.033, while a 300 px
            // inset is capped at 200 px and gives 0.333.
            mNormalizedMin = Math.min(mMinThumbInsetPx, maxInset) / getTrackWidth();
            mNormalizedMax = 1D - Math.min(mMaxThumbInsetPx, maxInset) / getTrackWidth();
            mInsetsApplied = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Vertical centre of the content area between the paddings; the track and both thumbs are
        // drawn on this line.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2F;
        float halfTrack = dp(TRACK_HEIGHT_DP) / 2F;
        float left = getTrackStart();
        float right = left + getTrackWidth();

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(TRACK_COLOR);
        mRect.set(left, centerY - halfTrack, right, centerY + halfTrack);
        canvas.drawRoundRect(mRect, halfTrack, halfTrack, mPaint);

        // The accent segment runs between the two thumbs over the grey full-length track drawn
        // just before it.
        float minX = normalizedToScreen(mNormalizedMin);
        float maxX = normalizedToScreen(mNormalizedMax);
        mPaint.setColor(mAccentColor);
        mRect.set(minX, centerY - halfTrack, maxX, centerY + halfTrack);
        canvas.drawRect(mRect, mPaint);

        // The MAX thumb is drawn second, so it lies on top when the thumbs are stacked.
        drawThumb(canvas, minX, centerY, mPressedThumb == Thumb.MIN);
        drawThumb(canvas, maxX, centerY, mPressedThumb == Thumb.MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        // Each thumb is three circles: a faint border, a white disc 1 dp smaller, and an accent
        // dot at 1/2.5 of the radius.
        float radius = dp(pressed ? THUMB_PRESSED_RADIUS_DP : THUMB_RADIUS_DP);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(THUMB_BORDER_COLOR);
        canvas.drawCircle(x, y, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius - dp(1), mPaint);
        mPaint.setColor(mAccentColor);
        canvas.drawCircle(x, y, radius / 2.5F, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes nothing, so touches fall through to the views behind it.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mPressedThumb = findThumb(mDownX);
                // A press away from both thumbs gets the default View handling, and the MOVE and
                // UP that follow are passed through as well.
                if (mPressedThumb == null) {
                    return super.onTouchEvent(event);
                }
                // Marks the press so onDraw shows the enlarged thumb before any movement.
                setPressed(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb == null) {
                    break;
                }
                // Only horizontal distance counts toward the slop; once dragging starts, every
                // later move updates the thumb.
                if (!mIsDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    if (mNormalizedMin == mNormalizedMax) {
                        // Stacked thumbs: the drag direction decides which one moves.
                        mPressedThumb = event.getX() < mDownX ? Thumb.MIN : Thumb.MAX;
                    }
                    // Besides setting the drag flag, this stops the parent from intercepting, so a
                    // scrolling container does not take over the gesture.
                    startDragging();
                }
                if (mIsDragging) {
                    moveThumb(event.getX());
                    // The range text view is refreshed only during a drag; the listener is not
                    // called until release.
                    showChangedValues();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPressedThumb == null) {
                    break;
                }
                // The thumb follows the finger to where it lifts; a tap moves it to the tapped point.
                moveThumb(event.getX());
                // Release always notifies the listener, even when the values did not change.
                finishDragging(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mPressedThumb == null) {
                    break;
                }
                // A cancelled touch leaves the thumb where the last move put it and notifies the
                // listener only if a drag had begun.
                finishDragging(mIsDragging);
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void startDragging() {
        mIsDragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void finishDragging(boolean notify) {
        // Clears all drag state before the listener runs, so the listener sees the bar in its
        // released state.
        mIsDragging = false;
        mPressedThumb = null;
        setPressed(false);
        invalidate();
        if (notify && mListener != null) {
            mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private void moveThumb(float x) {
        double normalized = screenToNormalized(x);
        if (mPressedThumb == Thumb.MIN) {
            // Each thumb is clamped against the other one, so the thumbs can meet but never cross:
            // a MIN thumb dragged past a MAX thumb at 0.6 stops at 0.6.
            mNormalizedMin = Math.min(normalized, mNormalizedMax);
        } else if (mPressedThumb == Thumb.MAX) {
            mNormalizedMax = Math.max(normalized, mNormalizedMin);
        }
        invalidate();
    }

    private void showChangedValues() {
        if (mChangedValueView == null) {
            return;
        }
        // Fills the range_seek_bar_selected_range string with the two values turned to text with
        // String.valueOf, so an Integer bar shows values such as 100 and 500.
        mChangedValueView.setText(getContext().getString(R.string.range_seek_bar_selected_range,
                String.valueOf(getSelectedMinValue()), String.valueOf(getSelectedMaxValue())));
        mChangedValueView.setVisibility(VISIBLE);
    }

    /**
     * The thumb within touch reach of x, the nearer one if both are. For stacked thumbs this is
     * only a first guess that the drag direction settles.
     */
    private Thumb findThumb(float x) {
        // Example at density 2.0: a pressed radius of 28 px gives a reach of 42 px on either side
        // of a thumb centre.
        float reach = dp(THUMB_PRESSED_RADIUS_DP) * 1.5F;
        float minX = normalizedToScreen(mNormalizedMin);
        float maxX = normalizedToScreen(mNormalizedMax);
        float minDistance = Math.abs(x - minX);
        float maxDistance = Math.abs(x - maxX);
        boolean nearMin = minDistance <= reach;
        boolean nearMax = maxDistance <= reach;
        if (nearMin && nearMax) {
            // Equal distances mean the thumbs are stacked. A press left of them picks MIN and any
            // other press picks MAX, and the drag direction in onTouchEvent can still change this
            // choice.
            if (minDistance == maxDistance) {
                return x < minX ? Thumb.MIN : Thumb.MAX;
            }
            return minDistance < maxDistance ? Thumb.MIN : Thumb.MAX;
        }
        if (nearMin) {
            return Thumb.MIN;
        }
        // Returns null when both thumbs are out of reach, so the touch is not taken.
        return nearMax ? Thumb.MAX : null;
    }

    private float getTrackStart() {
        // The track is inset by one pressed radius at each end, so a thumb centred at 0 or 1 stays
        // inside the padding.
        return getPaddingLeft() + dp(THUMB_PRESSED_RADIUS_DP);
    }

    private float getTrackWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * dp(THUMB_PRESSED_RADIUS_DP));
    }

    private float normalizedToScreen(double normalized) {
        return (float) (getTrackStart() + normalized * getTrackWidth());
    }

    private double screenToNormalized(float x) {
        float width = getTrackWidth();
        // Before layout the track has no width; any touch then maps to 0 instead of dividing by
        // zero.
        if (width <= 0) {
            return 0D;
        }
        // Example: track start 28 and width 600 put x = 328 at 0.5; touches before the start or
        // past the end clamp to 0 or 1.
        double normalized = (x - getTrackStart()) / width;
        return Math.max(0D, Math.min(1D, normalized));
    }

    private T normalizedToValue(double normalized) {
        // Example: absolute range 100 to 500 and normalized 0.25 give 100 + 0.25 * 400 = 200,
        // which is then converted to the bar's number type.
        double value = mAbsoluteMin + normalized * (mAbsoluteMax - mAbsoluteMin);
        return mNumberType.toNumber(Math.max(mAbsoluteMin, Math.min(mAbsoluteMax, value)));
    }

    private int dp(int value) {
        // Rounds to the nearest pixel, for example 11 dp at density 1.5 is 16.5, which becomes 17
        // px.
        return Math.round(value * mDensity);
    }

    /**
     * The number types the bar can hand back.
     */
    private enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        /**
         * Checks the common wrapper classes and BigDecimal in turn; any other Number subclass
         * throws.
         */
        static <E extends Number> NumberType fromNumber(E value) {
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '" + value.getClass().getName()
                    + "' is not supported");
        }

        @SuppressWarnings("unchecked")
        <E extends Number> E toNumber(double value) {
            switch (this) {
                case LONG:
                    // The whole-number types go through Math.round, so 2.5 becomes 3 and 2.4
                    // becomes 2, while Double and Float keep the fraction.
                    return (E) Long.valueOf(Math.round(value));
                case DOUBLE:
                    return (E) Double.valueOf(value);
                case INTEGER:
                    return (E) Integer.valueOf((int) Math.round(value));
                case FLOAT:
                    return (E) Float.valueOf((float) value);
                case SHORT:
                    return (E) Short.valueOf((short) Math.round(value));
                case BYTE:
                    return (E) Byte.valueOf((byte) Math.round(value));
                case BIG_DECIMAL:
                    return (E) BigDecimal.valueOf(value);
                default:
                    throw new IllegalStateException("Unknown number type " + this);
            }
        }
    }
}
