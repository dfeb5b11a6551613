/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics is not served
 * by Maven Central), with the members com.transsion.analytics.EventTracker calls: getInstance,
 * setAnalyticsCollectionEnabled, logEvent. Events are written to the Android log while collection
 * is enabled; nothing is sent anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /**
     * Kept only in memory and on at each process start; the real setting persists across app
     * sessions.
     */
    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.i(TAG, "logEvent " + name + " " + params);
        }
    }
}
