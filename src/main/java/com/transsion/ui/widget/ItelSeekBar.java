/*
 * SeekBar that takes its appearance defaults from a library style.
 */
package com.transsion.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.transsion.ui.R;

public class ItelSeekBar extends SeekBar {


    public ItelSeekBar(Context context) {
        this(context, null);
    }

    public ItelSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItelSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // The library style is used as the default style resource, and it applies only when the
        // theme attribute supplies no style.
        this(context, attrs, defStyleAttr, R.style.itelSeekBarStyle);
    }

    public ItelSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }
}
