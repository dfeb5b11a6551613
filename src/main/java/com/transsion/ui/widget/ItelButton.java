/*
 * A Button that is single-line and centred with fixed padding, and that replaces its background
 * with a rounded state list unless it already has a state list, gradient or bitmap background.
 * Every constructor runs initBackground, which first applies initStyle so mColor holds the default
 * 0xFF2280FE, then takes a colour background's colour as the normal fill. setBackgroundColor and
 * setStroke recolour the drawables kept from that step, and onMeasure sizes the button from its
 * text when the spec is not exact.
 */
package com.transsion.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.transsion.ui.R;
import com.transsion.ui.util.DisplayUtils;
import com.transsion.ui.util.LogUtils;

public class ItelButton extends Button {

    private static final String TAG = "ItelButton";

    /**
     * Normal-state fill of the built background: the initStyle default, or the colour of a
     * ColorDrawable background.
     */
    private int mColor;
    /**
     * Set only when createDefaultDrawable runs; while null, setBackgroundColor and setStroke skip
     * it.
     */
    private GradientDrawable normalDrawable;
    private GradientDrawable pressedDrawable;
    private Drawable originalBackground;
    /**
     * Set when the existing background is a GradientDrawable, which is kept as it is and
     * recoloured by setBackgroundColor.
     */
    private GradientDrawable xmlDrawable;

    public ItelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground(context);
    }

    public ItelButton(Context context) {
        super(context);
        initBackground(context);
    }

    public ItelButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground(context);
    }

    public ItelButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initBackground(context);
    }

    /**
     * Each cast is used as a type test, and a cast that succeeds ends the method with the
     * background kept. Only a missing background, a ColorDrawable or any other type falls through
     * to createDefaultDrawable; the other types keep the default colour.
     */
    private void initBackground(Context context) {

        // initStyle must run first because it sets mColor, which the ColorDrawable branch may
        // overwrite.
        initStyle();
        originalBackground = getBackground();
        LogUtils.d(TAG, "background = " + originalBackground);

        if (originalBackground == null) {
            createDefaultDrawable(context);
            return;
        }

        StateListDrawable mStateListDrawable = null;
        try {
            mStateListDrawable = (StateListDrawable) originalBackground;
        } catch (ClassCastException e) {
            LogUtils.e(TAG, "StateListDrawable ClassCastException");
        }

        if (mStateListDrawable != null) {
            return;
        }

        try {
            xmlDrawable = (GradientDrawable) originalBackground;
        } catch (ClassCastException e) {
            LogUtils.e(TAG, "mXmlDrawable ClassCastException");
        }

        if (xmlDrawable != null) {
            return;
        }

        BitmapDrawable mBitmapDrawable = null;
        try {
            mBitmapDrawable = (BitmapDrawable) originalBackground;
        } catch (ClassCastException e) {
            LogUtils.e(TAG, "mBitmapDrawable ClassCastException");
        }

        if (mBitmapDrawable != null) {
            return;
        }

        ColorDrawable colorDrawable;
        try {
            colorDrawable = (ColorDrawable) originalBackground;
            if (colorDrawable != null) {
                mColor = colorDrawable.getColor();
            }
        } catch (ClassCastException e) {
            LogUtils.d(TAG, "colorDrawable ClassCastException");
        }

        createDefaultDrawable(context);
    }

    private void createDefaultDrawable(Context context) {
        LogUtils.d(TAG, "create default drawable");
        normalDrawable = new GradientDrawable();
        normalDrawable.setColor(mColor);
        // A 1 dp transparent stroke, which setStroke can later give a width and colour.
        normalDrawable.setStroke(DisplayUtils.dp2PxInt(context, 1.0F), Color.TRANSPARENT);
        normalDrawable.setCornerRadius(80);

        pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(0xFFD6D6D6);
        pressedDrawable.setStroke(DisplayUtils.dp2PxInt(context, 1.0F), Color.TRANSPARENT);
        pressedDrawable.setCornerRadius(80);

        // The first matching state wins, so the empty set must come last as the fallback. Pressed,
        // disabled and checkable buttons all get the 0xFFD6D6D6 fill.
        StateListDrawable mBackgroundDrawable = new StateListDrawable();
        mBackgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        mBackgroundDrawable.addState(new int[]{-android.R.attr.state_enabled}, pressedDrawable);
        mBackgroundDrawable.addState(new int[]{android.R.attr.state_checkable}, pressedDrawable);
        mBackgroundDrawable.addState(new int[]{}, normalDrawable);

        setBackground(mBackgroundDrawable);
    }

    private void initStyle() {
        setSingleLine();
        mColor = 0xFF2280FE;
        setGravity(Gravity.CENTER);
        int leftAndRight = DisplayUtils.getDimensionPixelOffset(getContext(), R.dimen.dp_width_10);
        int topAndBottom = DisplayUtils.getDimensionPixelOffset(getContext(), R.dimen.dp_width_0);
        setPadding(leftAndRight, topAndBottom, leftAndRight, topAndBottom);
    }

    @Override
    public void setBackgroundColor(int color) {
        if (normalDrawable != null) {
            normalDrawable.setColor(color);
        } else if (xmlDrawable != null) {
            xmlDrawable.setColor(color);
        }
    }

    /**
     * Only the normal-state drawable gets the stroke, and only when the default background was
     * built.
     */
    public void setStroke(int width, int strokeColor) {
        if (normalDrawable != null) {
            normalDrawable.setStroke(width, strokeColor);
        }
    }

    /**
     * Measures exactly; with AT_MOST the size wraps the text bounds plus padding,
     * the height taking twice the text height.
     *
     * @param widthMeasureSpec  widthMeasureSpec
     * @param heightMeasureSpec heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        Paint mPaint = getPaint();
        Rect rect = new Rect();
        mPaint.getTextBounds(getText().toString(), 0, getText().toString().length(), rect);
        int tWidth = rect.width();
        int tHeight = rect.height();

        // Under AT_MOST or UNSPECIFIED the size comes from the text; an EXACTLY spec size is
        // passed on as it is.
        heightSize = heightMode != MeasureSpec.EXACTLY ? 2 * tHeight + getPaddingBottom() + getPaddingTop() : heightSize;

        // Example: text bounds of 100 x 20 px with 12 px side padding and no vertical padding give
        // a width of 100 + 24 + 3 = 127 and a height of 2 * 20 = 40. Both are passed on as
        // EXACTLY, so the superclass keeps them.
        widthSize = widthMode != MeasureSpec.EXACTLY ? tWidth + getPaddingLeft() + getPaddingRight() + 2 * 1 + 1 : widthSize;
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }

}
