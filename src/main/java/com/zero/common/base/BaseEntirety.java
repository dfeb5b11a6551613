/*
 * Base for sources that are both Iad and IadView; it only passes construction to BaseAd and
 * reports ad type 5, the same as BaseSplash.
 */
package com.zero.common.base;

import android.content.Context;

import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.Iad;
import com.zero.common.interfacz.IadView;

public abstract class BaseEntirety extends BaseAd implements Iad, IadView {
    public BaseEntirety(Context context, String cid, String placementId, TrackInfor trackInfor) {
        super(context, cid, placementId, trackInfor);
    }

    @Override
    public int getAdType() {
        return 5;
    }
}
