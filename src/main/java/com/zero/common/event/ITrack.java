package com.zero.common.event;

import com.transsion.athena.config.AthenaParams;

public interface ITrack {

    /**
     * EventTrack passes one of the TrackConstants ids as athenaId.
     */
    void logEvent(String tag, AthenaParams params, int athenaId);

}
