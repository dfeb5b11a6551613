/*
 * Runs one request for a dispatcher and reports to its callback. load picks the thread. perform
 * checks the disk cache, opens the connection through the RequestFactory, reads the body, stores a
 * 2xx body, and delivers success or failure. The deliver helpers route the outcome through a
 * BaseResponseHandler's dispatch methods so its thread choice applies, and call plain callbacks
 * directly. onStart and onFinish wrap every run, whether it is a cache hit or a network request.
 */
package com.transsion.http.loader;

import com.transsion.core.pool.ThreadPoolManager;
import com.transsion.http.CacheKey;
import com.transsion.http.HttpDispatcher;
import com.transsion.http.cache.ByteBufferFileWriter;
import com.transsion.http.cache.CacheWriter;
import com.transsion.http.cache.DiskCache;
import com.transsion.http.callback.BaseResponseHandler;
import com.transsion.http.callback.ResponseCallback;
import com.transsion.http.config.HttpConfigHolder;
import com.transsion.http.log.LoggerProvider;
import com.transsion.http.util.FileBufferUtils;
import com.transsion.http.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Runs a request: on the caller's thread for a synchronous handler, else on the core pool. With
 * useCache a fresh cached response answers it (status 200) and a 2xx response is cached.
 */
public class CacheLoader implements CacheLoaderCallback {
    private static final String TAG = "HttpLoader";

    @Override
    public void load(final HttpDispatcher dispatcher, final ResponseCallback callback) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                // onStart and onFinish are called on the running thread, not posted, so with a
                // looper handler onFinish can arrive before the posted result.
                callback.onStart();
                try {
                    perform(dispatcher, callback);
                } finally {
                    callback.onFinish();
                }
            }
        };
        // Only a BaseResponseHandler can ask for synchronous running; any other callback always
        // runs on the pool.
        if (callback instanceof BaseResponseHandler && ((BaseResponseHandler) callback).isSynchronous()) {
            request.run();
        } else {
            ThreadPoolManager.getInstance().execute(request);
        }
    }

    private void perform(HttpDispatcher dispatcher, ResponseCallback callback) {
        HttpConfigHolder config = dispatcher.getConfig();
        RequestKey key = new RequestKey(config.getMethod(), config.getUrl(), config.getContent());
        // A null cache means no read and no write: either useCache is off or the dispatcher gave
        // no cache.
        DiskCache diskCache = config.isUseCache() ? dispatcher.getDiskCache() : null;
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            if (diskCache != null) {
                // A null file is a miss and falls through to the network.
                File file = diskCache.getFile(key);
                if (file != null) {
                    LoggerProvider.logger.debug(TAG, "from cache: " + config.getUrl());
                    // A hit is reported as 200 whatever status the stored response had, and no
                    // connection is opened.
                    deliverSuccess(callback, HttpURLConnection.HTTP_OK,
                            FileBufferUtils.toByteArray(FileBufferUtils.mapFile(file)));
                    return;
                }
            }
            LoggerProvider.logger.debug(TAG, config.getMethod() + " " + config.getUrl());
            connection = dispatcher.getRequestFactory().create();
            // From status 400 on, the body comes from the error stream, which may be null; then no
            // body is read.
            int code = connection.getResponseCode();
            in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // body stays null when there is no stream or readBytes is off; bytes is its copy for
            // the callback.
            final ByteBuffer body = in == null || !config.isReadBytes() ? null : FileBufferUtils.readToBuffer(in);
            byte[] bytes = body == null ? null : FileBufferUtils.toByteArray(body);
            LoggerProvider.logger.verbose(TAG, "response " + code + " of " + config.getUrl());
            // Only 2xx is success; codes such as 304 or 404 go to failure, with the code and any
            // error body passed on.
            if (code >= 200 && code < 300) {
                // Only a 2xx response with a body is cached, under the same key as the lookup
                // above.
                if (diskCache != null && body != null) {
                    diskCache.put(key, new CacheWriter() {
                        @Override
                        public boolean write(File file) {
                            // duplicate gives the writer its own position over the same bytes, so
                            // writing moves nothing in body.
                            return new ByteBufferFileWriter().write(body.duplicate(), file, 0);
                        }
                    });
                }
                deliverSuccess(callback, code, bytes);
            } else {
                deliverFailure(callback, code, bytes, new IOException("HTTP " + code + " " + config.getUrl()));
            }
        } catch (Exception e) {
            LoggerProvider.logger.error(TAG, "request failed: " + config.getUrl(), e);
            // Status 0 marks a failure with no HTTP response, such as a timeout or a failed cache
            // read.
            deliverFailure(callback, 0, null, e);
        } finally {
            // Runs on every path, including the cache hit, where both are still null.
            IOUtil.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void deliverSuccess(ResponseCallback callback, int code, byte[] bytes) {
        if (callback instanceof BaseResponseHandler) {
            ((BaseResponseHandler) callback).dispatchSuccess(code, bytes);
        } else {
            callback.onSuccess(code, bytes);
        }
    }

    private static void deliverFailure(ResponseCallback callback, int code, byte[] bytes, Throwable error) {
        if (callback instanceof BaseResponseHandler) {
            ((BaseResponseHandler) callback).dispatchFailure(code, bytes, error);
        } else {
            callback.onFailure(code, bytes, error);
        }
    }

    /** A response's cache key: method, URL and body. */
    private static final class RequestKey implements CacheKey {
        private final String text;

        RequestKey(String method, String url, String content) {
            // Example: a GET gives the method, a space and the URL; a POST with body {} adds a
            // line break and {}. Requests that differ only in body therefore get separate entries.
            text = method + ' ' + url + (content == null ? "" : '\n' + content);
        }

        @Override
        public void updateDigest(MessageDigest digest) {
            digest.update(text.getBytes(CHARSET_UTF8));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof RequestKey && ((RequestKey) o).text.equals(text);
        }

        @Override
        public int hashCode() {
            return text.hashCode();
        }
    }
}
