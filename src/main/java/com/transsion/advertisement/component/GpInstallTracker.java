/*
 * Keeps a duplicate-free list of package names behind the tracker's lock. Readers get a copy they
 * can iterate while others add or remove entries.
 */
package com.transsion.advertisement.component;

import java.util.ArrayList;

/**
 * The packages installed since the ad views last refreshed, so the views can drop their ads.
 */
public class GpInstallTracker {

    private final ArrayList<String> installedApps = new ArrayList<>();

    public synchronized void addGpInstallSuccessApp(String packageName) {
        if (!installedApps.contains(packageName)) {
            installedApps.add(packageName);
        }
    }

    public synchronized ArrayList<String> getGpInstallSuccessApps() {
        return new ArrayList<>(installedApps);
    }

    public synchronized void removeGpInstallSuccessApp(String packageName) {
        installedApps.remove(packageName);
    }
}
