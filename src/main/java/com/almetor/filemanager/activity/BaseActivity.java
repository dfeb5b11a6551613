/*
 * Gives secondary screens a shared base: onCreate sets the activity_base layout and turns on the
 * action bar's up arrow, and pressing up finishes the activity instead of opening a declared
 * parent. Subclasses call super.onCreate first and then fill the content container that layout
 * provides.
 */
package com.almetor.filemanager.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import com.almetor.filemanager.R;

import transsion.support.v7.app.ActionBar;
import transsion.support.v7.app.AppCompatActivity;

/**
 * Parent of the secondary screens (search, settings): the content container activity_content,
 * the action bar with its up arrow (up closes the screen) and the storage permission request.
 */
public class BaseActivity extends AppCompatActivity {
    public static final int REQUEST_STORAGE_PERMISSIONS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // only turned on when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow; finishing returns to whatever screen started this
        // one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Asks for read and write access to storage unless it is already granted. */
    public void requestStoragePermissions() {
        // Runtime grants exist only from API 23; below that the manifest grant applies. Only the
        // write permission is checked, but both are asked for together, and the answer comes back
        // to onRequestPermissionsResult with code 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSIONS);
        }
    }
}
