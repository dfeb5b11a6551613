/*
 * Reads a generic placement ID, several per-network placement IDs and an itelID from the Itel
 * styleable attributes when the view is built. Once the view is attached to a window, it creates a
 * single LauncherFoldView, configures it with the Transsion placement ID and the itelID, and adds
 * it as a full-size child. The generic placement ID only gates loading: when it is null nothing
 * loads, and it is never handed to the fold view.
 */
package com.transsion.advertisement.viewv2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.transsion.advertisement.R;
import com.transsion.advertisement.third.BaseAd;
import com.transsion.advertisement.third.trassion.LauncherFoldView;
import com.transsion.log.Logger;

public class GridAdView extends LinearLayout {
    private String placementID;
    protected String admobPlacementID;
    protected String transssionPlacementID;
    protected String mobvistaPlacementID;
    protected String facebookPlacementID;
    protected String mobPowerPlacementID;
    private String itelId;
    /**
     * Null until the first load. Its being non-null is what stops a second fold view from being
     * added when the view is detached and attached again.
     */
    private BaseAd launcherFoldView;


    public GridAdView(Context context) {
        this(context,null);
    }

    public GridAdView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GridAdView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle,0);
    }

    public GridAdView(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
        // With the one- and two-argument constructors attrs is null, so every getString below
        // returns null and loadAd is never reached.
        TypedArray ts = context.obtainStyledAttributes(attrs, R.styleable.Itel);
        placementID = ts.getString(R.styleable.Itel_placementID);
        admobPlacementID = ts.getString(R.styleable.Itel_admobPlacementID);
        facebookPlacementID = ts.getString(R.styleable.Itel_facebookPlacementID);
        mobPowerPlacementID = ts.getString(R.styleable.Itel_mobPowerPlacementID);
        mobvistaPlacementID = ts.getString(R.styleable.Itel_mobvistaPlacementID);
        transssionPlacementID = ts.getString(R.styleable.Itel_transsionPlacementID);
        itelId = ts.getString(R.styleable.Itel_itelID);
        // The TypedArray must be recycled once read and not used afterwards, so every attribute is
        // copied into a field first.
        ts.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (placementID != null && launcherFoldView == null) {
            Logger.debug("load ad placementID: " + placementID);
            loadAd();
        }
    }

    private void loadAd() {
        launcherFoldView = new LauncherFoldView(getContext());
        launcherFoldView.setPlacementID(transssionPlacementID);
        launcherFoldView.setItelId(itelId);
        // The fold view's pager fills it; at the default wrap_content it would measure 0.
        addView(launcherFoldView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
