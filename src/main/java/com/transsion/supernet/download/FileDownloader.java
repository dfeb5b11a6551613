/*
 * Downloads an HttpRequest into a file through the given HttpClient, and all of the work happens
 * inside one download call. Each call builds its own main-looper handler, which turns messages 1,
 * 2 and 3 into onProgress, onSuccess and onError. It then deletes any existing file and enqueues
 * the request with an anonymous Callback. That callback checks the status and free space, streams
 * the body to the file and posts throttled progress. Errors go to the front of the handler queue,
 * and some error paths also drop pending progress messages.
 */
package com.transsion.supernet.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.transsion.supernet.core.Callback;
import com.transsion.supernet.core.HttpClient;
import com.transsion.supernet.core.HttpError;
import com.transsion.supernet.core.HttpRequest;
import com.transsion.supernet.core.HttpResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDownloader {
    private int retryCount = 0;
    private HttpClient client;

    public FileDownloader(HttpClient client) {
        this.client = client;
    }

    /**
     * Free bytes are block size times available blocks on the parent directory's filesystem; this
     * method throws on failure, and its caller catches that and proceeds.
     */
    private boolean hasEnoughSpace(File file, long length) {
        StatFs stat = new StatFs(file.getParent());
        return length < stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
    }

    /**
     * The file is overwritten, and callback is used on both the caller's thread and the main
     * thread, so it must not be null.
     */
    public void download(HttpRequest request, final File file, final ProgressCallback callback) {
        // what: 1 = progress, 2 = success, 3 = error
        final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    float progress = (float) msg.obj;
                    callback.onProgress(progress * 1.0f / 100);
                    return true;
                } else if (msg.what == 2) {
                    callback.onSuccess();
                    return true;
                } else if (msg.what == 3) {
                    Exception exception = (Exception) msg.obj;
                    callback.onError(exception);
                    return true;
                }
                return false;
            }
        });
        // Runs synchronously on the caller's thread before anything is queued.
        callback.onStart();
        if (file.exists()) {
            if (!file.delete()) {
                Message message = handler.obtainMessage(3, new IllegalAccessException("file delete error"));
                // Posting at the front makes this error come before any queued message, and the
                // request is never sent.
                handler.sendMessageAtFrontOfQueue(message);
                return;
            }
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(HttpResponse response) {
                // Any status of 300 or above is an error, and the body is not read.
                if (response.code >= 300) {
                    Message message = handler.obtainMessage(3, new IllegalStateException("http error:" + response.code));
                    handler.sendMessageAtFrontOfQueue(message);
                    return;
                }
                final long contentLength = response.contentLength;
                try {
                    if (!hasEnoughSpace(file, contentLength)) {
                        Message message = handler.obtainMessage(3, HttpError.SPACE_NOT_ENOUGH);
                        // Pending progress is removed so that no stale update arrives after the
                        // error.
                        handler.removeMessages(1);
                        handler.sendMessageAtFrontOfQueue(message);
                        return;
                    }
                } catch (Exception e) {

                }
                long time = System.currentTimeMillis();
                BufferedInputStream input = null;
                BufferedOutputStream output = null;
                try {
                    final InputStream inputStream = response.openBody();
                    input = new BufferedInputStream(inputStream);
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    output = new BufferedOutputStream(fileOutputStream);
                    byte[] buffer = new byte[8192];
                    int length;
                    long read = 0;
                    while ((length = input.read(buffer)) != -1) {
                        output.write(buffer, 0, length);
                        read += length;
                        long current = System.currentTimeMillis();
                        // Progress is posted at most about once per 100 ms as a percentage; for
                        // example, 2048 of 8192 bytes gives 25.0, which the handler divides into
                        // 0.25.
                        if (current - time > 100) {
                            Message message = handler.obtainMessage(1, read * 100f / contentLength);
                            handler.sendMessage(message);
                            time = current;
                        }
                    }
                    // The check needs a positive expected length, so a zero or negative
                    // contentLength always counts as complete; otherwise a shortfall of more than
                    // one byte is an error.
                    if (contentLength - read > 1 && contentLength > 0) {
                        Message message = handler.obtainMessage(3, HttpError.LENGTH_NOT_MATCH);
                        handler.removeMessages(1);
                        handler.sendMessageAtFrontOfQueue(message);
                    } else {
                        // Closed before success is posted so that the file is complete when
                        // onSuccess runs.
                        output.close();
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Message message = handler.obtainMessage(3, HttpError.writeError(exception));
                    handler.removeMessages(1);
                    handler.sendMessageAtFrontOfQueue(message);
                } finally {
                    // Flush and close run on every path, including success where the stream is
                    // already closed; any IOException here is only printed.
                    if (output != null) {
                        try {
                            output.flush();
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    response.closeBody();
                }
            }

            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
                Message message = handler.obtainMessage(3, e);
                handler.sendMessageAtFrontOfQueue(message);
            }
        });
    }
}
