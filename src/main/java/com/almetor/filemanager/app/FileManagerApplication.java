package com.almetor.filemanager.app;

import android.app.Application;

import com.almetor.filemanager.model.StorageInfo;
import com.transsion.analytics.EventTracker;
import com.transsion.core.CoreManager;

/**
 * Starts the libraries every screen and the operation service rely on before any of them runs:
 * the core library, the analytics tracker (whose getInstance is null until initialize) and the
 * cache of storage volume paths.
 */
public class FileManagerApplication extends Application {
    /** The analytics key the file manager reports under. */
    static final String ANALYTICS_APP_KEY = "filemanager";

    @Override
    public void onCreate() {
        super.onCreate();
        CoreManager.init(this);
        EventTracker.initialize(this, ANALYTICS_APP_KEY);
        // Every entry point (the launcher, an ACTION_SEARCH, the service) reads the storage paths.
        StorageInfo.updateStorageVolumes(this);
    }
}
