/*
 * Base for upload tasks. submitRecords runs submitBatch for stream flag 0 and then 1, combining
 * the results with AND so one failed batch makes the whole call false. allowUpload looks up the
 * tid's network flag in TrackStore and checks it against the current network, logging and
 * reporting an event when upload is refused. Subclasses supply the batch upload and the pending
 * count.
 */
package com.transsion.athena.config.storage;

import android.content.Context;

import com.transsion.athena.cache2.CacheManager.UploadCallback;
import com.transsion.athena.config.Config;
import com.transsion.athena.entry.config.TrackStore;
import com.transsion.athena.util.NetworkUtils;

public abstract class UploadTask implements UploadCallback, UploadPolicy {

    private static final String TAG = "com.transsion.athena.d.b.b";

    protected Context context;

    public UploadTask(Context c) {
        context = c;
    }

    @Override
    public final boolean submitRecords(int tid) {
        Config.getLogger().onEvent(0, 104, "submitRecorder");
        boolean result = true;

        // The pending count is re-read before each pass, so if the first batch drains the queue
        // the second pass is skipped. When nothing is pending at all, the result stays true.
        for (int streamFlag = 0; streamFlag < 2; streamFlag++) {
            if (getPendingCount() > 0) {
                result &= submitBatch(tid, streamFlag);
            }
        }
        return result;
    }


    protected abstract boolean submitBatch(int tid, int streamFlag);

    protected abstract long getPendingCount();


    @Override
    public final boolean allowUpload(String tid, int priority) {
        // tid must parse as a decimal integer, otherwise Integer.valueOf throws
        // NumberFormatException.
        int networkFlag = TrackStore.getInstance().getNetworkFlag(Integer.valueOf(tid));

        NetworkUtils.logger.info(  "networkFlag :" + networkFlag + " tid:" + tid);
        // Flag 1 accepts any connection and flag 0 defers to checkNetworkStatus. Every other flag
        // value falls through to false.
        if ((networkFlag == 1)
                && (NetworkUtils.isNetworkConnected(context))) {
            return true;
        }

        if (networkFlag == 0 && (NetworkUtils.checkNetworkStatus(context))) {
            return true;
        }
            NetworkUtils.logger.info(
                    "TEST Network Flag:" + networkFlag + " NetState:" + com.transsion.core.util.NetworkUtils.getNetworkType() + " lineNumber:" + priority);
            // Event code 165 records the refusal under the numeric tid, with the priority reported
            // as lineNumber.
            Config.getLogger().onEvent(Integer.parseInt(tid), 165,
                    "Network Flag:" + networkFlag + " NetState:" + com.transsion.core.util.NetworkUtils.getNetworkType() + " lineNumber:" + priority);

        return false;
    }
}
