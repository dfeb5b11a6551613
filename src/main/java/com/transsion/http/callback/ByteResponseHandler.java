/*
 * A response handler that adds no parsing: subclasses get the raw body bytes, or null when none
 * was read.
 */
package com.transsion.http.callback;

/**
 * Hands the response bytes as they are to onSuccess(int, byte[]) / onFailure(int, byte[],
 * Throwable).
 */
public abstract class ByteResponseHandler extends BaseResponseHandler {

    public ByteResponseHandler(boolean sync) {
        super(sync);
    }
}
