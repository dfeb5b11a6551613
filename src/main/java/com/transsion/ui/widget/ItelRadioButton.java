/*
 * Radio button whose button drawable is replaced in code by a state list: one drawable when
 * checked and another in every other state.
 */
package com.transsion.ui.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.transsion.ui.R;
import com.transsion.ui.util.LogUtils;

public class ItelRadioButton extends RadioButton
{
    private String TAG = "ItelRadioButtom";
    public ItelRadioButton(Context context)
    {
        this(context, null);
    }

    public ItelRadioButton(Context context, AttributeSet attrs)
    {
        // Passing the platform radio button style attribute keeps the standard radio button
        // defaults for anything not set here.
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public ItelRadioButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    public ItelRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initButtonDrawable(context);
    }
    private void initButtonDrawable(Context context) {
        StateListDrawable mBackGround = new StateListDrawable();
        mBackGround.addState(new int[]{android.R.attr.state_checked},context.getDrawable(R.drawable.svg_selected));
        // A state list uses the first entry that matches, so the empty state set acts as the
        // fallback and must come after the checked entry.
        mBackGround.addState(new int[]{},context.getDrawable(R.drawable.noselected));
        LogUtils.d(TAG,"mBackGround::"+mBackGround);
        setButtonDrawable(mBackGround);
    }

}
