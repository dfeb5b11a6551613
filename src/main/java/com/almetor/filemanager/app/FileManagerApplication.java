package com.almetor.filemanager.app;

import android.app.Application;

import com.transsion.analytics.EventTracker;
import com.transsion.core.CoreManager;

/**
 * Starts the libraries every screen and the operation service rely on before any of them runs:
 * the core library and the analytics tracker (whose getInstance is null until initialize).
 */
public class FileManagerApplication extends Application {
    /** The analytics key the file manager reports under. */
    static final String ANALYTICS_APP_KEY = "filemanager";

    @Override
    public void onCreate() {
        super.onCreate();
        CoreManager.init(this);
        EventTracker.initialize(this, ANALYTICS_APP_KEY);
    }
}
