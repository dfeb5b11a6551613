/*
 * Base for splash sources. It keeps the BaseAd state, lets setId replace the placement id without
 * logging, and reports ad type 5. Subclasses must accept an OnSkipListener, which the annotation
 * marks as non-null.
 */
package com.zero.common.base;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.Iad;
import com.zero.common.interfacz.IadView;
import com.zero.common.interfacz.OnSkipListener;

public abstract class BaseSplash extends BaseAd implements Iad, IadView {

    public BaseSplash(Context context, String cid, String placementId, TrackInfor trackInfor) {
        super(context, cid, placementId, trackInfor);
        mPlacementId = placementId;
    }

    @Override
    public void setId(String id) {

        mPlacementId = id;
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
    }

    public abstract void setOnSkipListener(@NonNull OnSkipListener skipListener);

    @Override
    public int getAdType() {
        return 5;
    }
}
