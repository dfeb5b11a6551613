/*
 * Mutable progress record for one file operation. It holds the current path, byte and file totals
 * and counts, a separate progress int, an error code and a fixed cancellable flag. Mutators are
 * package-private, so only classes in this package update it while the public getters serve
 * listeners. isTimeToUpdate throttles reporting to at most one true result per 200 ms.
 */
package com.almetor.filemanager.operation;

import com.almetor.filemanager.util.FileLog;

public class ProgressInfo {

    // 上一次更新进度的时间，用于限制更新频率
    private long lastUpdateTime = 0;

    // 当前开始处理的文件路径
    private String path;
    private long totalSize;
    private long currentSize;
    private long totalNumber;
    private long currentNumber;
    /**
     * Set only through setProgress and never derived from the size or number fields.
     */
    private int mProgress;

    private final boolean cancellable;

    /**
     * Set only by the first constructor; the second constructor always uses 0.
     */
    private int mErrorCode ;

    /**
     * 缺省进度对象
     */
    ProgressInfo(int errorCode,boolean cancellable) {
        FileLog.logDebug("ProgressInfo","ProgressInfo,errorCode="+errorCode);
        // Starting the clock at construction means isTimeToUpdate returns false for the first 200
        // ms.
        lastUpdateTime = System.currentTimeMillis();
        this.path = "";
        this.totalSize = 0;
        this.currentSize = 0;
        this.totalNumber = 0;
        this.currentNumber = 0;
        this.mProgress=0;
        this.mErrorCode = errorCode;
        this.cancellable = cancellable;
    }

    /**
     * 带有路径、大小与数量的进度对象
     */
    ProgressInfo(String path, long totalSize, long currentSize, long totalNumber, long currentNumber) {
        FileLog.logInfo("ProgressInfo", "ProgressInfo, totalSize=" + totalSize + ", currentSize=" + currentSize
                + ", totalNumber=" + totalNumber + ", currentNumber=" + currentNumber);

        lastUpdateTime = System.currentTimeMillis();
        this.path = path;
        this.totalSize = totalSize;
        this.currentSize = currentSize;
        this.totalNumber = totalNumber;
        this.currentNumber = currentNumber;
        this.mProgress=0;
        this.mErrorCode = 0;
        // Progress built with sizes and numbers is never cancellable.
        this.cancellable = false;
    }

    public String getPath() {
        return path;
    }

    public int getProgress(){return mProgress;}

    public long getTotalSize() {
        return totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public long getTotalNumber() {
        return totalNumber;
    }

    public long getCurrentNumber() {
        return currentNumber;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    void setPath(String path) {
        this.path = path;
    }
    void setProgress(int progress){mProgress=progress;}

    void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
    void setTotalNumber(long totalNumber) {
        this.totalNumber = totalNumber;
    }

    /**
     * Accumulates without any bound, so currentSize can pass totalSize if callers over-report.
     */
    void addCurrentSize(long size) {
        currentSize += size;
    }

    void addCurrentNumber(long number) {
        currentNumber += number;
    }

    /**
     * Reads the clock again when resetting. For example, with a last update at 1000, a call at
     * 1150 returns false, and a call at 1201 returns true and moves the mark to about 1201.
     */
    boolean isTimeToUpdate() {
        if (System.currentTimeMillis() - lastUpdateTime > 200) {
            lastUpdateTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

}
