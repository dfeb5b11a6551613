/*
 * Callbacks through which a task reports progress per path and its final error code.
 */
package com.almetor.filemanager.operation;

public interface TaskListener {
    void onItemProgress(String path, ProgressInfo progressInfo);
    void onFinished(int errorCode);
}
