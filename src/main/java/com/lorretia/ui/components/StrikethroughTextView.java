/*
 * Text view that can draw a horizontal line across its vertical middle, on top of the normal text.
 * Every constructor builds the line's paint from resources, and onDraw adds the line only while
 * the flag is set.
 */
package com.lorretia.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorretia.activity.R;

public class StrikethroughTextView extends TextView {

    private Paint mPaint;
    private boolean mStrikethrough;

    private static final int STRIKE_COLOR = 0xffff0000;//red

    public StrikethroughTextView(final Context context) {
        super(context);
        preparePaint();
    }

    public StrikethroughTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        preparePaint();
    }

    public StrikethroughTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        preparePaint();
    }

    private void preparePaint() {
        mPaint = new Paint();
        mPaint.setColor(getContext().getResources().getColor(R.color.pdp_grey_text_color));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.text_strike_width));
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (mStrikethrough) {
            float width = getWidth();
            float heightDividedBy2 = getHeight() / 2.0f;
            // The line spans x from 0 to width minus 1 at half the height. For a 200 by 40 view it
            // runs from (0, 20) to (199, 20).
            canvas.drawLine(0.0f, heightDividedBy2, width - 1.0f, heightDividedBy2, mPaint);
        }
    }

    /**
     * Only stores the flag, so the line appears or disappears the next time the view is drawn.
     */
    public void setStrikthrough(final boolean strikethrough) {
        this.mStrikethrough = strikethrough;
    }
}
