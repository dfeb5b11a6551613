/*
 * Contract for sending a named event with EventParams to a tracker id.
 */
package com.zero.common.event;

import com.transsion.athena.config.EventParams;

public interface ITrack {

    void logEvent(String tag, EventParams params, int athenaId);

}
