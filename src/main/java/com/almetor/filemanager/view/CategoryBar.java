/*
 * Draws a horizontal usage bar. Callers set a full value and up to two segment values, then onDraw
 * paints a track inside the padding and lays the segments end to end from the left. Each segment
 * is scaled by its value over the full value.
 */
package com.almetor.filemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Storage bar of a capacity row: a full-width track with up to two segments drawn side by side,
 * each as wide as its value's share of the full value.
 */
public class CategoryBar extends View {
    /**
     * The number of colors fixes how many segments exist, because mValues is sized from it.
     */
    private static final int[] SEGMENT_COLORS = {0xFFFF9800, 0xFF2280FF};

    private final long[] mValues = new long[SEGMENT_COLORS.length];
    private long mFullValue;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CategoryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullValue(long value) {
        mFullValue = value;
    }

    /**
     * Returns false without storing anything for an index outside 0..1. The view is not
     * invalidated here, so the new value shows at the next draw.
     */
    public boolean setCategoryValue(int index, long value) {
        if (index < 0 || index >= mValues.length) {
            return false;
        }
        mValues[index] = value;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float left = getPaddingLeft();
        mPaint.setColor(Color.LTGRAY);
        canvas.drawRect(left, top, left + width, bottom, mPaint);
        // With no positive full value only the empty track is drawn, which also avoids dividing by
        // zero.
        if (mFullValue <= 0) {
            return;
        }
        for (int i = 0; i < mValues.length; i++) {
            // Each share is capped at the whole width on its own. With width 200, full value 100
            // and values 30 and 50, the segments are 60 and 100 pixels, and the second starts
            // where the first ends.
            float w = width * Math.min(1f, (float) mValues[i] / mFullValue);
            mPaint.setColor(SEGMENT_COLORS[i]);
            canvas.drawRect(left, top, left + w, bottom, mPaint);
            left += w;
        }
    }
}
