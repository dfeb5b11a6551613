/*
 * Lets an ObjectAnimator set a GradientDrawable's stroke color or width one at a time. Both values
 * are kept here, and the pair is re-sent to setStroke on every change.
 */
package com.transsion.ui.widget.circularProgressButton;

import android.graphics.drawable.GradientDrawable;

/**
 * this class is used to make the GradientDrawable animatable.
 */
public class GradientStrokeHolder {
    private GradientDrawable gradientDrawable;
    /**
     * Both values start at 0 and are never read back from the drawable, so setting only the color
     * yields a stroke of width 0.
     */
    private int mStrokeWidth;
    private int mStrokeColor;

    public GradientStrokeHolder(GradientDrawable gradientDrawable) {
        this.gradientDrawable = gradientDrawable;
    }

    public int getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setStrokeWidth(int width) {
        mStrokeWidth = width;
        gradientDrawable.setStroke(width, getStrokeColor());
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
        gradientDrawable.setStroke(getStrokeWidth(), color);
    }

    public GradientDrawable getGradientDrawable() {
        return gradientDrawable;
    }
}
