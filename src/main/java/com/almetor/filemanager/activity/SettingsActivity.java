/*
 * Shows the app's settings screen by hosting a preference fragment inside the activity, and keeps
 * the primary folder preference's summary in step with the folder currently stored. onCreate makes
 * sure the fragment exists and has inflated its preferences before it looks that preference up.
 * onResume fills the summary and starts listening for preference changes, and onPause stops
 * listening, so updates arrive only while the screen is in front. When no folder has been saved,
 * the phone storage path is shown instead.
 */
package com.almetor.filemanager.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;

import com.almetor.filemanager.R;
import com.almetor.filemanager.model.StorageInfo;

import java.io.File;

public class SettingsActivity extends BaseActivity
                implements SharedPreferences.OnSharedPreferenceChangeListener {
        private static final String pathSeparator = File.separator;
        private SettingsFragment settingsFragment;
        private EditTextPreference primaryFolderPref;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                FragmentManager fm = getFragmentManager();
                // Looking the fragment up by tag reuses the one the FragmentManager restores after
                // a configuration change, so a second copy is not added on top of it.
                settingsFragment = (SettingsFragment) fm.findFragmentByTag(
                    "settings");

                if (settingsFragment == null) {
                        FragmentTransaction transaction = fm.beginTransaction();
                        settingsFragment = new SettingsFragment();
                        transaction.replace(R.id.activity_content,
                            settingsFragment,
                            "settings");
                        transaction.commit();
                        // The fragment builds its preferences only when the transaction runs.
                        fm.executePendingTransactions();
                }
                // The preference under this key must be an EditTextPreference for this cast to
                // succeed; if the key is absent the field stays null and onResume throws.
                primaryFolderPref = (EditTextPreference) settingsFragment
                    .findPreference("pref_key_primary_folder");
        }

        @Override
        @SuppressLint("StringFormatInvalid")
        protected void onResume() {
                super.onResume();
                SharedPreferences sharedPrefs = settingsFragment
                    .getPreferenceScreen().getSharedPreferences();
                primaryFolderPref.setSummary(getString(
                    R.string.pref_primary_folder_summary,
                    sharedPrefs.getString("pref_key_primary_folder",
                        StorageInfo.getPhonePath())));
                // Registration is paired with the unregister call in onPause, so the listener is
                // active only between resume and pause.
                sharedPrefs.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        protected void onPause() {
                super.onPause();
                settingsFragment.getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        /**
         * Builds its preference hierarchy from XML in its own onCreate, which is why the activity
         * runs pending transactions before calling findPreference.
         */
        public static class SettingsFragment extends PreferenceFragment {

                @Override
                public void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        addPreferencesFromResource(R.xml.preferences_settings);
                }
        }

        /**
         * Fires for every preference change while registered; only the primary folder key
         * refreshes the summary, read with the same phone-path fallback as onResume.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                String key) {
                if ("pref_key_primary_folder".equals(key)) {
                        primaryFolderPref.setSummary(getString(
                            R.string.pref_primary_folder_summary,
                            sharedPreferences.getString("pref_key_primary_folder",
                                StorageInfo.getPhonePath())));
                }
        }

}
