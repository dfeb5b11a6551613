/*
 * Decodes raw response bytes as UTF-8 text and delivers them to the subclass through onSuccess or
 * onFailure. Each dispatch method wraps the decode in a task. The task runs on a fresh thread, or
 * inline when the caller is on the looper thread or the handler is synchronous. The decoded result
 * is then handed to postRunnable from the base class, which runs the abstract callback. A decode
 * failure is reported as onFailure with a null body.
 */
package com.transsion.http.callback;

import android.os.Looper;

import java.io.UnsupportedEncodingException;

public abstract class AsyncResponseHandler extends BaseResponseHandler {

    public AsyncResponseHandler(boolean sync) {
        super(sync);
    }

    public AsyncResponseHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void dispatchSuccess(final int statusCode, final byte[] responseBody) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    final String responseString = decodeString(responseBody, "UTF-8");
                    postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(statusCode, responseString);
                        }
                    });
                } catch (final UnsupportedEncodingException e) {
                    postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // The body is null here, and the error is the encoding exception's
                            // cause, which may itself be null.
                            onFailure(statusCode, (String) null, e.getCause());
                        }
                    });
                }
            }
        };
        // A new thread is started only when the caller is neither the looper thread nor
        // synchronous; otherwise decoding happens on the calling thread.
        if (!isLooperThread() && !isSynchronous()) {
            new Thread(r).start();
        } else {
            r.run();
        }
    }

    @Override
    public void dispatchFailure(final int statusCode, final byte[] responseBody, final Throwable error) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    final String responseString = decodeString(responseBody, "UTF-8");
                    postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // The original error is passed through unchanged; only the body is
                            // decoded.
                            onFailure(statusCode, responseString, error);
                        }
                    });
                } catch (final UnsupportedEncodingException e) {
                    postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            onFailure(statusCode, (String) null, e.getCause());
                        }
                    });
                }
            }
        };
        if (!isLooperThread() && !isSynchronous()) {
            new Thread(r).start();
        } else {
            r.run();
        }
    }

    public abstract void onSuccess(int statusCode, String responseBody);

    public abstract void onFailure(int statusCode, String responseBody, Throwable error);

    /**
     * Null bytes give null. One leading U+FEFF byte order mark is dropped, so the UTF-8 bytes EF
     * BB BF 6F 6B decode to "ok" rather than a three-character string.
     */
    public static String decodeString(byte[] stringBytes, String encoding) throws UnsupportedEncodingException {
        String string = stringBytes == null ? null : new String(stringBytes, encoding);
        if (string != null && string.startsWith("\ufeff")) {
            return string.substring(1);
        } else {
            return string;
        }
    }
}
