/*
 * Holds what an ad view needs before it loads: a generic placement ID, one placement ID per ad
 * network, an AdSourceType and an AdLoadListener, each set and read through plain accessors. No
 * loading happens here. Subclasses read the protected ID fields and the listener directly, while
 * the source type is private and reachable only through its accessors. All constructors funnel
 * into the four-argument FrameLayout constructor, which the platform provides from API level 21.
 */
package com.transsion.advertisement.viewv2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.transsion.advertisement.AdSourceType;

public class BaseAdView extends FrameLayout {

    protected String placementID;

    //不同渠道的广告ID
    protected String admobPlacementID;
    protected String transssionPlacementID;
    protected String mobvistaPlacementID;
    protected String facebookPlacementID;
    protected String mobPowerPlacementID;

    protected AdLoadListener adLoadListener;
    private AdSourceType sourceType;
    /**
     * Declares no callbacks, so a listener passed to setAdLoadListener offers no methods that this
     * class could call.
     */
    public interface AdLoadListener{
    }

    /**
     * Passing null attributes and zero style values down the chain gives a view with default
     * styling, as when it is created from code rather than inflated.
     */
    public BaseAdView(Context context) {
        this(context,null);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public String getPlacementID() {
        return placementID;
    }

    public void setPlacementID(String placementID) {
        this.placementID = placementID;
    }

    /**
     * Reads and writes the field transssionPlacementID.
     */
    public String getTranssionPlacementID() {
        return transssionPlacementID;
    }

    public void setTranssionPlacementID(String transssionPlacementID) {
        this.transssionPlacementID = transssionPlacementID;
    }

    public String getAdmobPlacementID() {
        return admobPlacementID;
    }

    public void setAdmobPlacementID(String admobPlacementID) {
        this.admobPlacementID = admobPlacementID;
    }

    public String getFacebookPlacementID() {
        return facebookPlacementID;
    }

    public void setFacebookPlacementID(String facebookPlacementID) {
        this.facebookPlacementID = facebookPlacementID;
    }
    public String getMobPowerPlacementID() {
        return mobPowerPlacementID;
    }

    public void setMobPowerPlacementID(String mobPowerPlacementID) {
        this.mobPowerPlacementID = mobPowerPlacementID;
    }

    public String getMobvistaPlacementID() {
        return mobvistaPlacementID;
    }

    public void setMobvistaPlacementID(String mobvistaPlacementID) {
        this.mobvistaPlacementID = mobvistaPlacementID;
    }

    public AdSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(AdSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setAdLoadListener(AdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

}
