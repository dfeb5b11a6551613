/*
 * Receives a download's start, progress as a fraction, success or error.
 */
package com.transsion.supernet.download;

public interface ProgressCallback {
    void onStart();
    void onProgress(float progress);
    void onSuccess();
    void onError(Exception e);

}
