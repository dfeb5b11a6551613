/*
 * Scroller that forces one fixed duration onto every scroll, whatever the caller asks for, and
 * installs itself into a pager by reflection. attachToViewPager writes this instance into the
 * private mScroller field declared on the support library ViewPager class; if the lookup or write
 * throws, the stack trace is printed and the pager keeps its own scroller.
 */
package com.transsion.advertisement.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.transsion.advertisement.customViewPager.ViewPager;

import java.lang.reflect.Field;

public class PagerScroller extends Scroller {
    // Scroll duration in milliseconds used for every scroll
    private int duration = 2000;

    public PagerScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    public PagerScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, false);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // The four-argument form also uses the fixed duration instead of the Scroller default.
        super.startScroll(startX, startY, dx, dy, duration);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void attachToViewPager(ViewPager viewPager) {
        try {
            Field mScroller = android.support.v4.view.ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(viewPager, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
