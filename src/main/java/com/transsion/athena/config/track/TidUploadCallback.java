/*
 * Decides the upload for each TrackState handed to it by TrackStore.dispatchEnabled from
 * TrackDispatcher.requestUpload. A state qualifies when checkPostTime returns 1 or its cached
 * count limit is reached; the dispatcher's shared JsonEvent is then pointed at that tid. Only the
 * requested tid, or any tid when the target is -1, goes further. Cached files are sent when the
 * data flag is 1, and the push state is reset once the sender reports ready.
 */
package com.transsion.athena.config.track;

import com.transsion.athena.entry.config.TrackState;
import com.transsion.athena.util.NetworkUtils;

final class TidUploadCallback extends ResultCallback {

    final TrackDispatcher outer;
    /**
     * -1 accepts every tid.
     */
    final int targetTid;

    TidUploadCallback(TrackDispatcher c, int targetT) {
        outer = c;
        targetTid = targetT;
    }


    @Override
    public final void onResult(TrackState state) {
        int timeMode = outer.store.checkPostTime(state.getTid());
        boolean overflow = outer.store.isCountLimitReached(state.getTid());
        if (overflow) {
            NetworkUtils.logger.info("Over Cached");
        }
        if (timeMode == 1 || overflow) {
            // Category and priority are set even when the tid then fails the target check below.
            outer.sender.setCategory(state.getTid());
            outer.sender.setPriority(state.getConfig().getStreamFlag());
            if (targetTid == -1 || targetTid == state.getTid()) {
                if (state.getConfig().getDataFlag() == 1) {
                    // 先发送所有缓存数据
                    outer.recorder.uploadCachedFiles(outer.sender);
                }
                if (outer.sender.isReady()) {
                    outer.store.resetPushState(state.getTid());
                }
            }
        } else {
            NetworkUtils.logger.info(  "The upload condition is not met  tid:" + state.getTid() +
                    "  timeMode:" + timeMode + " push during:" + state.getConfig().getPushDuration());
        }
    }
}
