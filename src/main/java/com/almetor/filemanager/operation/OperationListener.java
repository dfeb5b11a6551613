/*
 * Callbacks for an operation's progress, completion and error, each tagged by an int.
 */
package com.almetor.filemanager.operation;

public interface OperationListener {
    void onProgress(int what, ProgressInfo progressInfo);
    void onComplete(int what, int errorCode);
    void onError(int what);
}
