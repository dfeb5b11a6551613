/*
 * Holds one pool entry from the configuration, with its pool id, slot id and the scenes entries
 * mapped to it. AdManager picks a pool by comparing getAdPoolId with the pool id it looked up for
 * an ad id.
 */
package com.transsion.sspadsdk.ads;

import android.content.Context;

import com.transsion.sspadsdk.bean.ScenesAdPoolId;
import com.transsion.sspadsdk.bean.ScenesSlotId;

import java.util.ArrayList;
import java.util.List;

public class AdPoolLoader {
    public static final String TAG = "ssp_ad_"+AdPoolLoader.class.getSimpleName();
    protected ScenesAdPoolId poolConfig;
    protected int adPoolId;
    protected String  slotId;
    protected List<ScenesSlotId> scenesSlotIds = new ArrayList<>();

    public AdPoolLoader(Context context, ScenesAdPoolId poolIdConfig) {
        this.poolConfig = poolIdConfig;
        this.adPoolId = poolIdConfig.getAdPoolId();
        this.slotId = poolIdConfig.getSlotId();
        // Overwrites the initial empty list with whatever the config returns.
        this.scenesSlotIds = poolIdConfig.getScenesSlotIds();
    }

    public int getAdPoolId() {
        return adPoolId;
    }

    public String getSlotId() {
        return slotId;
    }


}
