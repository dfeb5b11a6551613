/*
 * Checkbox whose check mark comes from a custom itelCheckBoxStyle attribute read in the
 * constructor. The value picks one of four state-list drawables: styles 0 and 1 differ only in the
 * unchecked image, while 2 and 3 add a separate image for the disabled state. A value outside 0 to
 * 3 installs an empty state list.
 */
package com.transsion.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.CheckBox;

import com.transsion.ui.R;
import com.transsion.ui.util.LogUtils;

public class ItelCheckBox extends CheckBox {
     private final String  TAG = "ItelCheckBox";

    public ItelCheckBox(Context context) {
        this(context, null);
    }

    public ItelCheckBox(Context context, AttributeSet attrs) {
        // Falls back to the platform checkbox style so the usual checkbox attributes still apply.
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public ItelCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ItelCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray typArry = getContext().obtainStyledAttributes(attrs,
                R.styleable.attrs_itelCheckBox);
        // A missing attribute means style 0; the array is recycled right after this single read.
        int typeArr = typArry.getInt(R.styleable.attrs_itelCheckBox_itelCheckBoxStyle, 0);
        typArry.recycle();
        createDefaultDrawable(context,typeArr);
    }

    /**
     * StateListDrawable uses the first entry whose states match, so order matters: checked comes
     * first, then not-enabled, then the wildcard that matches everything. For example, in style 2
     * a checked but disabled box shows the checked image, and an unchecked disabled one shows the
     * disabled image.
     */
    private void createDefaultDrawable(Context context, int mCheckBoxStyle) {
        StateListDrawable mBackGround = new StateListDrawable();
        LogUtils.d(TAG, "createDefaultDrawable");
        if(mCheckBoxStyle == 0){
            LogUtils.d(TAG, "mCheckBoxStyle" + mCheckBoxStyle);
            mBackGround.addState(new int[]{android.R.attr.state_checked},context.getDrawable(R.drawable.itelcheckbox_selected));
            mBackGround.addState(StateSet.WILD_CARD,context.getDrawable(R.drawable.itelcheckbox_list_unselected));
        }else if(mCheckBoxStyle == 1){
            LogUtils.d(TAG, "mCheckBoxStyle" + mCheckBoxStyle);
            mBackGround.addState(new int[]{android.R.attr.state_checked},context.getDrawable(R.drawable.itelcheckbox_selected));
            mBackGround.addState(StateSet.WILD_CARD, context.getDrawable(R.drawable.itelcheckbox_image_unselected));
        }else if(mCheckBoxStyle == 2){
            LogUtils.d(TAG, "mCheckBoxStyle" + mCheckBoxStyle);
            mBackGround.addState(new int[]{android.R.attr.state_checked},context.getDrawable(R.drawable.itelcheckbox_allselected_white));
            // A negated state id matches when that state is absent, here when the box is disabled.
            mBackGround.addState(new int[]{-android.R.attr.state_enabled},context.getDrawable(R.drawable.itelcheckbox_allselected_enabled_white));
            mBackGround.addState(StateSet.WILD_CARD, context.getDrawable(R.drawable.itelcheckbox_allnoselected_white));
        }else if (mCheckBoxStyle == 3) {
            LogUtils.d(TAG, "mCheckBoxStyle" + mCheckBoxStyle);
            mBackGround.addState(new int[]{android.R.attr.state_checked},context.getDrawable(R.drawable.itelcheckbox_allselected_black));
            mBackGround.addState(new int[]{-android.R.attr.state_enabled},context.getDrawable(R.drawable.itelcheckbox_allselected_enabled_black));
            mBackGround.addState(StateSet.WILD_CARD, context.getDrawable(R.drawable.itelcheckbox_allnoselected_black));
        }
        LogUtils.d(TAG, "mBackGround::" + mBackGround);
        setButtonDrawable(mBackGround);
    }
}
