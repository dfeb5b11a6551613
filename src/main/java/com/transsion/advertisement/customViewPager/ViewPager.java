/*
 * Subclasses the support ViewPager with only its two constructors, so it can be built in code or
 * inflated from XML under this package's name.
 */
package com.transsion.advertisement.customViewPager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ad views' pager: the support library's ViewPager.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
