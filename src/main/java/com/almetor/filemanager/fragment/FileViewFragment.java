/*
 * Shows either the list of storage volumes or the contents of one directory, in two ListViews that
 * swap visibility, and acts as the FileBrowser that FileViewInteractionHub works with. setPath
 * points the hub at a location and asks it to refresh. openPath starts a GetFileInfoTask, which
 * lists, filters, marks selected, sorts and positions entries off the UI thread before
 * onPostExecute copies them into fileInfos, the list behind the adapter. Which ListView is visible
 * is itself the home-page state read by isHomePage, so back handling, menu visibility and load
 * results all depend on showStorageList. A local storage-changed broadcast rebuilds the storage
 * list and returns to the root when the current path no longer lies on a listed storage. Under
 * ACTION_PICK or ACTION_GET_CONTENT the fragment runs in pick mode and hands its choice back as an
 * activity result.
 */
package com.almetor.filemanager.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.almetor.filemanager.R;
import com.almetor.filemanager.activity.MainActivity;
import com.almetor.filemanager.adapter.FileListAdapter;
import com.almetor.filemanager.adapter.StorageAdapter;
import com.almetor.filemanager.control.FileBrowser;
import com.almetor.filemanager.control.FileCategoryHelper;
import com.almetor.filemanager.control.FileIconLoader;
import com.almetor.filemanager.control.FileSortHelper;
import com.almetor.filemanager.control.FileViewInteractionHub;
import com.almetor.filemanager.control.NavigationManager;
import com.almetor.filemanager.model.FileCategory;
import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.model.StorageInfo;
import com.almetor.filemanager.operation.TaskListener;
import com.almetor.filemanager.util.FileLog;
import com.almetor.filemanager.util.FileUtil;
import com.almetor.filemanager.util.HiddenFileFilter;
import com.almetor.filemanager.util.SdkVersion;
import com.transsion.advertisement.third.trassion.NativeMultiMediaAD;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import transsion.support.v7.app.ActionBar;
import transsion.support.v7.view.ActionMode;

/**
 * The fragment is the FileBrowser for its own FileViewInteractionHub and receives back and
 * share-key events from MainActivity. The activity and all views are set in onCreateView, so any
 * method using them needs that call first.
 */
