/*
 * Base for interstitial sources. setId replaces and logs the placement id, destroyAd logs after
 * the BaseAd cleanup, and getAdType reports 2.
 */
package com.zero.common.base;

import android.content.Context;

import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.IadInterstitial;
import com.zero.common.utils.AdLogUtil;

public abstract class BaseInterstitial extends BaseAd implements IadInterstitial {
    private String TAG = "BaseInterstitial";

    public BaseInterstitial(Context context, String cid, String placementId, TrackInfor trackInfor) {
        super(context, cid, placementId, trackInfor);
    }

    @Override
    public void setId(String id) {
        mPlacementId = id;
        AdLogUtil.Log().d(TAG, "placement id =" + mPlacementId);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        AdLogUtil.Log().d(TAG, "destroy");
    }

    @Override
    public int getAdType() {
        return 2;
    }

    /**
     * Empty here, so resuming does nothing unless a subclass overrides it.
     */
    @Override
    public void onResume() {
    }

}
