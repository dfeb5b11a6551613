/*
 * Holds at most one ad view at a time, added at full width with the height of its content.
 */
package com.zero.common.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Container the app gives to banner, splash and entirety ads; a source puts its view in with
 * onAddView.
 */
public class WrapTadView extends FrameLayout {

    public WrapTadView(Context context) {
        super(context);
    }

    /**
     * Shows only the given ad view: earlier content is removed, and the view is taken from any
     * other parent first.
     */
    public void onAddView(View adView) {
        if (adView == null) return;
        // Android refuses to add a view that still has a parent, so the ad view is first detached
        // from its old container, which may be this one.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        removeAllViews();
        addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