public class FileViewFragment extends Fragment
        implements MainActivity.IBackPressedListener, MainActivity.OnShareKeyListener, FileBrowser {

    private static final String TAG = "FileViewFragment";

    private MainActivity activity;
    private View mRootView;
    private View mEmptyView;
    private ListView fileListView;
    private String currentPath;
    /**
     * Backs fileAdapter, which is built over this same list, so it is cleared and refilled in
     * place and never replaced. Every change must be followed by notifyDataSetChanged.
     */
    private ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
    private ArrayAdapter<FileInfo> fileAdapter;
    /**
     * Path of the entry to scroll to after the next load. loadFileInfos turns it into a saved
     * first visible item, and onPostExecute resets it to "".
     */
    private String highlightPath = "";
    private NavigationManager navigationManager;
    private GetFileInfoTask fileInfoTask;
    private MenuItem createFolderMenuItem;

    /**
     * Only the create-folder item is handled. Returning true for every item marks the click as
     * consumed.
     */
    private MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_create_folder:
                    interactionHub.showCreateFolderDialog();
                    break;
            }
            return true;
        }
    };

    private class PathScrollPositionItem {
    }

    private ArrayList<PathScrollPositionItem> pathScrollPositions = new ArrayList<PathScrollPositionItem>();
    private FileIconLoader iconLoader;
    private FileCategoryHelper categoryHelper;
    private FileViewInteractionHub interactionHub;
    private boolean backspaceExit;
    private String originPath;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it only works while the
     * view exists. The work is moved onto the UI thread because it changes adapters and view
     * visibility.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            FileLog.logVerbose(TAG, "received broadcast:" + intent.toString());
            if (TextUtils.equals(action, "com.almetor.filemanager.action.STORAGE_CHANGED")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStorageList();
                        // Go back to the storage list unless the current path lies on a still present storage
                        boolean needShowHome = true;
                        String currentPath = interactionHub.getCurrentPath();
                        // A match is a plain string prefix test. For example, "/storage/X/Music"
                        // stays open while a storage entry "/storage/X" is still listed. The root
                        // "/" and an empty path always lead back to the storage list.
                        for (FileInfo fileInfo : storageInfos) {
                            if (!TextUtils.isEmpty(currentPath)
                                    && !TextUtils.equals("/", currentPath)
                                    && (fileInfo != null) && currentPath.startsWith(fileInfo.filePath)) {
                                needShowHome = false;
                                break;
                            }
                        }
                        if (needShowHome) {
                            // setPath runs before showStorageList(true), so the storage list is
                            // already showing when the root path is reached.
                            setPath("/");
                            showStorageList(true);
                        } else {
                            // The current path is still valid, so the view is redrawn in place.
                            // This also shows the unavailable page if storage is no longer
                            // mounted.
                            updateUI3();
                        }
                    }
                });
                return;
            }
        }
    };

    /**
     * Opening a storage entry always navigates into it. For the external or secondary card, card
     * access is first requested unless the grant stored under the volume root is set or the platform
     * does not need it.
     */
    private AdapterView.OnItemClickListener storageItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FileInfo fileInfo = (FileInfo) parent.getAdapter().getItem(position);
            if (fileInfo != null) {
                FileLog.logDebug(TAG, "StorageAdapter onItemClick() fileInfo.filePath=" + fileInfo.filePath);
                if (fileInfo.filePath.equals(StorageInfo.getSdcardPath())
                        || fileInfo.filePath.equals(StorageInfo.getUsbPath())) {
                    // The grant flag is read from default shared preferences, keyed by the volume
                    // root of the tapped path, and defaults to false.
                    boolean grantedAccess = PreferenceManager.getDefaultSharedPreferences(getContext())
                            .getBoolean(StorageInfo.getVolumeRootOf(fileInfo.filePath), false);
                    FileLog.logDebug(TAG, "StorageAdapter onItemClick() grantedAccess=" + grantedAccess);
                    if (!grantedAccess && SdkVersion.isApi27OrAbove()) {
                        FileUtil.checkExternalStoragePermission(getContext(), fileInfo.filePath);
                    }
                }
                // Navigation happens whether or not access was requested, and
                // showStorageList(false) then switches to the file list.
                setPath(fileInfo.filePath);
                showStorageList(false);
                boolean isHeavyOperation = interactionHub.isHeavyOperationRunning();
                FileLog.logDebug(TAG, "mCategoryItemClickListener() isHeavyOperationRunning=" + isHeavyOperation);
                // operationProgress must have been given through setOperationProgress before a tap
                // can reach this line while a heavy operation is running.
                if (isHeavyOperation) {
                    operationProgress.onItemProgress(activity.getString(R.string.operation_processing), null);
                }
            }
        }
    };

    @Override
    public Collection getSelectedFiles() {
        // Returns the live backing list of the adapter, not a copy.
        return getFileList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be a MainActivity, otherwise this cast throws.
        activity = (MainActivity) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_file_view, container, false);
        categoryHelper = new FileCategoryHelper(activity);
        // The hub is built before NavigationManager because that constructor takes it.
        interactionHub = new FileViewInteractionHub(this);
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        // An empty or null action, or any other action, leaves the fragment in View mode.
        if ((!TextUtils.isEmpty(action)) && (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT))) {
            interactionHub.setMode(FileViewInteractionHub.Mode.Pick);
            boolean isPickFolder = intent.getBooleanExtra("pick_folder", false);
            if (isPickFolder) {
                // An empty custom filter is set when picking a folder, instead of any extension
                // list.
                categoryHelper.setCustomFilter(new String[]{});
                View operationBar = mRootView.findViewById(R.id.pick_operation_bar);
                operationBar.setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.button_pick_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The confirmed result is built by parsing the hub's current path as
                            // an intent URI. A parse failure only logs a stack trace and leaves
                            // the picker open.
                            Intent intent = Intent.parseUri(interactionHub.getCurrentPath(), 0);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                });
                mRootView.findViewById(R.id.button_pick_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            } else {
                // Without an "ext_filter" extra, the category helper keeps its default filter.
                String[] exts = intent.getStringArrayExtra("ext_filter");
                if (exts != null) {
                    categoryHelper.setCustomFilter(exts);
                }
            }
        } else {
            interactionHub.setMode(FileViewInteractionHub.Mode.View);
        }
        navigationManager =
                new NavigationManager(activity, mRootView, interactionHub);

        mEmptyView = mRootView.findViewById(R.id.empty_view);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait uses the full bottom padding and landscape uses a third, with integer
            // division, so a 100 px dimension becomes 33 px. onConfigurationChanged repeats this
            // rule on rotation.
            mEmptyView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.ts_empty_view_margin_bottom));
        } else {
            mEmptyView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.ts_empty_view_margin_bottom) / 3);
        }
        fileListView = (ListView) mRootView.findViewById(R.id.file_path_list);
        iconLoader = new FileIconLoader(activity);
        fileAdapter = new FileListAdapter(activity, R.layout.item_file_browser, fileInfos, interactionHub, iconLoader);
        // With "/" as root, setPath accepts every absolute path and rejects only relative ones.
        interactionHub.setRootPath("/");
        interactionHub.setCurrentPath("/");
        // True only when the launching intent carries data and is not a pick request. onBack then
        // returns false at once, so back leaves the fragment without walking up folders.
        backspaceExit = (intent.getData() != null)
                && (TextUtils.isEmpty(action) || (!action.equals(Intent.ACTION_PICK) && !action.equals(Intent.ACTION_GET_CONTENT)));
            LayoutInflater apk_header_inflater = LayoutInflater.from(activity);
            View header = apk_header_inflater.inflate(R.layout.view_advertisement_apk, null, false);
            fileListView.addHeaderView(header);
            fileListView.setAdapter(fileAdapter);
            header.setVisibility(View.GONE);
            hideAdvertisement();
            fileListView.removeHeaderView(header);

        storageListView = (ListView) mRootView.findViewById(R.id.storage_list);
        // updateStorageList clears and refills this same list so the adapter keeps its reference.
        // The list returned here must therefore be modifiable.
        storageInfos = FileInfo.fromPaths(StorageInfo.getStoragePaths());
        storageAdapter = new StorageAdapter(activity, storageInfos);
        storageListView.setAdapter(storageAdapter);
        storageListView.setOnItemClickListener(storageItemClickListener);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.almetor.filemanager.action.STORAGE_CHANGED");
        // Uses LocalBroadcastManager, so only broadcasts sent in-process through the same manager
        // reach mReceiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mReceiver, filter);
        setHasOptionsMenu(true);

        // A "refresh_path" extra opens that folder straight away, as long as setPath accepts it
        // under the root.
        String intentRefreshPath = intent.getStringExtra("refresh_path");
        if (!TextUtils.isEmpty(intentRefreshPath)) {
            setPath(intentRefreshPath);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        interactionHub.dismissProgressDialogs();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FileLog.logDebug(TAG, "onConfigurationChanged() newConfig=" + newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mEmptyView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.ts_empty_view_margin_bottom));
        } else {
            mEmptyView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.ts_empty_view_margin_bottom) / 3);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        interactionHub.onPrepareOptionsMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, android.view.MenuInflater inflater) {
        inflater.inflate(R.menu.menu_create_folder, menu);
        createFolderMenuItem = menu.findItem(R.id.action_create_folder);
        createFolderMenuItem.setOnMenuItemClickListener(menuItemClickListener);
        // The create-folder item starts hidden. showStorageList and openPath show it or hide it
        // later, once the item exists.
        setCreateFolderMenuVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private boolean hidden;

    @Override
    public void onHiddenChanged(boolean hidden) {
        FileLog.logWarn(TAG, "onHiddenChanged() hidden=" + hidden
                + ", isCopyOrMoveState()=" + interactionHub.isCopyOrMovePending()
                + ", isUncompressState()=" + interactionHub.isUncompressPending());
        this.hidden = hidden;
        if (hidden || interactionHub.isCopyOrMovePending() || interactionHub.isUncompressPending()
                || "/".equals(interactionHub.getCurrentPath())) {
            interactionHub.setOptionMenuVisible(false);
        } else {
            interactionHub.setOptionMenuVisible(true);
        }
        if (!hidden) {
            updateActionBarTitle();
        }
    }

    @Override
    public boolean onBack() {
        FileLog.logWarn(TAG, " mBackspaceExit=" + backspaceExit + "; Util.isSDCardReady()=" + StorageInfo.isStorageMounted() + "; mFileViewInteractionHub=" + interactionHub);
        if (backspaceExit || !StorageInfo.isStorageMounted() || (null == interactionHub)) {
            return false;
        }
        FileCategory curCategory = interactionHub.getCategory();
        String currentPath = interactionHub.getCurrentPath();
        FileLog.logDebug(TAG, " category=" + curCategory + "; currentPath=" + currentPath + "; mOriginPath=" + originPath);
        // A synthetic ACTION_CANCEL ends any press or scroll in progress in the list before its
        // contents change.
        fileListView.dispatchTouchEvent(
                MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL, 0, 0, 0));
        iconLoader.clear();

        // In the Favorite category, back from the folder that was opened through setPath returns
        // to the category screen instead of walking up.
        if (curCategory == FileCategory.Favorite && currentPath.equals(originPath)) {
            activity.showCategory();
            return true;
        } else if (curCategory == FileCategory.All || curCategory == FileCategory.Other || backToHome) {
            // At the root, a waiting paste is cancelled before leaving, so no pending copy, move
            // or uncompress survives the switch to categories.
            if (TextUtils.equals("/", currentPath)) {
                if (interactionHub.isCopyOrMovePending() || interactionHub.isUncompressPending()) {
                    interactionHub.cancelPaste();
                }
                activity.showCategory();
                return true;
            } else if (StorageInfo.isStoragePath(currentPath)) {
                if (!isHomePage()) {
                    showStorageList(true);
                    setPath("/");
                    fileInfos.clear();
                    fileAdapter.notifyDataSetChanged();
                    interactionHub.clearFirstVisibleItems();
                } else {
                    if (interactionHub.isCopyOrMovePending() || interactionHub.isUncompressPending()) {
                        interactionHub.cancelPaste();
                    }
                    activity.showCategory();
                }
                return true;
            }
        }
        // Any other case, such as a subfolder, is handed to the hub.
        return interactionHub.onBackPressed();
    }

    @Override
    public boolean openPath(String path, FileSortHelper sortHelper) {
        FileLog.logWarn(TAG, "onRefreshFileList path=" + path + ", mIsRefreshing=" + refreshing);
        // A second request for the same path while a load is running is ignored and returns false.
        // A different path, or any path when idle, is accepted. For example, with refreshing true
        // and currentPath "/a", openPath("/a") returns false but openPath("/b") starts a new task.
        if (!refreshing || !TextUtils.equals(currentPath, path)) {
            currentPath = path;
        } else {
            return false;
        }
        boolean isHeavyOperation = interactionHub.isHeavyOperationRunning();
        FileLog.logDebug(TAG, "mCategoryItemClickListener() isHeavyOperationRunning=" + isHeavyOperation);
        // The progress indicator is kept only while a heavy operation is running.
        if (!isHeavyOperation) activity.dismissProgress();
        // The root has no directory listing. The entries are emptied and false is returned,
        // because the storage list stands in for it.
        if (TextUtils.equals(path, "/")) {
            navigationManager.refreshTabs("/");
            fileInfos.clear();
            fileAdapter.notifyDataSetChanged();
            interactionHub.clearFirstVisibleItems();
            return false;
        }
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            FileLog.logWarn(TAG, "onRefreshFileList() mIsHidden=" + hidden + ", path=" + path
                    + ", isCopyOrMoveState=" + interactionHub.isCopyOrMovePending()
                    + ", isUncompressState=" + interactionHub.isUncompressPending());
            // Menu visibility follows the same rule as onHiddenChanged. It also hides the menu on
            // the home page and leaves it unchanged while an action mode is open.
            if (interactionHub.isCopyOrMovePending() || interactionHub.isUncompressPending()
                    || "/".equals(path) || isHomePage()) {
                interactionHub.setOptionMenuVisible(false);
            } else if (!hidden && (null == activity.getActionMode())) {
                interactionHub.setOptionMenuVisible(true);
                setCreateFolderMenuVisible(false);
            }

            fileInfoTask = new GetFileInfoTask();
            fileInfoTask.execute(file);
            return true;
        } else {
            // A path that no longer exists, or that is a file, is neither loaded nor cleared, and
            // false is returned.
            return false;
        }
    }

    /**
     * Shows the storage-unavailable page when storage is not mounted. Otherwise it reloads the
     * current folder, unless the storage list is already showing.
     */
    public void updateUI3() {
        FileLog.logDebug(TAG, "updateUI()");
        boolean sdCardReady = StorageInfo.isStorageMounted();
        mRootView.findViewById(R.id.sd_not_available_page).setVisibility(
                sdCardReady ? View.GONE : View.VISIBLE);
        if (!sdCardReady || isHomePage()) {
            showStorageList(true);
        } else {
            showStorageList(false);
            if (sdCardReady) {
                interactionHub.refreshFileList();
            }
        }
    }

    private ListView storageListView;
    private List<FileInfo> storageInfos;
    private StorageAdapter storageAdapter;

    /**
     * Home is defined only by the storage list being visible, so showStorageList is the only thing
     * that moves in or out of it.
     */
    public boolean isHomePage() {
        return (View.VISIBLE == storageListView.getVisibility());
    }

    public void showStorageList(boolean show) {
        storageListView.setVisibility(show ? View.VISIBLE : View.GONE);
        fileListView.setVisibility(show ? View.GONE : View.VISIBLE);
        // The empty-folder view is hidden on the way back to the storage list, so it does not
        // cover the list.
        if (show && (mEmptyView.getVisibility() == View.VISIBLE)) {
            setEmptyViewVisible(false);
        }
        // While a paste is waiting or a heavy operation runs, the options menu is forced hidden on
        // the home page. The paste bar is shown only for a waiting copy, move or uncompress, not
        // for a running operation alone.
        if (interactionHub.isCopyOrMovePending() || interactionHub.isUncompressPending()
                || interactionHub.isHeavyOperationRunning()) {
            if (show) {
                interactionHub.setOptionMenuVisible(false);
            }
            boolean isParste = interactionHub.isCopyOrMovePending()
                    || interactionHub.isUncompressPending();
            interactionHub.setPasteBarVisible(isParste);
        } else {
            // When nothing is pending, the menu shows only in the file list and only with no
            // action mode open.
            if (activity.getActionMode() != null) {
                interactionHub.setOptionMenuVisible(false);
            } else {
                interactionHub.setOptionMenuVisible(!show);
            }
        }
        // isHomePage already reflects the visibility set above, so the create-folder item shows
        // only when a paste is waiting and a folder, not the storage list, is displayed.
        if ((interactionHub.isCopyOrMovePending() || interactionHub.isUncompressPending()) && !isHomePage()) {
            setCreateFolderMenuVisible(true);
        } else {
            setCreateFolderMenuVisible(false);
        }
    }

    private void setEmptyViewVisible(boolean visible) {
        mEmptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setCreateFolderMenuVisible(boolean visible) {
        // Before onCreateOptionsMenu has run, the item does not exist yet and calls do nothing.
        if (createFolderMenuItem != null) createFolderMenuItem.setVisible(visible);
    }

    private class GetFileInfoTask extends AsyncTask<File, Void, List<FileInfo>> {

        @Override
        protected void onPreExecute() {
            // Marks a load as in progress for openPath's duplicate check, and records the scroll
            // position saved for this path so it can be restored once the list is replaced.
            refreshing = true;
            currentPath = interactionHub.getCurrentPath();
            firstVisibleItemPosition = interactionHub.getFirstVisibleItem(currentPath).position;
            firstVisibleItemY = interactionHub.getFirstVisibleItem(currentPath).y;
        }

        @Override
        protected List<FileInfo> doInBackground(File... fileInfo) {
            return loadFileInfos(fileInfo);
        }

        /**
         * Runs on the background thread. The UI work it needs, such as the progress dialog and the
         * action-mode title, is posted through runOnUiThread.
         */
        protected List<FileInfo> loadFileInfos(File... fileInfo) {
            List<FileInfo> files = new ArrayList<FileInfo>();
            Map<String, FileInfo> fileStates = interactionHub.getSelectedFiles();
            File[] listFiles = fileInfo[0].listFiles(categoryHelper.getFilenameFilter());
            // listFiles returns null when the directory cannot be read, and that gives an empty
            // listing.
            if (null == listFiles) return files;
            // Listings of more than 200 entries show a loading circle. The flag lets onPostExecute
            // dismiss only a dialog that was actually shown.
            if (listFiles.length > 200) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialogShown = true;
                        interactionHub.showCircleProgress(
                                activity.getString(R.string.progress_loading), null);
                    }
                });
            }
            for (File file : listFiles) {
                // Returning null on cancel is safe because AsyncTask does not call onPostExecute
                // for a cancelled task.
                if (isCancelled()) return null;
                if (null == file) continue;
                String absPath = file.getAbsolutePath();
                // A directory that is itself waiting to be copied or moved is left out of the
                // listing.
                if (interactionHub.isCopyOrMovePending() && interactionHub.isPendingFile(absPath) && file.isDirectory()) {
                    continue;
                }
                if (!FileInfo.isShownPath(absPath) || !HiddenFileFilter.isFileVisible(file)) continue;
                FileInfo lFileInfo =
                        FileInfo.fromFilteredFile(file, categoryHelper.getFilenameFilter(),
                                HiddenFileFilter.getInstance().isShowHidden());
                if (null == lFileInfo) continue;
                // Selection survives a reload: an entry whose path is in the hub's selected map
                // comes back marked selected, and the hub gets the new FileInfo object.
                if (null != fileStates && null != fileStates.get(lFileInfo.filePath)) {
                    lFileInfo.isSelected = true;
                    interactionHub.updateSelectedFile(lFileInfo);
                }
                files.add(lFileInfo);
            }
            final ActionMode actionMode = activity.getActionMode();
            // The action-mode title is refreshed with the selected count and the new entry count,
            // taken before the UI-thread hop.
            if (null != actionMode && null != fileStates) {
                final int selectedCount = fileStates.size();
                final int fileCount = files.size();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interactionHub.updateActionModeTitle(actionMode, activity, selectedCount, fileCount);
                    }
                });
            }
            // The highlight search runs after sorting, so the saved index matches the order the
            // user sees. For example, a highlighted entry sorted to index 7 is saved as
            // FirstVisibleItem(7, 0), which puts it at the top.
            Collections.sort(files, interactionHub.getSortHelper().getComparator());
            int size = files.size();
            for (int i = 0; i < size; i++) {
                if (files.get(i).filePath.equals(highlightPath)) {
                    interactionHub.saveFirstVisibleItem(currentPath, new FileViewInteractionHub.FirstVisibleItem(i, 0));
                    break;
                }
            }
            return files;
        }

        @Override
        protected void onPostExecute(List<FileInfo> result) {
            FileLog.logDebug(TAG, "onPostExecute() fileInfos.size()=" + result.size()
                    + ", mFirstVisibleItemPosition=" + firstVisibleItemPosition
                    + ", mFirstVisibleItemY=" + firstVisibleItemY);
            activity.dismissProgress();
            // Replaces the backing list in place, as the adapter requires.
            fileInfos.clear();
            fileInfos.addAll(result);
            if (!TextUtils.isEmpty(highlightPath)) {
                // When a highlight was set, loadFileInfos may have saved a new position for this
                // path, so it is read again over the value taken in onPreExecute.
                firstVisibleItemPosition = interactionHub.getFirstVisibleItem(currentPath).position;
                firstVisibleItemY = interactionHub.getFirstVisibleItem(currentPath).y;
            }
            setHighlightPath("");
            // Scrolling is posted so it runs after the adapter change has been laid out.
            fileListView.post(new Runnable() {
                @Override
                public void run() {
                    fileListView.setSelectionFromTop(firstVisibleItemPosition, firstVisibleItemY);
                }
            });
            onDataChanged();
            // The user may have gone back to the storage list while the load ran. In that case the
            // results are thrown away and the tabs are reset to the root.
            if (isHomePage()) {
                fileListView.setVisibility(View.GONE);
                navigationManager.refreshTabs("/");
                fileInfos.clear();
                fileAdapter.notifyDataSetChanged();
                interactionHub.clearFirstVisibleItems();
                FileLog.logDebug(TAG, "wwwGetFileInfoTask, isHomePage()");
            } else {
                // The file list is shown one millisecond later, after the scroll position has been
                // posted.
                fileListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fileListView.setVisibility(View.VISIBLE);
                    }
                }, 1);
                storageAdapter.notifyDataSetChanged();
                // The empty view appears only for a folder that loaded with no visible entries.
                setEmptyViewVisible(fileInfos.size() == 0);
                navigationManager.refreshTabs(currentPath);
            }
            if (loadingDialogShown) {
                interactionHub.dismissCircleProgress();
                loadingDialogShown = false;
            }
            // refreshing is reset only at the end, so openPath keeps dropping repeat requests for
            // this path until the UI is fully updated. The saved position for this path is then
            // removed, so it is used once.
            refreshing = false;
            interactionHub.removeFirstVisibleItems(currentPath);
        }
    }

    @Override
    public View getViewById(int id) {
        return mRootView.findViewById(id);
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void onDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fileAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void removeFileItem(final FileInfo fileInfo) {
        try {
            // Wraps the entry's file URI in an intent, returns it as RESULT_OK and closes the
            // activity. A parse failure only logs.
            Intent intent = Intent.parseUri(Uri.fromFile(new File(fileInfo.filePath)).toString(), 0);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isItemSelected(int position) {
        FileLog.logDebug(TAG, "onOperation()");
        return false;
    }

    public void copyFiles(Map<String, FileInfo> files) {
        interactionHub.cutFiles(files);
    }

    public void unCompressFiles(Map<String, FileInfo> files) {
        FileLog.logDebug(TAG, "unCompressFile()");
        interactionHub.moveFiles2(files);
    }

    public void moveFiles(Map<String, FileInfo> files) {
        interactionHub.moveFiles(files);
    }

    @Override
    public boolean isPathSelected(String absPath) {
        return false;
    }

    public boolean setPath(String location) {
        FileLog.logDebug(TAG, "setPath() rootPath=" + interactionHub.getRootPath() + ", location=" + location);
        // With the root set to "/" in onCreateView, any absolute path is accepted. The path also
        // becomes originPath, which onBack compares against in the Favorite category.
        if (!location.startsWith(interactionHub.getRootPath())) {
            return false;
        }
        interactionHub.setCurrentPath(location);
        interactionHub.refreshFileList();
        originPath = location;
        return true;
    }

    @Override
    public FileInfo getFileItem(int position) {
        // Out-of-range positions, including negatives and any position in an empty list, return
        // null instead of throwing.
        if (position >= 0 && position <= fileInfos.size() - 1) {
            return fileInfos.get(position);
        }
        return null;
    }

    @Override
    public void sortFiles(FileSortHelper sort) {
        Collections.sort(fileInfos, sort.getComparator());
        onDataChanged();
    }

    public ArrayList<FileInfo> getFileList() {
        return this.fileInfos;
    }

    @Override
    public void addFileItem(FileInfo fileInfo, FileSortHelper sort) {
        // The new entry is inserted, then the list is sorted and searched for its path, so the
        // list scrolls to wherever the sort placed it.
        fileInfos.add(fileInfo);
        Collections.sort(fileInfos, sort.getComparator());
        int size = fileInfos.size();
        String currentPath = interactionHub.getCurrentPath();
        for (int i = 0; i < size; i++) {
            FileInfo fileItem = fileInfos.get(i);
            if (null != fileItem && TextUtils.equals(fileInfo.filePath, fileItem.filePath)) {
                FileLog.logInfo(TAG, "addSingleFile() saveFirstVisibleItem position=" + i);
                interactionHub.saveFirstVisibleItem(currentPath, new FileViewInteractionHub.FirstVisibleItem(i, 0));
                break;
            }
        }
        // Restores the saved position only if the hub has one for the current path. The scroll is
        // posted so it runs after the adapter refresh below.
        if (null != interactionHub.getFirstVisibleItem(currentPath)) {
            firstVisibleItemPosition = interactionHub.getFirstVisibleItem(currentPath).position;
            firstVisibleItemY = interactionHub.getFirstVisibleItem(currentPath).y;
            fileListView.post(new Runnable() {
                @Override
                public void run() {
                    fileListView.setSelectionFromTop(firstVisibleItemPosition, firstVisibleItemY);
                }
            });
        }
        onDataChanged();
    }

    @Override
    public int getItemCount() {
        return fileInfos.size();
    }

    public void runOnUiThread(Runnable runnable) {
        // Needs the activity set in onCreateView, so calls made before the view exists would fail.
        activity.runOnUiThread(runnable);
    }

    public void setCategory(FileCategory category) {
        interactionHub.setCategory(category);
    }

    public boolean isCopyOrMoveState() {
        return interactionHub.isCopyOrMovePending();
    }

    public boolean isUncompressState() {
        return interactionHub.isUncompressPending();
    }

    public void clearSelection2() {
        interactionHub.cancelPaste();
    }

    public void clearSelectionMode() {
        interactionHub.cancelPaste();
    }

    private void updateStorageList() {
        // Builds a new list from the current storage paths and copies it into the adapter's list,
        // rather than handing the adapter a new list.
        List<FileInfo> storageInfos = FileInfo.fromPaths(StorageInfo.getStoragePaths());
        FileLog.logDebug(TAG, "updateStorageList() storageInfos.size()=" + storageInfos.size());
        this.storageInfos.clear();
        this.storageInfos.addAll(storageInfos);
        storageAdapter.notifyDataSetChanged();
    }

    private void updateActionBarTitle() {
        ActionBar actionBar = activity.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(R.string.category_all);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setHighlightPath(String path) {
        highlightPath = path;
    }

    @Override
    public void selectItem(int result) {
        switch (result) {
            // Result codes picked here map to favorite toasts. Any other code shows nothing.
            case -601:
                Toast.makeText(getContext(), R.string.error_cannot_favorite, Toast.LENGTH_SHORT).show();
                break;
            case 600:
                Toast.makeText(getContext(), R.string.tip_added_favorite, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void deselectItem(int result) {
        switch (result) {
            case 700:
                Toast.makeText(getContext(), R.string.tip_removed_favorite, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void clearSelection() {
        FileLog.logDebug(TAG, "onDismissLoadingCircleDialog()");
        // Cancelling the load resets refreshing at once, because a cancelled task never reaches
        // onPostExecute. Without this, openPath would keep ignoring the same path.
        refreshing = false;
        storageAdapter.notifyDataSetChanged();
        if (null != fileInfoTask) {
            fileInfoTask.cancel(true);
        }
    }

    @Override
    public void onShareKeyLongPress() {
        interactionHub.shareKeySend();
    }

    public void setBackToHome(boolean backToHome) {
        this.backToHome = backToHome;
    }

    /**
     * When true, onBack treats the current category like All and Other, going up through the
     * storage list to the category screen.
     */
    private boolean backToHome = false;

    /**
     * Scroll target applied by posted setSelectionFromTop calls. It is written in onPreExecute,
     * onPostExecute and addFileItem.
     */
    private int firstVisibleItemPosition;
    private int firstVisibleItemY;

    private boolean loadingDialogShown;

    private boolean refreshing;

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public boolean isRefreshPending() {
        return pendingRefresh;
    }

    /**
     * Starts true and is set again on every onStop. Only the setter and getter here read or change
     * it.
     */
    private boolean pendingRefresh = true;

    @Override
    public void onStop() {
        super.onStop();
        setPendingRefresh(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Receives a processing message when a storage entry is tapped while a heavy operation runs.
     */
    private TaskListener operationProgress;

    public void setOperationProgress(TaskListener deleteProgress) {
        this.operationProgress = deleteProgress;
    }

    public void hideAdvertisement() {
        // Both advertisement views must be in the inflated layout, or this dereference fails.
        View view = mRootView.findViewById(R.id.apk_divider);
        NativeMultiMediaAD mNativeMultiMediaAD = (NativeMultiMediaAD)mRootView.findViewById(R.id.card_view_apk);
        view.setVisibility(View.GONE);
        mNativeMultiMediaAD.setVisibility(View.GONE);
    }
}
