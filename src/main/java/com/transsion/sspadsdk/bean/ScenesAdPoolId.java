/*
 * Serializable description of one ad pool: its pool id, shared slot id, ad type, the number of
 * loaders to build and the per-scene slot entries.
 */
package com.transsion.sspadsdk.bean;

import java.io.Serializable;
import java.util.List;

public class ScenesAdPoolId implements Serializable {

    private int adPoolId;
    private String slotId;
    private int loaderNum;
    private int adType;

    /**
     * Both loader pools read entries 0 to loaderNum - 1 of this list, so it must hold at least
     * loaderNum items or pool construction throws IndexOutOfBoundsException.
     */
    private List<ScenesSlotId> scenesSlotIds;

    /**
     * The list is kept by reference, so later changes to the caller's list show through
     * getScenesSlotIds.
     */
    public ScenesAdPoolId(int adPoolId, String slotId, int loaderNum, int adType, List<ScenesSlotId> scenesSlotIds) {
        this.adPoolId = adPoolId;
        this.slotId = slotId;
        this.loaderNum = loaderNum;
        this.adType = adType;
        this.scenesSlotIds = scenesSlotIds;
    }

    public String getSlotId() {
        return slotId;
    }

    public int getLoaderNum() {
        return loaderNum;
    }

    public int getAdType() {
        return adType;
    }

    public int getAdPoolId() {
        return adPoolId;
    }

    public List<ScenesSlotId> getScenesSlotIds() {
        return scenesSlotIds;
    }

    @Override
    public String toString() {
        return "ScenesAdPoolId{" +
                "adPoolId=" + adPoolId +
                ", slotId='" + slotId + '\'' +
                ", loaderNum=" + loaderNum +
                ", adType=" + adType +
                ", scenesSlotIds=" + scenesSlotIds +
                '}';
    }
}
