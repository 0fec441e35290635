/*
 * Turns touches into changes of one Matrix that maps the drawable into the view's content area.
 * fitImage sets a fitted, centred scale at zoom 1 whenever the image or size changes. The scale
 * detector feeds zoomBy and the gesture detector feeds panBy and double taps. After each change
 * keepImageInView computes the image rectangle through updateImageRect and shifts it back.
 * canScrollHorizontally, canScrollVertically and canPanWith read that same rectangle to decide
 * whether the parent may take a drag.
 */
package com.lorretia.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image that the user can zoom with two fingers or a double tap, and pan with one finger
 * while zoomed. The image starts fitted and centred in the view; it never shrinks below that nor
 * zooms past MAX_ZOOM, and it is kept from leaving gaps at an edge it covers. Inside a ViewPager the
 * pager only takes a horizontal drag once the image is panned to that edge.
 */
public class TouchImageView extends NetworkImageView {

    /**
     * Zoom is a factor on top of the fitted scale: 1 is the fitted image, and 4 is four times that
     * size.
     */
    private static final float MIN_ZOOM = 1F;
    private static final float MAX_ZOOM = 4F;
    private static final float DOUBLE_TAP_ZOOM = 2.5F;

    /**
     * Holds the whole transform, fitted scale times zoom plus translation, and is passed to
     * setImageMatrix after every change.
     */
    private final Matrix mMatrix = new Matrix();
    private final RectF mImageRect = new RectF();
    private float mZoom = MIN_ZOOM;
    /**
     * Last X of any event, used by canPanWith to tell which way a single finger is moving.
     */
    private float mLastTouchX;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Calls the superclass directly because this class's own setScaleType override forces
        // MATRIX anyway; the MATRIX scale type makes setImageMatrix take effect.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new PanAndTapListener());
        setClickable(true);
    }

    /**
     * The view always scales through its own matrix; other scale types are ignored.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new image starts fitted at zoom 1, dropping any zoom and pan from the previous
        // image.
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A new size refits the image, so any zoom is lost, for example on rotation.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detectors exist only after init runs; until then, and while there is no image, the
        // default ImageView handling applies.
        if (mScaleDetector == null || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The scale detector sees each event first, so PanAndTapListener.onScroll can check
        // isInProgress and not pan during a pinch.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // At zoom 1 the parent is never stopped from intercepting, so a ViewPager swipes freely;
        // while zoomed, the parent is blocked only while the image can still move in the drag's
        // direction.
        if (mZoom > MIN_ZOOM && event.getActionMasked() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // While zoomed, a drag pans the image until it reaches an edge.
            getParent().requestDisallowInterceptTouchEvent(canPanWith(event));
        }
        mLastTouchX = event.getX();
        // Every event is consumed, even at zoom 1, so the gesture detector sees complete sequences
        // for taps and double taps.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // At zoom 1 the fitted image never scrolls; the 0.5 px margins absorb float rounding, so
        // an edge at -0.3 counts as reached.
        if (mZoom <= MIN_ZOOM || !updateImageRect()) {
            return false;
        }
        if (direction < 0) {
            return mImageRect.left < -0.5F;
        }
        return mImageRect.right > getContentWidth() + 0.5F;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (mZoom <= MIN_ZOOM || !updateImageRect()) {
            return false;
        }
        if (direction < 0) {
            return mImageRect.top < -0.5F;
        }
        return mImageRect.bottom > getContentHeight() + 0.5F;
    }

    private boolean canPanWith(MotionEvent event) {
        // With two or more fingers the gesture is a pinch, which the parent must not take.
        if (event.getPointerCount() > 1) {
            return true;
        }
        float dx = event.getX() - mLastTouchX;
        // A finger moving right (dx > 0) brings in the image's left part, which needs content past
        // the left edge.
        if (dx > 0F) {
            return canScrollHorizontally(-1);
        }
        if (dx < 0F) {
            return canScrollHorizontally(1);
        }
        // With no horizontal movement the parent is held off if the image can pan either way.
        return canScrollHorizontally(-1) || canScrollHorizontally(1);
    }

    /**
     * Scales the image to fit the view and centres it, at zoom 1.
     */
    private void fitImage() {
        if (mMatrix == null) {
            // Called from the ImageView constructor, before this class has set its fields.
            return;
        }
        Drawable drawable = getDrawable();
        int viewWidth = getContentWidth();
        int viewHeight = getContentHeight();
        // Fitting always resets the zoom, including on the early-return path for a missing image
        // or size.
        mZoom = MIN_ZOOM;
        mMatrix.reset();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // With no image or no size, the identity matrix is set so no earlier transform stays
            // in place.
            setImageMatrix(mMatrix);
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        // Example: a 1080×1920 view and a 2000×1000 image give min(0.54, 1.92) = 0.54, so the
        // image is drawn 1080×540 and moved down (1920 - 540) / 2 = 690.
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((viewWidth - imageWidth * scale) / 2F, (viewHeight - imageHeight * scale) / 2F);
        setImageMatrix(mMatrix);
    }

    /**
     * Multiplies the zoom by factor around the focus point, within MIN_ZOOM and MAX_ZOOM.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        // Example: zoom 3.5 and factor 1.5 give 5.25, clamped to 4, so the matrix scales by only 4
        // / 3.5 ≈ 1.143.
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mZoom * factor));
        float appliedFactor = newZoom / mZoom;
        // Already at a bound and pushed further: nothing changes.
        if (appliedFactor == 1F) {
            return;
        }
        mZoom = newZoom;
        // Returning to zoom 1 refits from scratch rather than scaling down, which recentres the
        // image and drops rounding drift in the matrix.
        if (mZoom == MIN_ZOOM) {
            fitImage();
            return;
        }
        // Scaling about the focus point keeps the image point under the fingers in place.
        mMatrix.postScale(appliedFactor, appliedFactor, focusX, focusY);
        keepImageInView();
        setImageMatrix(mMatrix);
    }

    private void panBy(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
        keepImageInView();
        setImageMatrix(mMatrix);
    }

    /**
     * Centres the image on an axis it does not fill, and otherwise stops it from uncovering
     * either edge.
     */
    private void keepImageInView() {
        if (!updateImageRect()) {
            return;
        }
        float viewWidth = getContentWidth();
        float viewHeight = getContentHeight();
        float dx = correction(mImageRect.left, mImageRect.right, viewWidth);
        float dy = correction(mImageRect.top, mImageRect.bottom, viewHeight);
        if (dx != 0F || dy != 0F) {
            mMatrix.postTranslate(dx, dy);
        }
    }

    /**
     * Example in a 1080 px view: an 800 px wide image starting at 100 moves by (280 / 2) - 100 =
     * 40 to be centred; a 1300 px image spanning -400 to 900 moves by 180 to close the gap at the
     * right.
     */
    private static float correction(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2F - start;
        }
        if (start > 0F) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0F;
    }

    /**
     * Fills mImageRect with the image bounds in view content coordinates; false without an image.
     */
    private boolean updateImageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return false;
        }
        // Maps the intrinsic bounds through the matrix into content coordinates, which are
        // relative to the padding like the focus points given to zoomBy.
        mImageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(mImageRect);
        return true;
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Focus points are shifted by the padding so they are in the same content coordinates
            // the matrix works in.
            zoomBy(detector.getScaleFactor(), detector.getFocusX() - getPaddingLeft(),
                    detector.getFocusY() - getPaddingTop());
            return true;
        }
    }

    private class PanAndTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true on down lets the GestureDetector go on to report scrolls and double
            // taps for this sequence.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent start, MotionEvent event, float distanceX, float distanceY) {
            // A drag during a pinch, or at zoom 1, does not pan, and false leaves it unhandled.
            if (mScaleDetector.isInProgress() || mZoom <= MIN_ZOOM) {
                return false;
            }
            // The detector gives the distance as previous minus current position, so it is negated
            // to move the image with the finger.
            panBy(-distanceX, -distanceY);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // A double tap toggles between the fitted view and a 2.5 times zoom centred on the
            // tapped point.
            if (mZoom > MIN_ZOOM) {
                fitImage();
            } else {
                zoomBy(DOUBLE_TAP_ZOOM, event.getX() - getPaddingLeft(), event.getY() - getPaddingTop());
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // A confirmed single tap, one that did not become a double tap, is reported as a
            // click.
            return performClick();
        }
    }
}
