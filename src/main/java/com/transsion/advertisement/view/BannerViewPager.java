/*
 * Pager whose touch handling lets the base pager process every event, always claims the down
 * event, turns each up event into a click and reports other events as unhandled. canScroll is only
 * stored and exposed here.
 */
package com.transsion.advertisement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.transsion.advertisement.customViewPager.ViewPager;

public class BannerViewPager extends ViewPager {
    // viewpager是否可以滚动
    private boolean canScroll = false;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called first, so paging and dragging still happen whatever this method returns.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event makes the rest of the gesture come to this view.
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
