/*
 * Keeps a first-launch flag as a boolean in the app's default shared preferences. isFirstEnter
 * reports true until setFirstEnter stores false.
 */
package com.almetor.filemanager.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class FirstEnterPrefs {

    /**
     * apply() writes to disk in the background but updates the in-memory value at once, so an
     * immediate isFirstEnter already sees it.
     */
    public static void setFirstEnter(Context context, boolean firstEnter) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("first_enter_key", firstEnter)
                .apply();
    }

    public static boolean isFirstEnter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("first_enter_key", true);
    }
}
