/*
 * Base for banner sources. setId replaces the placement id after construction and logs it,
 * destroyAd logs after the BaseAd cleanup, and getAdType reports 1.
 */
package com.zero.common.base;

import android.content.Context;

import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.IadView;
import com.zero.common.utils.AdLogUtil;

public abstract class BaseBanner extends BaseAd implements IadView {
    private String TAG = "BaseBanner";

    public BaseBanner(Context context, String cid, String placementId, TrackInfor trackInfor) {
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
        return 1;
    }

}
