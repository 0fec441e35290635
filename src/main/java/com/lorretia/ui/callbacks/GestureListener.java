package com.lorretia.ui.callbacks;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Recognises a sideways fling, the swipe that removes a row from a list. Only such a fling is
 * reported as handled: a touch down, tap, scroll or vertical fling returns false, so the
 * GestureDetector's onTouchEvent is true exactly for a swipe and the list keeps its normal touch
 * handling otherwise.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    /** Minimum horizontal travel of a swipe, in dp. */
    private static final int SWIPE_MIN_DISTANCE_DP = 80;
    /** A swipe may drift at most this far vertically, in dp. */
    private static final int SWIPE_MAX_OFF_PATH_DP = 160;
    /** Minimum horizontal speed of a swipe, in dp per second. */
    private static final int SWIPE_THRESHOLD_VELOCITY_DP = 130;

    private final float mMinDistance;
    private final float mMaxOffPath;
    private final float mThresholdVelocity;

    public GestureListener() {
        float density = Resources.getSystem().getDisplayMetrics().density;
        mMinDistance = SWIPE_MIN_DISTANCE_DP * density;
        mMaxOffPath = SWIPE_MAX_OFF_PATH_DP * density;
        mThresholdVelocity = SWIPE_THRESHOLD_VELOCITY_DP * density;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        if (start == null || end == null) {
            return false;
        }
        float deltaX = end.getX() - start.getX();
        float deltaY = end.getY() - start.getY();
        if (Math.abs(deltaY) > mMaxOffPath || Math.abs(deltaY) > Math.abs(deltaX)) {
            return false;
        }
        return Math.abs(deltaX) > mMinDistance
                && Math.abs(velocityX) > mThresholdVelocity;
    }
}
