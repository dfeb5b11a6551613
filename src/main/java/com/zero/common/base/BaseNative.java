/*
 * Base for native sources. The adt given at construction is stored as mAdt and returned by
 * getAdType, so the type varies per instance, unlike the fixed banner and interstitial types.
 * setId replaces and logs the placement id, and setChoicesPosition has no effect at this level.
 */
package com.zero.common.base;

import android.content.Context;

import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.IadNative;
import com.zero.common.utils.AdLogUtil;

public abstract class BaseNative extends BaseAd implements IadNative {
    private String TAG = "BaseNative";

    protected int mAdt;

    public BaseNative(Context context, String cid, String placementId, int adt, TrackInfor trackInfor) {
        super(context, cid, placementId, trackInfor);
        mAdt = adt;
    }

    @Override
    public void setId(String id) {
        mPlacementId = id;
        AdLogUtil.Log().d(TAG, "placement id =" + mPlacementId);
    }

    @Override
    public int getAdType() {
        return mAdt;
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        AdLogUtil.Log().d(TAG, "destroy");
    }

    public void setChoicesPosition(int choicesPosition) {
    }
}
