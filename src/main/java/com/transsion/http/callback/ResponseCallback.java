/*
 * Callback contract for raw-byte HTTP results, plus start, finish and cancel notifications.
 */
package com.transsion.http.callback;

public interface ResponseCallback {

    void onSuccess(int statusCode, byte[] data);

    void onFailure(int statusCode, byte[] data, Throwable error);

    void onStart();

    void onFinish();

    void onCancel();
}
