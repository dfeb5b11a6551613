/*
 * Packs one ad report into a new Bundle with the keys ad_id, slot_id, status and action.
 */
package com.transsion.sspadsdk.athena.event;

import android.os.Bundle;

import com.transsion.sspadsdk.util.AdConfigUtil;

public class AdEvent {

    private int adId;
    private String slotId;
    private int status;
    private String action;


    public AdEvent(int adId,int status,String action) {
        this.adId = adId;
        // The slot id is resolved once here from the ad id via AdConfigUtil, so it reflects that
        // mapping at construction time.
        this.slotId = AdConfigUtil.getSlotId(adId);
        this.status = status;
        this.action = action;
    }

    public Bundle getBundle(){

        Bundle bundle = new Bundle();
        bundle.putInt("ad_id",adId);
        bundle.putString("slot_id",slotId);
        bundle.putInt("status",status);
        bundle.putString("action",action);

        return bundle;
    }

}
