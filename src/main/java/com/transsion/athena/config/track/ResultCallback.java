/*
 * Abstract callback handed a TrackState, implemented by TidUploadCallback.
 */
package com.transsion.athena.config.track;

import com.transsion.athena.entry.config.TrackState;

public abstract class ResultCallback {

    public abstract void onResult(TrackState state);
}
