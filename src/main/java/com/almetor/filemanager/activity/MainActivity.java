/*
 * Decides at launch which of two fragments shows first, then sends navigation, back presses,
 * sorting and refreshes to whichever one is visible. The launch mode is fixed in onCreate: a pick
 * intent or a refresh_path extra starts on the browser and puts the home grid out of reach, so
 * back and showCategory finish the activity instead. The extras themselves are applied once, in
 * onStart, after the fragments have views. The fragments share the action mode and the progress
 * dialog held here, and both report back through the TaskListener callbacks.
 */
package com.almetor.filemanager.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;

import com.almetor.filemanager.R;
import com.almetor.filemanager.control.FileSortHelper;
import com.almetor.filemanager.fragment.FileCategoryFragment;
import com.almetor.filemanager.fragment.FileViewFragment;
import com.almetor.filemanager.model.FileCategory;
import com.almetor.filemanager.model.StorageInfo;
import com.almetor.filemanager.operation.ProgressInfo;
import com.almetor.filemanager.operation.TaskListener;
import com.almetor.filemanager.util.FileLog;
import com.almetor.filemanager.util.FirstEnterPrefs;
import com.almetor.filemanager.view.FileProgressDialog;
import com.transsion.advertisement.AdManager;
import com.transsion.analytics.EventTracker;
import com.transsion.advertisement.third.trassion.NativeMultiMediaAD;

import java.io.File;

import transsion.support.v7.app.AppCompatActivity;
import transsion.support.v7.view.ActionMode;

/**
 * The launcher screen. It holds two fragments: the category home (1, FileCategoryFragment) and
 * the folder browser (2, FileViewFragment), and switches between them (showCategory/showView).
 * It is the TaskListener of both: a progress message shows a progress dialog, and a finished
 * category card (placement 113 to 116) loads its ad, whose result shows or hides the card.
 * ACTION_PICK / ACTION_GET_CONTENT open the browser in pick mode; the extras refresh_path and
 * leap_path open a folder (and highlight a file in it).
 */
public class MainActivity extends AppCompatActivity implements TaskListener {
    private static final String TAG = "MainActivity";

    /**
     * Request codes: 301 is the storage-volume tree grant handled in onActivityResult, 302 is the
     * first-run privacy notice, and 100 is the storage permission request, the same value
     * BaseActivity uses.
     */
    public static final int REQUEST_VOLUME_ACCESS = 301;
    public static final int REQUEST_PRIVACY_NOTICE = 302;
    public static final int REQUEST_STORAGE_PERMISSIONS = 100;

    /** The analytics key the file manager reports under. */
    static final String ANALYTICS_APP_KEY = "filemanager";

    // Settings the ad stack starts with.
    static final String AD_APP_KEY = "filemanager";
    static final String AD_CHANNEL = "default";
    static final String AD_CODE = "filemanager";

    /**
     * The tags let onCreate find the fragments the FragmentManager restored after a recreate,
     * rather than adding a second pair.
     */
    private static final String TAG_CATEGORY = "category";
    private static final String TAG_VIEW = "view";

    /**
     * Both fragments implement this. onBack returns true when the fragment has handled back
     * itself, and then the activity does nothing more.
     */
    public interface IBackPressedListener {
        boolean onBack();
    }

    public interface OnShareKeyListener {
        void onShareKeyLongPress();
    }

    private FileCategoryFragment categoryFragment;
    private FileViewFragment viewFragment;
    /**
     * The multi-select action mode a fragment opened. It is kept here so that switching fragments
     * can close it first.
     */
    private ActionMode actionMode;
    private FileProgressDialog progressDialog;

    private boolean setupDone;
    /**
     * Set by handleLaunchExtras when a leap_path extra comes with refresh_path; fragments read it
     * back through isLeapToPath.
     */
    private boolean leapToPath;
    /**
     * True when launched with a refresh_path extra. Like pickMode, it keeps the home grid out of
     * reach, so back and showCategory finish the activity.
     */
    private boolean shortcut;
    private boolean pickMode;
    /**
     * onStart runs every time the activity returns to the foreground; this flag makes the launch
     * extras apply only once per activity instance.
     */
    private boolean extrasHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The storage paths are read by both fragments while they build their views.
        StorageInfo.updateStorageVolumes(this);
        // The screens and the operations they start report through the tracker.
        EventTracker.initialize(getApplicationContext(), ANALYTICS_APP_KEY);
        startAdStack();

