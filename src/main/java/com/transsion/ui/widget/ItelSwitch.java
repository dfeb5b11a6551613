/*
 * Gives a Switch a rounded track drawn in code, with its own look for each enabled/checked
 * combination, and a thumb from resources when none is set. At construction the checked color is
 * read from a plain-color track drawable if there is one, and otherwise it is a fixed blue. The
 * unchecked track is white with a grey border. The disabled states reuse the same shapes at low
 * alpha.
 */
package com.transsion.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Switch;

import com.transsion.ui.R;
import com.transsion.ui.util.DisplayUtils;
import com.transsion.ui.util.LogUtils;

public class ItelSwitch extends Switch {
    private int checkedColor;
    private int uncheckedFillColor;
    private int strokeColor;

    // for unchecked state
    private GradientDrawable uncheckedDrawable;
    private GradientDrawable disabledUncheckedDrawable;

    // for checked state
    private GradientDrawable checkedDrawable;
    private GradientDrawable disabledCheckedDrawable;

    public ItelSwitch(Context context) {
        this(context, null);
    }

    public ItelSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItelSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ItelSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context);
    }

    private void initView(Context context) {

        // A ColorDrawable track is read for its color and then removed, so a new track is built
        // below. Any other drawable type fails the cast, is logged and is kept, so no track is
        // built and the four drawable fields stay null.
        Drawable drawable = getTrackDrawable();
        if (drawable != null) {
            try {
                ColorDrawable colorDrawable = (ColorDrawable) drawable;
                if (colorDrawable != null) {
                    // a plain color track is used as the checked color
                    checkedColor = colorDrawable.getColor();
                }
                setTrackDrawable(null);
            } catch (ClassCastException e) {
                LogUtils.d("ItelSwitch", "colorDrawable ClassCastException");
            }
        }

        // Zero means no color was read; it also covers a fully transparent ColorDrawable, which is
        // then replaced by the default blue.
        if (checkedColor == 0) {
            checkedColor = getResources().getColor(R.color.c_2979ff);
        }
        strokeColor = getResources().getColor(R.color.c_cfcfcf);
        uncheckedFillColor = getResources().getColor(R.color.c_ffffff);
        if (getThumbDrawable() == null) {
            setThumbDrawable(getResources().getDrawable(R.drawable.itel_switch_thumb_style));
        }

        if (getTrackDrawable() == null) {
            buildTrackDrawable(context);
        }

        setClickable(true);
        setShowText(false);
    }

    private void buildTrackDrawable(Context context) {
        // The dp_width_24 offset is the corner radius for all four shapes; GradientDrawable limits
        // a radius to half the shorter side, which gives fully rounded ends.
        int mRadiusPixel = DisplayUtils.getDimensionPixelOffset(context,R.dimen.dp_width_24);

        //checked
        checkedDrawable = new GradientDrawable();
        checkedDrawable.setCornerRadius(mRadiusPixel);
        checkedDrawable.setColor(checkedColor);

        //unchecked
        uncheckedDrawable = new GradientDrawable();
        uncheckedDrawable.setCornerRadius(mRadiusPixel);
        uncheckedDrawable.setColor(uncheckedFillColor);
        uncheckedDrawable.setStroke(DisplayUtils.getDimensionPixelOffset(context,R.dimen.dp_width_2), strokeColor);

        //disabledChecked
        disabledCheckedDrawable = new GradientDrawable();
        disabledCheckedDrawable.setCornerRadius(mRadiusPixel);
        disabledCheckedDrawable.setColor(checkedColor);
        // Alpha runs from 0 to 255, so 50 draws the disabled shapes at about a fifth of full
        // opacity.
        disabledCheckedDrawable.setAlpha(50);

        disabledUncheckedDrawable = new GradientDrawable();
        disabledUncheckedDrawable.setCornerRadius(mRadiusPixel);
        disabledUncheckedDrawable.setColor(uncheckedFillColor);
        disabledUncheckedDrawable.setStroke(DisplayUtils.getDimensionPixelOffset(context,R.dimen.dp_width_2), strokeColor);
        disabledUncheckedDrawable.setAlpha(50);

        // Each entry names both enabled and checked explicitly, so exactly one entry matches any
        // combination.
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, checkedDrawable);
        selector.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, uncheckedDrawable);
        selector.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, disabledCheckedDrawable);
        selector.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}, disabledUncheckedDrawable);
        setTrackDrawable(selector);
    }

    /**
     * Leaves the view background alone and only recolors the enabled, checked track. It does
     * nothing when the track was not built here, and the disabled-checked shape keeps its color
     * from construction.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (checkedDrawable != null) {
            checkedDrawable.setColor(color);
        }

        setClickable(true);
        setShowText(false);
    }
}
