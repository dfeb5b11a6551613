/*
 * Connects the upload task to CacheManager. The constructor initialises the cache. Stream checks
 * save through the cache. Batches are uploaded with this object as the callback, and the pending
 * count is the cache size.
 */
package com.transsion.athena.config.storage;

import android.content.Context;

import com.transsion.athena.cache2.CacheManager;
import com.transsion.athena.util.NetworkUtils;

public class UploadSender extends UploadTask {

    private static final String TAG = "com.transsion.athena.d.b.a";

    public UploadSender(Context context) {
        super(context);
        CacheManager.init(context);
    }


    @Override
    public final boolean checkStreamAllowed(String tid, int networkFlag, int priority) {
        // Any nonzero priority is passed to the cache as true and zero as false.
        return CacheManager.save(priority != 0, networkFlag, tid);
    }


    @Override
    protected final boolean submitBatch(int tid, int streamFlag) {
        boolean ret = true;
        NetworkUtils.logger.info("submitRecords streamFlag:" + streamFlag);
        // Passes this object as the upload callback, whose onResult only logs. A nonzero
        // streamFlag maps to true, and a false upload makes the batch result false.
        if (CacheManager.upload(tid, streamFlag != 0, this)) {
        } else {
            ret = false;
        }
        return ret;
    }


    @Override
    protected final long getPendingCount() {
        return CacheManager.getCacheSize();
    }

    @Override
    public final void onResult(String tid, boolean isScuuess) {
        NetworkUtils.logger.info(  "upload " + "tid:" + tid + " result is " + isScuuess);
    }
}
