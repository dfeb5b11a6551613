/*
 * Tracks one AdDownloadTask per package name under the manager's lock. This lets a view find a
 * running download and attach its listener; the task is dropped and its apk deleted through
 * removeProcess. clearCacheFiles works on the cache dir directly, apart from the map.
 */
package com.transsion.advertisement.component;

import com.transsion.advertisement.AdManager;
import com.transsion.advertisement.presenter.AdLoader;
import com.transsion.advertisement.util.AdLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The apk ads being downloaded or installed, one task per package, until the package is added.
 */
public class InstallTaskManager {

    private final Map<String, AdDownloadTask> processes = new HashMap<>();

    public synchronized boolean hasProcess(String packageName) {
        return processes.containsKey(packageName);
    }

    public synchronized AdDownloadTask getProcess(String packageName) {
        return processes.get(packageName);
    }

    public synchronized void addProcess(String packageName, AdDownloadTask task) {
        // A second task for the same package replaces the first in the map.
        processes.put(packageName, task);
    }

    public synchronized void setProcessCallback(String packageName, AdLoader.ProgressListener listener) {
        AdDownloadTask task = processes.get(packageName);
        if (task != null) {
            task.setListener(listener);
        }
    }

    /**
     * Ends the package's task and deletes its apk.
     */
    public synchronized void removeProcess(String packageName) {
        AdDownloadTask task = processes.remove(packageName);
        // The delete runs only when a task was registered, and the log line only when a file was
        // actually removed.
        if (task != null && task.getCacheFile().delete()) {
            AdLog.logMessage("apk of " + packageName + " deleted");
        }
    }

    /**
     * Deletes the apks left in the cache dir by an earlier run.
     */
    public void clearCacheFiles() {
        File[] files = AdManager.getInstance().getCacheDir().listFiles();
        // listFiles gives null when the dir is missing or cannot be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Deletes every file ending in .apk, which covers the packageName.apk files
            // AdDownloadTask writes; a failed delete is logged and the loop goes on.
            if (file.getName().endsWith(".apk") && !file.delete()) {
                AdLog.logWarning("cannot delete " + file);
            }
        }
    }
}
