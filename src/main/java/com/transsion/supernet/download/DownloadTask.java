/*
 * Downloads one URL into a file and reports progress, success or failure to a ProgressCallback on
 * the main thread. Callers set the client, callback, target file, URL and optional hash through
 * the chained setters, then call start. start deletes any existing target and enqueues the request
 * with this object as the Callback. onResponse checks the status and free space, then
 * writeResponse streams the body to disk while feeding a Verifier. Results are posted to the
 * main-looper handler, which turns what codes 1, 2 and 3 into onProgress, onSuccess and onError.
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
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

public class DownloadTask implements Callback {

    private String url;
    private File targetFile;
    private HttpClient client;
    private ProgressCallback callback;
    /**
     * Used when no expected hash is set or MD5 cannot be created, and it accepts any download.
     */
    private Verifier defaultVerifier = new NullVerifier();
    /**
     * Compared with the lowercase hex MD5 of the written bytes; null turns verification off.
     */
    private String expectedHash;

    public DownloadTask setClient(HttpClient client) {
        this.client = client;
        return this;
    }

    public DownloadTask setCallback(ProgressCallback callback) {
        this.callback = callback;
        return this;
    }

    public DownloadTask setTargetFile(File file) {
        this.targetFile = file;
        return this;
    }

    public DownloadTask setExpectedHash(String expectedHash) {
        this.expectedHash = expectedHash;
        return this;
    }

    public DownloadTask setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Free bytes are block size times available blocks on the parent directory's filesystem; any
     * exception counts as enough space, so the download goes ahead.
     */
    private boolean hasEnoughSpace(File file, long length) {
        try {
            StatFs stat = new StatFs(file.getParent());
            return length < stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } catch (Exception e) {
        }
        return true;
    }

    private Verifier createVerifier() {
        if (expectedHash == null) {
            return defaultVerifier;
        } else {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                return new Md5Verifier(md5);
            } catch (NoSuchAlgorithmException e) {
            }
        }
        return defaultVerifier;

    }

    /**
     * The client, callback, target file and URL must all be set first, or requireNonNull throws
     * before onStart runs. onStart runs on the caller's thread, and later events arrive through
     * the main-thread handler.
     */
    public void start() {
        Objects.requireNonNull(client);
        Objects.requireNonNull(callback);
        Objects.requireNonNull(targetFile);
        Objects.requireNonNull(url);
        callback.onStart();
        if (targetFile.exists()) {
            if (!targetFile.delete()) {
                notifyError(new IllegalAccessException("file delete error"));
                return;
            }
        }
        HttpRequest request = HttpRequest.create(url);
        client.newCall(request).enqueue(this);
    }

    /**
     * Clears every pending progress or success message so that the error is the last callback
     * queued, then posts it with what 3.
     */
    private void notifyError(Exception e) {
        handler.removeCallbacksAndMessages(null);
        Message message = handler.obtainMessage(3, e);
        handler.sendMessage(message);
    }

    @Override
    public void onResponse(HttpResponse response) {
        // Any status of 300 or above, redirects included, is reported as an error without the body
        // being read.
        if (response.code >= 300) {
            notifyError(new IllegalStateException("http error:" + response.code));
            return;
        }
        long size = response.contentLength;
        if (!hasEnoughSpace(targetFile, size)) {
            notifyError(HttpError.SPACE_NOT_ENOUGH);
            return;
        }
        writeResponse(response, size);
    }

    /**
     * Copies the body in 8 KB chunks and feeds the verifier exactly the bytes that were written.
     */
    private void writeResponse(HttpResponse response, long size) {
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        long time = System.currentTimeMillis();
        Verifier verifier = createVerifier();
        try {
            InputStream inputStream = response.openBody();
            input = new BufferedInputStream(inputStream);
            FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
            output = new BufferedOutputStream(fileOutputStream);
            byte[] buffer = new byte[8192];
            int length;
            long read = 0;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
                read += length;
                long current = System.currentTimeMillis();
                verifier.update(buffer, 0, length);
                // Progress is posted at most about once per 100 ms as a percentage; for example,
                // 4096 of 8192 bytes gives 50.0, which the handler turns into 0.5.
                if (current - time > 100) {
                    Message message = handler.obtainMessage(1, read * 100f / size);
                    handler.sendMessage(message);
                    time = current;
                }
            }
            // A shortfall of one byte is tolerated: with size 1000, reading 999 bytes passes and
            // reading 998 fails.
            if ((size - read) > 1) {
                //长度不一致
                notifyError(HttpError.LENGTH_NOT_MATCH);
            } else if (!verifier.match(expectedHash)) {
                notifyError(HttpError.LENGTH_NOT_MATCH);
            } else {
                // Closed before success is posted so that the file is fully written when the
                // callback sees it; the finally block closes it again.
                output.close();
                handler.sendEmptyMessage(2);
            }
        } catch (Exception exception) {
            notifyError(HttpError.writeError(exception));
        } finally {

            // Runs on every path, so both streams and the response body are released whether the
            // copy succeeded or failed.
            closeQuietly(output);
            closeQuietly(input);
            response.closeBody();

        }
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onFailure(IOException exception) {
        notifyError(exception);
    }

    // what: 1 = progress, 2 = success, 3 = error
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler is bound to the main looper, so every callback except onStart runs on
            // the main thread; unknown what codes return false.
            if (msg.what == 1) {
                // The percentage from writeResponse is scaled back to a fraction.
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
}