        Intent intent = getIntent();
        String action = intent.getAction();
        // Both pick actions are treated alike: handleLaunchExtras opens the browser at "/" with
        // the storage list shown.
        pickMode = Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action);
        shortcut = !TextUtils.isEmpty(intent.getStringExtra("refresh_path"));

        FragmentManager fm = getFragmentManager();
        categoryFragment = (FileCategoryFragment) fm.findFragmentByTag(TAG_CATEGORY);
        viewFragment = (FileViewFragment) fm.findFragmentByTag(TAG_VIEW);
        // Both fragments are added only on a first creation. After a recreate both come back from
        // the manager, so checking one is enough. Pick and shortcut launches hide the home grid;
        // any other launch hides the browser.
        if (categoryFragment == null) {
            categoryFragment = new FileCategoryFragment();
            viewFragment = new FileViewFragment();
            fm.beginTransaction()
                    .add(R.id.main_content, categoryFragment, TAG_CATEGORY)
                    .add(R.id.main_content, viewFragment, TAG_VIEW)
                    .hide(pickMode || shortcut ? categoryFragment : viewFragment)
                    .commit();
        }
        // This runs on every create, whether the fragments are new or restored, so both always
        // report to the current instance.
        categoryFragment.setOperationController(this);
        viewFragment.setOperationProgress(this);

        requestStoragePermissions();
        // A pick launch from another app skips the notice. If the notice is declined,
        // onActivityResult finishes the activity.
        if (!pickMode && FirstEnterPrefs.isFirstEnter(this)) {
            startActivityForResult(new Intent(this, PrivacyPolicyNoticeActivity.class),
                    REQUEST_PRIVACY_NOTICE);
        }
    }

    /** AdManager.init starts SspAdSdk.init and TAdManager in turn. */
    private void startAdStack() {
        // If the package lookup fails, both version fields stay empty and the ad stack is still
        // started.
        String versionName = "";
        String versionCode = "";
        try {
            android.content.pm.PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            FileLog.logError(TAG, "startAdStack() " + e);
        }
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AdManager.getInstance().init(getApplicationContext(), AD_APP_KEY, AD_CHANNEL, versionName,
                AD_CODE, versionCode, androidId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragments' views exist from here on, so the launch extras can be applied.
        if (!extrasHandled) {
            extrasHandled = true;
            handleLaunchExtras(getIntent());
        }
    }

    private void handleLaunchExtras(Intent intent) {
        String refreshPath = intent.getStringExtra("refresh_path");
        String leapPath = intent.getStringExtra("leap_path");
        // Pick mode ignores refresh_path and leap_path: it always shows all files from the root,
        // in storage-list mode.
        if (pickMode) {
            setCategory(FileCategory.All);
            setPath("/");
            setViewSelectable(true);
            showView();
        } else if (!TextUtils.isEmpty(refreshPath)) {
            // leap_path only counts together with refresh_path. It names the file to highlight
            // inside the refresh_path folder.
            if (!TextUtils.isEmpty(leapPath)) {
                setLeapToPath(true);
                viewFragment.setHighlightPath(leapPath);
            }
            setCategory(FileCategory.All);
            setPath(refreshPath);
            setViewSelectable(false);
            showView();
        }
    }

    /**
     * Only the write permission is checked; read and write are requested together, and the answer
     * reaches onRequestPermissionsResult with code 100.
     */
    public void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whatever the user answered, the volumes and the home screen are read again, so a new
        // grant takes effect without a restart.
        if (requestCode == REQUEST_STORAGE_PERMISSIONS) {
            onRefreshHook();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, including backing out, closes the app. Accepting clears the
        // first-enter flag so the notice is not shown again.
        if (requestCode == REQUEST_PRIVACY_NOTICE) {
            if (resultCode == Activity.RESULT_OK) {
                FirstEnterPrefs.setFirstEnter(this, false);
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_VOLUME_ACCESS && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            storeVolumeAccess(data.getData());
        }
    }

    /**
     * Keeps the granted tree and records the grant under the volume root path, the key the
     * operations read ("/storage/1234-5678" for the tree "1234-5678:").
     */
    private void storeVolumeAccess(Uri treeUri) {
        // Taking the persistable grant keeps access to the tree after the process ends and after a
        // reboot.
        getContentResolver().takePersistableUriPermission(treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The tree document id has the form volume:path. The part before the first colon is
        // compared with the last segment of each known storage path, and every path whose last
        // segment matches is flagged.
        String volume = DocumentsContract.getTreeDocumentId(treeUri).split(":")[0];
        for (String path : StorageInfo.getStoragePaths()) {
            if (path != null && new File(path).getName().equals(volume)) {
                // The preference key is the full storage path and the value is true.
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean(path, true).apply();
                FileLog.logDebug(TAG, "volume access granted for " + path);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (id == R.id.action_privacy) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back goes first to whichever fragment is visible: the home grid while the browser is
        // hidden, otherwise the browser.
        IBackPressedListener listener = viewFragment.isHidden() ? categoryFragment : viewFragment;
        if (listener.onBack()) {
            return;
        }
        // From the browser, back returns to the home grid. Pick and shortcut launches have no home
        // grid, so they fall through to the default back, which finishes the activity.
        if (!viewFragment.isHidden() && !pickMode && !shortcut) {
            showCategory();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Index 1 gives the home fragment and 2 the browser; any other index returns null.
     */
    public Fragment getFragment(int index) {
        switch (index) {
            case 1:
                return categoryFragment;
            case 2:
                return viewFragment;
            default:
                return null;
        }
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    public void setCategory(FileCategory category) {
        viewFragment.setCategory(category);
    }

    public void setPath(String path) {
        viewFragment.setPath(path);
    }

    /** True shows the storage list of the browser (its root), false the folder listing. */
    public void setViewSelectable(boolean selectable) {
        viewFragment.showStorageList(selectable);
    }

    public void showView() {
        // The action mode is closed before the switch so that a selection does not carry over into
        // the other fragment.
        if (actionMode != null) {
            actionMode.finish();
        }
        // commitAllowingStateLoss lets the switch run even after the state has been saved, for
        // example from a callback. Such a switch is not kept if the activity is then recreated.
        getFragmentManager().beginTransaction().hide(categoryFragment).show(viewFragment)
                .commitAllowingStateLoss();
    }

    public void showCategory() {
        if (actionMode != null) {
            actionMode.finish();
        }
        // Picking or a shortcut has no home grid: its way back leaves (a pick unanswered).
        if (pickMode || shortcut) {
            finish();
            return;
        }
        // Clears the back-to-home flag that setEditMode may have set, so later visits to the
        // browser behave normally.
        viewFragment.setBackToHome(false);
        getFragmentManager().beginTransaction().hide(viewFragment).show(categoryFragment)
                .commitAllowingStateLoss();
    }

    public void setSetupDone(boolean setupDone) {
        this.setupDone = setupDone;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /** Edit mode: a copy or move started on a category page; back from the browser root goes home. */
    public void setEditMode(boolean editMode) {
        viewFragment.setBackToHome(editMode);
    }

    /** Re-reads the list shown for the path, sorted: the browser's folder, or the category's files. */
    public void applySort(String path, FileSortHelper sortHelper) {
        FileLog.logDebug(TAG, "applySort() path=" + path);
        // Only the visible fragment re-reads its list with the new order.
        if (!viewFragment.isHidden()) {
            viewFragment.openPath(path, sortHelper);
        } else {
            categoryFragment.openPath(path, sortHelper);
        }
    }

    public boolean isShortcut() {
        return shortcut;
    }

    public boolean isLeapToPath() {
        return leapToPath;
    }

    public void setLeapToPath(boolean leapToPath) {
        this.leapToPath = leapToPath;
    }

    /** Re-reads the storage volumes and refreshes the home screen. */
    public void onRefreshHook() {
        // Volumes are read first so that updateUI sees newly mounted or granted storage. updateUI
        // is skipped while the home fragment has no view yet.
        StorageInfo.updateStorageVolumes(this);
        if (categoryFragment.getView() != null) {
            categoryFragment.updateUI();
        }
    }

    @Override
    public void onItemProgress(String path, ProgressInfo progressInfo) {
        // Progress can come from a task that outlives this activity. A dialog cannot be shown on a
        // finishing or destroyed activity, so the message is dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // A single dialog is created on first use and then reused; each new message replaces the
        // previous path.
        if (progressDialog == null) {
            progressDialog = new FileProgressDialog(this);
            progressDialog.setIndeterminate(true);
            // Back can dismiss the dialog, but a touch outside it cannot.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(path);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /** A category page showed its card: load the ad of that placement and show it if it came. */
    @Override
    public void onFinished(final int placeId) {
        // The ad result may arrive on another thread, so the card change is posted to the UI
        // thread. The captured placeId makes the result go to the card that asked for it.
        NativeMultiMediaAD.load(this, placeId, new NativeMultiMediaAD.MultiMediaLoadListener() {
            @Override
            public void onAdResult(int allianceId, final boolean isLoaded) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        categoryFragment.setCardVisible(placeId, isLoaded);
                    }
                });
            }
        });
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that it does not outlive the
        // activity's window.
        dismissProgress();
        super.onDestroy();
    }
}
