/*
 * Draws a circular progress arc as a stroked path. The caller sets the sweep angle, and the next
 * draw() rebuilds the path from 12 o'clock, running clockwise by that many degrees. The arc sits
 * in a square of the given size at the top-left of the drawable's bounds; the bounds' width and
 * height are otherwise ignored. The arc rectangle and the paint are built lazily on first use and
 * then cached, so size, stroke width and color are fixed from that point on.
 */
package com.transsion.ui.widget.circularProgressButton;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The {@link Drawable} implementation to paint circular loading progress.
 */
class ProgressArcDrawable extends Drawable {

    private Paint mPaint;

    private Path mPath;

    private int mSize;

    private RectF arcBounds;

    private float startAngle;

    private float sweepAngle;

    private int mStrokeWidth;

    private int mStrokeColor;

    /**
     * Instantiate a new {@link ProgressArcDrawable}.
     *
     * @param size        the width the {@link ProgressArcDrawable}
     * @param strokeWidth the stroke width for circular progress
     * @param strokeColor the stroke color for circular progress
     */
    public ProgressArcDrawable(int size, int strokeWidth, int strokeColor) {
        this.mSize = size;
        this.mStrokeWidth = strokeWidth;
        this.mStrokeColor = strokeColor;

        // Android measures angles clockwise from 3 o'clock, so -90 starts the arc at the top. A
        // sweep of 0 draws nothing, and 360 draws a full ring.
        this.startAngle = -90;
        this.sweepAngle = 0;
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public int getSize() {
        return mSize;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect r = getBounds();

        if (mPath == null) {
            mPath = new Path();
        }

        // One Path object is reused across frames; reset clears the previous arc so that arcs
        // don't pile up.
        mPath.reset();

        mPath.addArc(getArcBounds(), startAngle, sweepAngle);

        // The arc is built at the origin and then shifted to the top-left corner of the bounds.
        mPath.offset(r.left, r.top);

        canvas.drawPath(mPath, getStrokePaint());
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 1;
    }

    private RectF getArcBounds() {
        if (arcBounds == null) {
            // Half the stroke lies outside the path line, so pulling the rectangle in by half
            // keeps the whole stroke inside the size square. Integer division applies, so a stroke
            // of 5 gives an inset of 2.
            float strokeInset = mStrokeWidth / 2;
            arcBounds = new RectF(strokeInset, strokeInset, getSize() - strokeInset,
                    getSize() - strokeInset);
        }

        return arcBounds;
    }

    private Paint getStrokePaint() {
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setColor(mStrokeColor);
        }
        return mPaint;
    }
}
