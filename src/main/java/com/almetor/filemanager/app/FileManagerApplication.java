/*
 * Application.onCreate runs before any activity or service of the process, so the core library and
 * the volume path cache are ready whichever entry point starts the process.
 */
package com.almetor.filemanager.app;

import android.app.Application;

import com.almetor.filemanager.model.StorageInfo;
import com.transsion.core.CoreManager;

/**
 * Starts what every screen and the operation service rely on before any of them runs: the core
 * library and the cache of storage volume paths. (The analytics tracker is started by MainActivity.)
 */
public class FileManagerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CoreManager.init(this);
        // Every entry point (the launcher, an ACTION_SEARCH, the service) reads the storage paths.
        StorageInfo.updateStorageVolumes(this);
    }
}
