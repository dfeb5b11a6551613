/*
 * Sends named tracking events with EventParams. The nested Key exposes the SDK version, tracking
 * URLs, request id and cache count.
 */
package com.zero.ta.common.adapter.data;

import com.transsion.athena.config.EventParams;

public interface IAthenaInterface {
    public static interface Key{
        String getSdkVersion();
        String getClickTrackUrl();
        String getImpTrackUrl();
        String getRid();
        int getCacheNum();
    }

    void track(String event, EventParams key);

}
