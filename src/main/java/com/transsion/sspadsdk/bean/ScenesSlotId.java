/*
 * One scene entry of a pool, filled by Gson from the asset's field names.
 */
package com.transsion.sspadsdk.bean;

import java.io.Serializable;

/**
 * One ad scene of a pool: its scene id, the mediation slot it requests and the native layout it
 * is shown with.
 */
public class ScenesSlotId implements Serializable {

    private int scenesId;
    private String slotId;
    /**
     * A layout resource name, turned into an id by AdConfigUtil.getLayoutId; 0 comes back when no
     * such resource exists.
     */
    private String layout;

    public int getScenesId() {
        return scenesId;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getLayout() {
        return layout;
    }

    @Override
    public String toString() {
        return "ScenesSlotId{" +
                "scenesId=" + scenesId +
                ", slotId='" + slotId + '\'' +
                ", layout='" + layout + '\'' +
                '}';
    }
}
