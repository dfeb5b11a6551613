/*
 * Animates a TextView's GradientDrawable background from one shape to another. Width, fill color,
 * stroke color and corner radius all change together over one duration. A caller fills in start
 * and end values with the setters and then calls start(), which fixes the animated ranges; the
 * width callback still reads startWidth, endWidth and inset from the fields on every frame. Width
 * is animated by moving the drawable's bounds, not by resizing the view. Stroke color goes through
 * the GradientStrokeHolder, because the drawable has no single-value stroke color setter for the
 * animator to call.
 */
package com.transsion.ui.widget.circularProgressButton;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/**
 * ButtonMorphAnimator, make the view morph gracefully by specifying the initial and destination layout information.
 */
class ButtonMorphAnimator {

    /**
     * Optional; when it is null, the end of the animation is not reported.
     */
    private AnimationEndListener listener;

    private TextView mView;
    private GradientStrokeHolder strokeHolder;

    private int mDuration;

    private int startWidth;
    private int endWidth;

    private int startColor;
    private int endColor;

    private int startStrokeColor;
    private int endStrokeColor;

    private float startCornerRadius;
    private float endCornerRadius;

    /**
     * Margin in pixels added on every side of the bounds. It fades in while the shape shrinks and
     * fades out while it grows.
     */
    private float inset;

    public ButtonMorphAnimator(TextView target, GradientStrokeHolder strokeHolder) {
        this.mView = target;
        this.strokeHolder = strokeHolder;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setListener(AnimationEndListener listener) {
        this.listener = listener;
    }

    public void setStartWidth(int startWidth) {
        this.startWidth = startWidth;
    }

    public void setEndWidth(int endWidth) {
        this.endWidth = endWidth;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setStartStrokeColor(int startStrokeColor) {
        this.startStrokeColor = startStrokeColor;
    }

    public void setEndStrokeColor(int endStrokeColor) {
        this.endStrokeColor = endStrokeColor;
    }

    public void setStartCornerRadius(float startCornerRadius) {
        this.startCornerRadius = startCornerRadius;
    }

    public void setEndCornerRadius(float endCornerRadius) {
        this.endCornerRadius = endCornerRadius;
    }

    public void setInset(float inset) {
        this.inset = inset;
    }

    /**
     * Start the morph animation.
     */
    public void start() {
        ValueAnimator widthAnimator = ValueAnimator.ofInt(startWidth, endWidth);

        final GradientDrawable gradientDrawable = strokeHolder.getGradientDrawable();
        // Each frame centres a span of the current animated width inside the larger of the two
        // widths. For example, shrinking from 200 to 100 with a current value of 150 gives back =
        // 25 and top = 175: a 150 pixel span with equal space on each side.
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();

                int width;
                int back;
                int top;

                if (startWidth > endWidth) {
                    back = (startWidth - value) / 2;
                    top = startWidth - back;

                    // When shrinking, the margin rises from 0 to inset as the fraction goes from 0
                    // to 1, so with inset 8 it is 4 halfway through.
                    width = (int) (inset * animation.getAnimatedFraction());
                } else {
                    back = (endWidth - value) / 2;
                    top = endWidth - back;

                    // When growing, the margin falls from inset to 0, the reverse of the shrink
                    // case.
                    width = (int) (inset - inset * animation.getAnimatedFraction());
                }

                // Height is read live from the view on every frame, and the margin is applied to
                // the left, top, right and bottom alike.
                int height = mView.getHeight();
                gradientDrawable.setBounds(back + width, width, top - width, height - width);
            }
        });

        // The property name makes the animator call GradientDrawable.setColor. ArgbEvaluator
        // blends each channel separately, because plain int interpolation of packed colors would
        // pass through unrelated hues.
        ObjectAnimator colorAnimator = ObjectAnimator.ofInt(gradientDrawable, "color", startColor,
                endColor);
        colorAnimator.setEvaluator(new ArgbEvaluator());

        // Drives GradientStrokeHolder.setStrokeColor, which rewrites the drawable's stroke using
        // the held width.
        ObjectAnimator strokeColorAnimator = ObjectAnimator.ofInt(strokeHolder, "strokeColor",
                startStrokeColor, endStrokeColor);
        strokeColorAnimator.setEvaluator(new ArgbEvaluator());

        ObjectAnimator cornerRadiusAnimator = ObjectAnimator.ofFloat(gradientDrawable,
                "cornerRadius", startCornerRadius, endCornerRadius);

        AnimatorSet set = new AnimatorSet();

        // The set's duration is applied to every child animator, so all four run in lockstep.
        set.setDuration(mDuration);

        set.playTogether(widthAnimator, colorAnimator, strokeColorAnimator, cornerRadiusAnimator);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Only the end callback is forwarded to the listener. AnimatorSet also delivers this
            // callback after a cancel.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set.start();
    }
}
