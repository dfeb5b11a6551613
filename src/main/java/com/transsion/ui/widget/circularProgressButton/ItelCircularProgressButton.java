/*
 * Uses one GradientDrawable background and switches between an idle button and a progress circle
 * through ButtonMorphAnimator. setProgress clamps the value, then morphs to the circle, morphs
 * back, or just redraws. While a morph runs, or before the first layout, it only stores the value,
 * and the animator's end listener or onLayout calls it again later. onDraw paints the arc only
 * when the circle is shown and no morph is running.
 */
package com.transsion.ui.widget.circularProgressButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.transsion.ui.R;

/**
 * Button that morphs into a circle showing progress. Progress 1..99 shows the circle with an arc
 * of progress * 3.6 degrees; 0 or 100 morphs back to the button with its text. While disabled the
 * button is grey.
 */
public class ItelCircularProgressButton extends Button {
    private static final int MORPH_DURATION = 300;
    /**
     * Full scale of progress: setProgress clamps into 0..100, and the arc angle divides by this
     * value.
     */
    private static final int MAX_PROGRESS = 100;

    private GradientStrokeHolder background;
    private ProgressArcDrawable progressDrawable;
    private CharSequence idleText;
    private int colorNormal;
    private int colorDisabled;
    private int colorProgressFill;
    private int colorIndicator;
    private int strokeWidth;
    private float cornerRadius;
    private int progress;
    /**
     * Set when a morph to the circle starts and cleared when a morph back starts; setEnabled
     * leaves the colors alone while it is true.
     */
    private boolean inProgressMode;
    /**
     * Set by createAnimator and cleared by the end listener. While it is true, setProgress only
     * stores the value and onDraw skips the arc.
     */
    private boolean morphing;

    public ItelCircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorNormal = context.getColor(R.color.c_2979ff);
        colorDisabled = context.getColor(R.color.c_cacaca);
        colorProgressFill = context.getColor(R.color.c_ffffff);
        // The arc is drawn in the normal button color.
        colorIndicator = colorNormal;
        strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.dp_width_2);
        cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.dp_width_24);
        // Keeps the label so it can be restored after the circle morph clears it.
        idleText = getText();

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerRadius);
        background = new GradientStrokeHolder(drawable);
        // Fill and stroke start in the same color for the current enabled state, so the button
        // looks solid.
        background.setStrokeColor(isEnabled() ? colorNormal : colorDisabled);
        background.setStrokeWidth(strokeWidth);
        drawable.setColor(isEnabled() ? colorNormal : colorDisabled);
        setTextColor(colorProgressFill);
        setBackground(drawable);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped first: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        // The morph reads getWidth and getHeight as its start and end sizes, and those are 0
        // before layout.
        if (morphing || getWidth() == 0) {
            // applied when the morph ends or the first layout is done
            return;
        }
        // Only values strictly between 0 and 100 show the circle: 50 morphs to it and 100 morphs
        // back.
        boolean showProgress = this.progress > 0 && this.progress < MAX_PROGRESS;
        if (showProgress && !inProgressMode) {
            morphToProgress();
        } else if (!showProgress && inProgressMode) {
            morphToIdle();
        } else {
            // The mode stays the same and only the arc angle changes, so a redraw is enough.
            invalidate();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The null check covers calls made while the superclass constructor runs, before
        // background exists. In progress mode the circle's colors are kept.
        if (background != null && !inProgressMode) {
            int color = enabled ? colorNormal : colorDisabled;
            background.getGradientDrawable().setColor(color);
            background.setStrokeColor(color);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A layout change re-runs setProgress, which applies a value stored before the first
        // layout. During a morph, the end listener does this instead.
        if (changed && !morphing) {
            setProgress(progress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (inProgressMode && !morphing) {
            // The circle's diameter is the height minus the stroke on both sides: height 96 with
            // stroke 4 gives 88.
            int size = getHeight() - 2 * strokeWidth;
            // The drawable is rebuilt only when the size changes, so repeated draws reuse it.
            if (progressDrawable == null || progressDrawable.getSize() != size) {
                // The arc is drawn at twice the background stroke width.
                progressDrawable = new ProgressArcDrawable(size, strokeWidth * 2, colorIndicator);
            }
            // Centred horizontally and inset by one stroke width from the top.
            int left = (getWidth() - size) / 2;
            progressDrawable.setBounds(left, strokeWidth, left + size, strokeWidth + size);
            // Progress 25 gives 360 * 25 / 100 = 90 degrees; 360f keeps the division in float.
            progressDrawable.setSweepAngle(360f * progress / MAX_PROGRESS);
            progressDrawable.draw(canvas);
        }
    }

    private void morphToProgress() {
        // Read again here, since the label may have changed since construction.
        idleText = getText();
        ButtonMorphAnimator animator = createAnimator();
        animator.setStartWidth(getWidth());
        // The width shrinks to the height and the corner radius grows to the height, which turns
        // the rounded rectangle into a circle.
        animator.setEndWidth(getHeight());
        animator.setStartColor(colorNormal);
        animator.setEndColor(colorProgressFill);
        animator.setStartStrokeColor(colorNormal);
        animator.setEndStrokeColor(colorDisabled);
        animator.setStartCornerRadius(cornerRadius);
        animator.setEndCornerRadius(getHeight());
        // The text is cleared and inProgressMode set before start, so the circle never shows the
        // label and later setProgress calls see the new mode.
        setText(null);
        inProgressMode = true;
        animator.start();
    }

    private void morphToIdle() {
        ButtonMorphAnimator animator = createAnimator();
        animator.setStartWidth(getHeight());
        animator.setEndWidth(getWidth());
        animator.setStartColor(colorProgressFill);
        animator.setEndColor(isEnabled() ? colorNormal : colorDisabled);
        animator.setStartStrokeColor(colorDisabled);
        animator.setEndStrokeColor(isEnabled() ? colorNormal : colorDisabled);
        animator.setStartCornerRadius(getHeight());
        animator.setEndCornerRadius(cornerRadius);
        // Cleared at the start of the morph, so onDraw stops drawing the arc right away and
        // setEnabled may recolor during the morph.
        inProgressMode = false;
        // On end, this listener also restores the saved label, so the text only returns once the
        // shape is a button again.
        animator.setListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                morphing = false;
                setText(idleText);
                // Reapplying progress handles a value set during the morph: for example, 30
                // arriving while the button morphs back starts the circle again.
                setProgress(progress);
            }
        });
        animator.start();
    }

    private ButtonMorphAnimator createAnimator() {
        // Every morph, in either direction, sets this flag, which blocks setProgress until its end
        // listener runs.
        morphing = true;
        ButtonMorphAnimator animator = new ButtonMorphAnimator(this, background);
        animator.setDuration(MORPH_DURATION);
        // The inset equals the stroke width, the same margin onDraw keeps around the arc.
        animator.setInset(strokeWidth);
        animator.setListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                morphing = false;
                setProgress(progress);
            }
        });
        return animator;
    }
}
