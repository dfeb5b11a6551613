/*
 * Drives the file manager's home screen: a grid of file categories, a list of storage volumes with
 * their capacity, and the pages reached from them, which are a category's file list, the favorites
 * list and a no-storage page. Grid clicks set the category on both the helper and the interaction
 * hub and ask the hub to refresh; openPath then runs a QueryCategoryTask that reads a cursor off
 * the main thread, filters and sorts the rows, and hands the list to the adapter before showing
 * the Category page. Storage clicks hand a volume path to the activity's own browsing view.
 * Media-scan and storage-change broadcasts go through a one-second debounce on the handler into
 * updateUI, which picks the page from the mount state and rebuilds the capacity rows. Each page
 * change runs through showPage, which hides every page view and then shows one, while
 * updateActionBar sets the title and shows the advertisement card that matches the category.
 */
package com.almetor.filemanager.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.almetor.filemanager.R;
import com.almetor.filemanager.activity.MainActivity;
import com.almetor.filemanager.adapter.CapacityAdapter;
import com.almetor.filemanager.adapter.CategoryAdapter;
import com.almetor.filemanager.adapter.FileCategoryAdapter;
import com.almetor.filemanager.control.FavoriteList;
import com.almetor.filemanager.control.FileBrowser;
import com.almetor.filemanager.control.FileCategoryHelper;
import com.almetor.filemanager.control.FileIconLoader;
import com.almetor.filemanager.control.FileSortHelper;
import com.almetor.filemanager.control.FileViewInteractionHub;
import com.almetor.filemanager.model.CapacityInfo;
import com.almetor.filemanager.model.FileCategory;
import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.model.StorageInfo;
import com.almetor.filemanager.operation.TaskListener;
import com.almetor.filemanager.util.FileLog;
import com.almetor.filemanager.util.FileUtil;
import com.almetor.filemanager.util.HiddenFileFilter;
import com.almetor.filemanager.util.SdkVersion;
import com.transsion.analytics.EventTracker;
import com.transsion.advertisement.third.trassion.NativeMultiMediaAD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import transsion.support.v7.app.ActionBar;
import transsion.support.v7.view.ActionMode;

/**
 * Implements FileBrowser so the FileViewInteractionHub built in onCreateView with this fragment
 * can reach its views, items, context and sorting; curViewPage records which page is on screen and
 * most decisions branch on it.
 */
public class FileCategoryFragment extends Fragment implements
        MainActivity.IBackPressedListener,
        MainActivity.OnShareKeyListener,
        FavoriteList.OnFavoriteListChangedListener,
        FileBrowser {

    // Category page constants
    private static List<CategoryAdapter.Category> categoryList = new ArrayList<>();
    /**
     * Static and shared. refreshCapacityList clears it before each rebuild so storage rows are
     * not duplicated.
     */
    private static List<CapacityAdapter.Capacity> capacityList;

    static {
        // Fixed grid content of nine entries whose order is the grid order; because the list is
        // static, counts written by updateCategoryCount outlive any one fragment instance.
        categoryList.add(new CategoryAdapter.Category(FileCategory.Music,
                R.drawable.ts_ic_category_music, R.string.category_music));
        categoryList.add(new CategoryAdapter.Category(FileCategory.Video,
                R.drawable.ts_ic_category_video, R.string.category_video));
        categoryList.add(new CategoryAdapter.Category(FileCategory.Picture,
                R.drawable.ts_ic_category_picture, R.string.category_picture));
        categoryList.add(new CategoryAdapter.Category(FileCategory.Apk,
                R.drawable.ts_ic_category_apk, R.string.category_apk));
        categoryList.add(new CategoryAdapter.Category(FileCategory.Document,
                R.drawable.ts_ic_category_document, R.string.category_document));
        categoryList.add(new CategoryAdapter.Category(FileCategory.Zip,
                R.drawable.ts_ic_category_zip, R.string.category_zip));
        categoryList.add(new CategoryAdapter.Category(FileCategory.Recent,
                R.drawable.ts_ic_category_recent, R.string.category_recent));
        categoryList.add(new CategoryAdapter.Category(FileCategory.Favorite,
                R.drawable.ts_ic_category_favorite, R.string.category_favorite));
        categoryList.add(new CategoryAdapter.Category(FileCategory.All,
                R.drawable.ts_ic_category_all, R.string.category_all));
        // Allocated once; initViews gives CapacityAdapter this same list object, so the clear and
        // add calls in refreshCapacityList reach the adapter once it is notified.
        capacityList = new ArrayList<>();
    }

    /**
     * The what code of the debounced refresh message: scheduleRefresh queues it, CategoryHandler
     * turns it into updateUI, and onDestroy removes it.
     */
    private static final int MSG_FILE_CHANGED_TIMER = 100;

    /**
     * Created in onCreateView, so it is null before the view exists; onBack checks for that.
     */
    public FileViewInteractionHub interactionHub;

    // Fields related to category content
    private ArrayList<FileInfo> fileInfos = new ArrayList<>();
    /**
     * Holds only the most recent query; openPath cancels the previous task before replacing it, so
     * a slow older query cannot overwrite a newer list.
     */
    private QueryCategoryTask queryTask;
    // Page views
    private View mRootView;
    private GridView categoryGridView;
    private CategoryAdapter categoryAdapter;
    private ListView capacityListView;
    private CapacityAdapter capacityAdapter;
    private ListView filePathList;
    private FileCategoryAdapter fileCategoryAdapter;
    private FavoriteList favoriteList;
    private LinearLayout emptyView;
    // Advertisement card views shown above the category file list
    private NativeMultiMediaAD musicCardView;
    private NativeMultiMediaAD videoCardView;
    private NativeMultiMediaAD photoCardView;
    private NativeMultiMediaAD apkCardView;

    private View musicAdvertisement;
    private View photoAdvertisement;
    private View videoAdvertisement;
    private View apkAdvertisement;

    private View musicDivider;
    private View videoDivider;
    private View photoDivider;
    private View apkDivider;

    // Shown category
    private FileCategoryHelper categoryHelper;
    // Shown page
    private ViewPage curViewPage = ViewPage.Invalid;
    /**
     * The page to restore once storage is mounted again; updateUI sets it when storage disappears
     * and resets it to Invalid after showing it.
     */
    private ViewPage pendingViewPage = ViewPage.Invalid;
    /**
     * When true, the next switch to Home calls the activity's onRefreshHook once and then clears
     * the flag.
     */
    private boolean pendingReset = false;

    private FileIconLoader iconLoader;

    /**
     * A Handler built with no arguments binds to the Looper of the thread constructing the
     * fragment, normally the main thread, so the debounced updateUI runs on the UI thread.
     */
    private Handler handler = new CategoryHandler(this);

    private TaskListener operationController;
    private MainActivity mainActivity;
    private ScannerReceiver scannerReceiver;
    private MenuItem searchMenuItem;
    /**
     * Set on the UI thread by showLoadingDialog and cleared by onPostExecute, onCancelled and
     * clearSelection; it keeps dismissCircleProgress from being called when no loading circle was
     * shown.
     */
    private boolean loadingCircleShowing;

    public enum ViewPage {
        Home, Favorite, Category, NoSD, Invalid
    }

    /**
     * Records whether showPage chose to hide the hub's option menu for the current page, so
     * onHiddenChanged does not bring back a menu that page hid.
     */
    private boolean optionsMenuHidden;

    /**
     * Search always starts at the root "/" rather than the current category; the listener returns
     * true for every item, so each click is consumed here.
     */
    private MenuItem.OnMenuItemClickListener menuClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.action_search) {
                interactionHub.startSearchAt("/");

                EventTracker.getInstance()
                        .logFirebaseEvent("FileManager",
                                "action_Search", "start",
                                0L);
            }
            return true;
        }
    };

    // Adapter and listener for Capacity
    private AdapterView.OnItemClickListener capacityItemClickListener =
            new AdapterView.OnItemClickListener() {
                // Capacity rows carry the type assigned in addCapacity: 0 for internal storage, 1
                // for the SD card and 2 for any other volume, and each type is resolved to a path
                // through StorageInfo.
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CapacityAdapter.Capacity cap = (CapacityAdapter.Capacity) capacityAdapter.getItem(position);
                    if (cap == null) {
                        return;
                    }

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // When a heavy operation is running, the controller is told to show a
                    // processing message before navigation starts, so the user sees that the
                    // operation is still going.
                    boolean isBusy = interactionHub.isHeavyOperationRunning();
                    FileLog.logDebug("FileCategoryFragment", "mCapacityItemClickListener() isHeavyOperationRunning=" + isBusy);
                    int tab = cap.getCapacityType();
                    String path = null;
                    if (isBusy) {
                        operationController.onItemProgress(mainActivity.getString(R.string.operation_processing), null);
                    }
                    switch (tab) {
                        case 0:
                            path = StorageInfo.getPhonePath();
                            EventTracker.getInstance()
                                    .logFirebaseEvent("FileManager",
                                            "action_PhoneStorage", "start",
                                            0L);
                            EventTracker.getInstance()
                                    .trackEvent("101310010", "file_00010",
                                            "default", "0", null);
                            FileLog.logDebug("FileCategoryFragment", "PhoneStorage");
                            break;
                        case 1:
                            path = StorageInfo.getSdcardPath();
                            EventTracker.getInstance()
                                    .logFirebaseEvent("FileManager",
                                            "action_SDcard", "start",
                                            0L);
                            FileLog.logDebug("FileCategoryFragment", "SDcard");
                            EventTracker.getInstance()
                                    .trackEvent("101310029", "file_00029",
                                            "default", "0", null);

                            // Adapted for SD card external storage permission
                            if (!sp.getBoolean(StorageInfo.getVolumeRootOf(path), false)) {
                                // The permission check runs only when the boolean preference keyed
                                // by this volume's root is absent or false and the API-level check
                                // passes.
                                if (SdkVersion.isApi27OrAbove()) {
                                    FileUtil.checkExternalStoragePermission(getContext(),
                                            path);
                                }
                            }

                            break;
                        case 2:
                            // Type 2 resolves to StorageInfo.getUsbPath() and not to the path
                            // stored on the clicked row, so this branch and addCapacity's
                            // catch-all branch must stay aligned.
                            path = StorageInfo.getUsbPath();
                            FileLog.logDebug("FileCategoryFragment", "mCapacityItemClickListener()" + ",path=" + path);
                            // Adapted for OTG external storage permission
                            if (!sp.getBoolean(StorageInfo.getVolumeRootOf(path), false)) {
                                if (SdkVersion.isApi27OrAbove()) {
                                    FileUtil.checkExternalStoragePermission(getContext(),
                                            path);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // The path is null for an unknown type or when StorageInfo returns none;
                    // otherwise both the helper and the activity switch to All, and the activity
                    // shows its browsing view for the path with selection turned off.
                    if (null != path) {
                        categoryHelper.setCategory(FileCategory.All);
                        mainActivity.setCategory(FileCategory.All);
                        mainActivity.setPath(path);
                        mainActivity.setViewSelectable(false);
                        mainActivity.showView();
                    } else {
                        FileLog.logDebug("FileCategoryFragment", "the path of storage is not exist");
                    }
                }
            };
    private AdapterView.OnItemClickListener categoryItemClickListener =
            new AdapterView.OnItemClickListener() {
                // Grid click: the chosen category goes to the helper, the hub and the activity;
                // the switch below opens a page itself only for Favorite and All, and every other
                // category relies on the hub refresh to load its list.
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CategoryAdapter.Category cat = (CategoryAdapter.Category) categoryAdapter.getItem(position);
                    if (cat == null) {
                        return;
                    }

                    FileCategory fc = cat.getFileCategory();

                    categoryHelper.setCategory(fc);
                    // The hub's current path is a label made of the root path and the localized
                    // category title; with root "/" and a title of "Music" it becomes "/Music".
                    String currentPath = interactionHub.getRootPath() + getString(categoryHelper.getCategoryTitleRes());

                    FileLog.logDebug("FileCategoryFragment", "mCategoryItemClickListener() fileCategory=" + fc
                            + "  currentPath="
                            + currentPath);
                    interactionHub.setCurrentPath(currentPath);
                    // The refresh runs before the switch, so for list categories such as Music the
                    // loading is already under way when the switch only logs analytics events.
                    interactionHub.refreshFileList();
                    mainActivity.setCategory(fc);

                    boolean isBusy = interactionHub.isHeavyOperationRunning();
                    FileLog.logDebug("FileCategoryFragment", "mCategoryItemClickListener() isHeavyOperationRunning=" + isBusy);
                    // No progress message for All, because All hands over to the activity's path
                    // view in showAllStorage.
                    if (isBusy && !fc.equals(FileCategory.All)) {
                        operationController.onItemProgress(mainActivity.getString(R.string.operation_processing),
                                null);
                    }

                    // Every case except default logs its own analytics events; Favorite and All
                    // change the page directly.
                    switch (fc) {
                        case Favorite:
                            showPage(ViewPage.Favorite);
                            EventTracker.getInstance()
                                    .logFirebaseEvent("FileManager",
                                            "action_Favorite", "start",
                                            0L);
                            EventTracker.getInstance()
                                    .trackEvent("101310008", "file_00008",
                                            "default", "0", null);
                            FileLog.logDebug("FileCategoryFragment", "Favorite");
                            break;
                        case All:
                            showAllStorage();
                            EventTracker.getInstance()
                                    .logFirebaseEvent("FileManager",
                                            "action_All", "start",
                                            0L);
                            EventTracker.getInstance()
                                    .trackEvent("101310009", "file_00009",
                                            "default", "0", null);
                            FileLog.logDebug("FileCategoryFragment", "All");
                            break;
                        case Music:
                            EventTracker.getInstance()
                                    .logFirebaseEvent("FileManager",
                                            "action_Music", "start",
                                            0L);
                            EventTracker.getInstance()
                                    .trackEvent("101310001", "file_00001",
                                            "default", "0", null);
                            FileLog.logDebug("FileCategoryFragment", "Music");
                            break;
                        case Video:
                            EventTracker.getInstance()
                                    .logFirebaseEvent("FileManager",
                                            "action_Video", "start",
                                            0L);
                            EventTracker.getInstance()
                                    .trackEvent("101310002", "file_00002",
                                            "default", "0", null);
                            FileLog.logDebug("FileCategoryFragment", "Video");
                            break;
                        case Picture:
                            EventTracker.getInstance()
                                    .logFirebaseEvent("FileManager",
                                            "action_Picture", "start",
                                            0L);
                            EventTracker.getInstance()
                                    .trackEvent("101310003", "file_00003",
                                            "default", "0", null);
                            FileLog.logDebug("FileCategoryFragment", "Picture");
                            break;
                        case Apk:
                            EventTracker.getInstance()
                                    .logFirebaseEvent("FileManager",
                                            "action_Apk", "start",
                                            0L);
                            EventTracker.getInstance()
                                    .trackEvent("101310004", "file_00004",
                                            "default", "0", null);
                            FileLog.logDebug("FileCategoryFragment", "Apk");
                            break;
                        case Document:
                            EventTracker.getInstance()
                                    .logFirebaseEvent("FileManager",
                                            "action_Document", "start",
                                            0L);
                            EventTracker.getInstance()
                                    .trackEvent("101310005", "file_00005",
                                            "default", "0", null);
                            FileLog.logDebug("FileCategoryFragment", "Document");
                            break;
                        case Zip:
                            EventTracker.getInstance()
                                    .logFirebaseEvent("FileManager",
                                            "action_Zip", "start",
                                            0L);
                            EventTracker.getInstance()
                                    .trackEvent("101310006", "file_00006",
                                            "default", "0", null);
                            FileLog.logDebug("FileCategoryFragment", "Zip");
                            break;
                        case Recent:
                            EventTracker.getInstance()
                                    .logFirebaseEvent("FileManager",
                                            "action_Recent", "start",
                                            0L);
                            EventTracker.getInstance()
                                    .trackEvent("101310007", "file_00007",
                                            "default", "0", null);
                            FileLog.logDebug("FileCategoryFragment", "Recent");
                            break;
                        // Reached only for categories that have no case above; it hides the
                        // advertisement cards and goes back to Home.
                        default:
                            hideCardViews();
                            showPage(ViewPage.Home);
                            break;
                    }
                }
            };
    private boolean hidden = false;
    private boolean menuEnabled = true;
    private ScanFinishedReceiver scanFinishedReceiver = null;

    @Override
    public boolean onBack() {
        // Returning false lets the activity handle back itself, which happens on Home, on the
        // no-storage page or before the hub exists; on every other page the hub decides whether it
        // consumed the press.
        if (isHomePage() || curViewPage == ViewPage.NoSD
                || interactionHub == null) {
            hideCardViews();
            return false;
        }

        return interactionHub.onBackPressed();
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
    }

    public boolean isMenuEnabled() {
        return menuEnabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager attaches the
        // returned root view itself.
        mRootView = inflater.inflate(R.layout.fragment_file_category,
                container, false /* attachToRoot */);
        mainActivity = (MainActivity) getActivity();
        // Resetting to Invalid makes the next updateUI show Home when storage is mounted.
        curViewPage = ViewPage.Invalid;
        // The hub must exist before initViews, because FavoriteList is built with it, and its root
        // path "/" is the prefix used for category labels in the grid click handler.
        interactionHub = new FileViewInteractionHub(this);
        interactionHub.setMode(FileViewInteractionHub.Mode.View);
        interactionHub
                .setRootPath("/");
        categoryHelper = new FileCategoryHelper(mainActivity);
        iconLoader = new FileIconLoader(mainActivity);
        FileLog.logDebug("FileCategoryFragment", "onCreateView()  category=" + categoryHelper.getCategory());
        // Views are set up before the scanner receiver is registered, so a broadcast that triggers
        // updateUI never finds the adapters or card views missing.
        initViews();
        registerScannerReceiver();
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        return mRootView;
    }

    @Override
    public void onResume() {
        FileLog.logWarn("FileCategoryFragment", "onResume()");
        super.onResume();

        // The system scan receiver lives only while the fragment is resumed and is paired with the
        // unregister in onPause; updateUI then brings the page and capacities up to date with
        // whatever changed while paused.
        registerScanFinishedReceiver(true);
        updateUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        registerScanFinishedReceiver(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the local receiver registered in registerScannerReceiver during onCreateView.
        if (null != mainActivity) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mainActivity);
            localBroadcastManager.unregisterReceiver(scannerReceiver);
        }
        // Any pending debounced refresh is dropped so updateUI is not called after destroy.
        handler.removeMessages(MSG_FILE_CHANGED_TIMER, null);

        // Undoes registerObserver from initViews, so FavoriteList stops posting to this fragment's
        // handler.
        favoriteList.unregisterObserver();
        interactionHub.dismissProgressDialogs();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On becoming visible, the hub's menu is restored only if it is currently hidden and the
        // shown page did not hide it on purpose; the action bar is then refreshed for the current
        // page.
        boolean isShowing = interactionHub.isOptionMenuVisible();
        FileLog.logWarn("FileCategoryFragment", "onHiddenChanged() hidden=" + hidden + ", isShowing="
                + isShowing + ", mHideOptionsMenu=" + optionsMenuHidden);
        if (!hidden && !isShowing && !optionsMenuHidden) {
            interactionHub.setOptionMenuVisible(true);
        }

        if (!hidden) {
            updateActionBar();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        FileLog.logDebug("FileCategoryFragment", "onCreateOptionsMenu() curViewPage=" + curViewPage);
        menuInflater.inflate(R.menu.menu_activity_main, menu);

        searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setOnMenuItemClickListener(menuClickListener);

        // Search is offered only on the Home page; updateActionBar later toggles the same item as
        // the page changes.
        if (isHomePage()) {
            searchMenuItem.setVisible(true);
        } else {
            searchMenuItem.setVisible(false);
        }
        if (curViewPage != ViewPage.Category
                && curViewPage != ViewPage.Favorite) {
            return;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Menu preparation is delegated to the hub only on non-Home pages whose helper category is
        // not Favorite.
        if (!isHomePage() && categoryHelper.getCategory() != FileCategory.Favorite) {
            interactionHub.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FileLog.logDebug("FileCategoryFragment", "---onConfigurationChanged-----");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View getViewById(int id) {
        return mRootView.findViewById(id);
    }

    @Override
    public Context getContext() {
        // Overrides Fragment.getContext to return the activity captured in onCreateView, so it is
        // null until the view has been created.
        return this.mainActivity;
    }

    @Override
    public void onDataChanged() {
        // Posted to the UI thread so hub callbacks arriving from any thread can safely notify both
        // adapters.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fileCategoryAdapter.notifyDataSetChanged();
                favoriteList.getAdapter().notifyDataSetChanged();
                // The empty view follows whichever list is on screen, using the hub's category:
                // the favorites list for Favorite and the category list for everything else.
                if (getCategory() != FileCategory.Favorite) {
                    setEmptyViewVisible(fileCategoryAdapter.getCount() == 0);
                } else {
                    setEmptyViewVisible(favoriteList.getCount() == 0);
                }
            }
        });
    }

    @Override
    public boolean isItemSelected(int menuId) {
        FileLog.logWarn("FileCategoryFragment", "onOperation()");
        boolean handled = true;

        switch (menuId) {
            case 3:
                // True for a pending or running task and also for a finished task that was not
                // cancelled; cancel(false) on a finished task has no effect, so the check is
                // harmless in that case.
                if (queryTask != null && (queryTask.isCancelled() == false || queryTask.getStatus() != AsyncTask.Status.FINISHED)) {
                    queryTask.cancel(false);
                }
                // Menu id 3 is the only one handled here: it stops any query and returns to Home,
                // and every other id reports false as unhandled.
                showPage(ViewPage.Home);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    public void runOnUiThread(Runnable runnable) {
        mainActivity.runOnUiThread(runnable);
    }

    @Override
    public boolean isPathSelected(String path) {
        // Ignores the path argument: it always returns to Home and reports true.
        showPage(ViewPage.Home);
        return true;
    }

    @Override
    public FileInfo getFileItem(int pos) {
        return fileCategoryAdapter.getFileInfo(pos);
    }

    @Override
    public void sortFiles(final FileSortHelper sort) {

        // Sorts the list backing the adapter in place on the calling thread; only the adapter
        // notification is posted to the UI thread.
        Collections.sort(fileInfos, sort.getComparator());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FileLog.logInfo("FileCategoryFragment",
                        "sortCurrentList() mFileInfos.size()=" + fileInfos.size()
                                + ", sortMethod=" + sort.getSortMethod());
                fileCategoryAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public Collection<FileInfo> getSelectedFiles() {
        // Returns the live list backing the category adapter, not a copy.
        return fileInfos;
    }

    @Override
    public void addFileItem(FileInfo f, FileSortHelper sort) {
        // Ignores both arguments and reloads the whole list through the hub, so the new item
        // appears in the order the query and sort give it.
        refreshFileList();
    }

    @Override
    public void removeFileItem(FileInfo fileInfo) {
    }

    @Override
    public int getItemCount() {
        return fileCategoryAdapter.getCount();
    }

    @Override
    public boolean openPath(String path, FileSortHelper sort) {
        // Chooses the action from the helper's category, which the grid click handler sets before
        // the hub refresh.
        FileCategory curCategory = categoryHelper.getCategory();
        FileLog.logWarn("FileCategoryFragment", "onRefreshFileList curCategory="
                + curCategory);
        if (curCategory == FileCategory.Favorite) {
            favoriteList.update();
        }

        // Returns true only when a query task was started. Music, for example, starts a task and
        // returns true, while Favorite only updates FavoriteList and All does neither, so both
        // return false.
        if (curCategory != FileCategory.Favorite
                && curCategory != FileCategory.All) {
            if (null != queryTask
                    && (!queryTask.isCancelled() || queryTask.getStatus() != AsyncTask.Status.FINISHED)) {
                queryTask.cancel(false);
            }
            queryTask = new QueryCategoryTask();
            // The thread pool executor keeps this query from waiting behind other AsyncTasks on
            // the default serial executor; the category and sorter are unpacked by position in
            // doInBackground.
            queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, curCategory, sort);
            return true;
        }
        return false;
    }

    @Override
    public void selectItem(int result) {
        // Only the result codes -601 and 600 show a toast; any other value is ignored.
        switch (result) {
            case -601:
                Toast.makeText(getContext(),
                        R.string.error_cannot_favorite, Toast.LENGTH_SHORT)
                        .show();
                break;
            case 600:
                Toast.makeText(getContext(),
                        R.string.tip_added_favorite, Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    public void deselectItem(int result) {
        switch (result) {
            case -700:
                break;
            case 700:
                // For result 700 any running action mode is finished before the removal toast,
                // which ends the multi-select state for the removed favorites.
                ActionMode mode = mainActivity.getActionMode();
                if (null != mode) {
                    mode.finish();
                }
                Toast.makeText(getContext(),
                        R.string.tip_removed_favorite, Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    public void clearSelection() {
        FileLog.logDebug("FileCategoryFragment", "onDismissLoadingCircleDialog()");
        // The flag is cleared before the cancel, so onCancelled does not dismiss the circle a
        // second time; cancel(true) also interrupts the worker, and the per-row isCancelled check
        // ends the loop.
        loadingCircleShowing = false;
        if (null != queryTask) {
            queryTask.cancel(true);
        }
    }

    @Override
    public void onFavoriteListChanged() {
        // Keeps the Favorite tile's count in the static category list and the empty view in step
        // with the current favorites count.
        long count = favoriteList.getCount();
        updateCategoryCount(FileCategory.Favorite, count);
        setEmptyViewVisible(count == 0);

    }

    /**
     * Debounced refresh. Each call drops any pending timer and restarts a 1 s delay, so a burst of
     * scan or storage broadcasts yields a single updateUI about one second after the last one.
     */
    public synchronized void scheduleRefresh() {
        // A null object argument makes removeMessages drop every queued message with this what
        // code, whatever its object.
        handler.removeMessages(MSG_FILE_CHANGED_TIMER, null);
        handler.sendEmptyMessageDelayed(MSG_FILE_CHANGED_TIMER, 1000);
    }

    public void setCategory(FileCategory fc) {
        FileLog.logDebug("FileCategoryFragment", "setCategory(),category=" + fc);
        // Sets the hub's category, which is separate from categoryHelper's category; onDataChanged
        // and updateActionBar read the hub's, while openPath reads the helper's, so both must be
        // set when the category changes.
        interactionHub.setCategory(fc);
    }

    public FileCategory getCategory() {
        return interactionHub.getCategory();
    }

    public void showPage(ViewPage newViewPage) {
        FileLog.logWarn("FileCategoryFragment", "showPage() newViewPage=" + newViewPage
                + ", curViewPage=" + curViewPage);

        // Any progress dialog from the activity is dismissed first, so a page change never leaves
        // a stale dialog above the new page.
        mainActivity.dismissProgress();
        boolean isShortcut = mainActivity.isShortcut();
        if (newViewPage == ViewPage.Home) {
            hideCardViews();
        }

        // Showing the page that is already current returns early when the adapter has rows, unless
        // the activity was started from a shortcut; with zero rows the empty view is shown and the
        // full redraw below runs anyway.
        if (curViewPage == newViewPage && !isShortcut) {
            if (fileCategoryAdapter.getCount() != 0)
                return;
            else
                setEmptyViewVisible(true);
        }

        curViewPage = newViewPage;

        // Hide all page first
        setViewVisible(R.id.file_path_list, false);
        // Every page view, the favorites list, the empty view and the storage list are hidden
        // first, so exactly the views chosen in the switch below end up visible.
        setViewVisible(R.id.navigation_bar, false);
        setViewVisible(R.id.category_page, false);
        setViewVisible(R.id.paste_operation_bar, false);

        setViewVisible(R.id.sd_not_available_page, false);

        favoriteList.show(false);
        setEmptyViewVisible(false);
        setViewVisible(R.id.storage_list, false);

        interactionHub.onPrepareOptionsMenu(null);

        // Show current page
        if (!mainActivity.isLeapToPath())
            updateActionBar();

        // Pages other than NoSD also set whether the hub's option menu is visible, and record that
        // choice in optionsMenuHidden for onHiddenChanged.
        switch (newViewPage) {
            case Home:
                setViewVisible(R.id.category_page, true);
                // Returning Home clears the activity's leap-to-path flag, so later page changes
                // update the action bar again.
                mainActivity.setLeapToPath(false);
                if (pendingReset) {
                    mainActivity.onRefreshHook();
                    pendingReset = false;
                }
                interactionHub.setOptionMenuVisible(false);
                optionsMenuHidden = true;
                break;
            case Favorite:
                setViewVisible(R.id.navigation_bar, false);

                favoriteList.show(true);
                setEmptyViewVisible(favoriteList.getCount() == 0);
                interactionHub.setOptionMenuVisible(false);
                optionsMenuHidden = true;
                break;
            case Category:
                setViewVisible(R.id.navigation_bar, false);

                // An empty result shows the empty view and hides the menu; otherwise the list is
                // shown, and the menu is turned back on only when no action mode is active, so it
                // does not sit under multi-select.
                if (fileCategoryAdapter.getCount() == 0) {
                    setEmptyViewVisible(true);
                    interactionHub.setOptionMenuVisible(false);
                    optionsMenuHidden = true;
                } else {
                    setViewVisible(R.id.file_path_list, true);
                    if (mainActivity.getActionMode() == null) {
                        interactionHub.setOptionMenuVisible(true);
                        optionsMenuHidden = false;
                    }
                }
                break;
            case NoSD:
                // Only the no-storage view is shown, and the option menu visibility is left as it
                // was.
                setViewVisible(R.id.sd_not_available_page, true);
                break;
        }
    }

    public boolean isHomePage() {
        return curViewPage == ViewPage.Home;
    }

    public void refreshCapacityList() {
        // The shared list is cleared first because it is static and rebuilt on every updateUI;
        // without the clear each refresh would append a second set of storage rows.
        capacityList.clear();
        for (String path : StorageInfo.getStoragePaths()) {
            addCapacity(path);
        }
        capacityAdapter.notifyDataSetChanged();
        // The list is measured again after the rebuild because its row count may have changed when
        // a volume was mounted or removed.
        setListViewHeight(capacityListView);
    }

    private void initViews() {
        FileLog.logDebug("FileCategoryFragment", "=================initViews()===============");
        categoryGridView = (GridView) mRootView
                .findViewById(R.id.category_grid_view);
        categoryAdapter = new CategoryAdapter(mainActivity,
                categoryList);
        categoryGridView.setAdapter(categoryAdapter);
        categoryGridView.setOnItemClickListener(categoryItemClickListener);

        // Storage capacity list view
        capacityListView = (ListView) mRootView.findViewById(R.id.capacity_list_view);
        // The adapter receives the static capacity list itself, so rows added later by
        // refreshCapacityList show up once the adapter is notified.
        capacityAdapter = new CapacityAdapter(mainActivity, capacityList);
        capacityListView.setAdapter(capacityAdapter);
        // This first measurement uses whatever rows the static list already holds, possibly left
        // from an earlier instance; refreshCapacityList measures again after rebuilding.
        setListViewHeight(capacityListView);
        capacityListView.setOnItemClickListener(capacityItemClickListener);

        fileCategoryAdapter = new FileCategoryAdapter(mainActivity, fileInfos,
                iconLoader);
        filePathList = (ListView) mRootView.findViewById(R.id.file_path_list);

        musicAdvertisement = LayoutInflater.from(mainActivity).inflate(R.layout.view_advertisement_music,
                null, false);
        videoAdvertisement = LayoutInflater.from(mainActivity).inflate(R.layout.view_advertisement_video,
                null, false);
        photoAdvertisement = LayoutInflater.from(mainActivity).inflate(R.layout.view_advertisement_photo,
                null, false);
        apkAdvertisement = LayoutInflater.from(mainActivity).inflate(R.layout.view_advertisement_apk,
                null, false);
        // The headers are added before setAdapter and in the order music, video, photo, apk;
        // ListView positions for filePathList therefore count these four headers before the first
        // file row.
        filePathList.addHeaderView(musicAdvertisement);
        filePathList.addHeaderView(videoAdvertisement);
        filePathList.addHeaderView(photoAdvertisement);
        filePathList.addHeaderView(apkAdvertisement);
        filePathList.setAdapter(fileCategoryAdapter);

        favoriteList = new FavoriteList(mainActivity, (ListView) mRootView
                .findViewById(R.id.favorite_list), this, iconLoader,
                interactionHub);
        // FavoriteList reports its changes through this fragment's handler.
        favoriteList.registerObserver(handler);
        favoriteList.update();

        emptyView = (LinearLayout) mRootView.findViewById(R.id.empty_view);

        // Card views, header views and dividers are grouped by media type; the show and hide
        // methods below always change all three of a group together.
        musicCardView = (NativeMultiMediaAD) mRootView.findViewById(R.id.card_view_music);
        apkCardView = (NativeMultiMediaAD) mRootView.findViewById(R.id.card_view_apk);
        videoCardView = (NativeMultiMediaAD) mRootView.findViewById(R.id.card_view_video);
        photoCardView = (NativeMultiMediaAD) mRootView.findViewById(R.id.card_view_photo);

        musicDivider = mRootView.findViewById(R.id.music_divider);
        apkDivider = mRootView.findViewById(R.id.apk_divider);
        videoDivider = mRootView.findViewById(R.id.video_divider);
        photoDivider = mRootView.findViewById(R.id.photo_divider);

    }

    public void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is built fresh with no recycled view and measured without constraints, so the
        // total reflects the adapter's own row layouts.
        for (int i = 0; i < listView.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // Sizes the list to the summed height of all its rows so it does not scroll inside its
        // parent. Example: 3 rows of 80 px with a divider height of 0 give 240 px. Each row is
        // measured with an unspecified spec (0, 0).
        listView.setLayoutParams(params);
        listView.invalidate();
    }

    private boolean addCapacity(String storagePath) {
        // A null capacity result skips the row entirely; for the internal path only, the user is
        // then prompted about forgetting private volumes instead.
        CapacityInfo capacityInfo = CapacityInfo.getCapacityInfo(storagePath);
        String internalStoragePath = StorageInfo.getPhonePath();
        String sdcardPath = StorageInfo.getSdcardPath();
        FileLog.logWarn("FileCategoryFragment", "refreshCapacityList() path=" + storagePath + ",capacityInfo="
                + capacityInfo);
        FileLog.logWarn("FileCategoryFragment", "refreshCapacityList() internalStoragePath="
                + internalStoragePath);
        long storageInternalTotalBytes = 0;
        if (capacityInfo != null) {

            if (storagePath.equals(internalStoragePath)) {
                // The internal total is the system partition size plus the data volume's total,
                // rounded up by roundUpCapacity; the local named available actually holds the
                // volume's total bytes.
                long system = Environment.getRootDirectory().getTotalSpace();
                long available = capacityInfo.totalBytes;
                FileLog.logInfo("FileCategoryFragment", "system=" + CapacityInfo.formatSize(getContext(), system)
                        + ", external=" + CapacityInfo.formatSize(getContext(), available));
                storageInternalTotalBytes = CapacityInfo.roundUpCapacity(system
                        + available);
            } else {
                storageInternalTotalBytes = capacityInfo.totalBytes;
            }

            long totalBytes = storageInternalTotalBytes;
            // For internal storage the system part is the rounded total minus the data volume's
            // total: a 32 GB rounded total with 25 GB of volume total shows 7 GB system, and 25 GB
            // total minus 10 GB available shows 15 GB used. Other volumes have a system part of
            // zero.
            long systemBytes = totalBytes - capacityInfo.totalBytes;
            long usedBytes = capacityInfo.totalBytes
                    - capacityInfo.availableBytes;
            long availBytes = capacityInfo.availableBytes;

            CapacityAdapter.Capacity capacity = new CapacityAdapter.Capacity();
            capacity.setPath(storagePath);
            capacity.setCapacityInfo(capacityInfo);
            capacity.setTotalCapacitySize(totalBytes);
            capacity.setAvailableCapacitySize(availBytes);
            if (storagePath.equals(internalStoragePath)) {
                capacity.setImageId(R.drawable.ts_ic_phone_capacity);
                capacity.setTotalCapacityTitleId(R.string.storage_internal);
                capacity.setSystemCapacityTitleId(R.string.storage_system);
                capacity.setUsedCapacityTitleId(R.string.storage_already);
                capacity.setSystemCapacitySize(systemBytes);
                capacity.setUsedCapacitySize(usedBytes);
                capacity.setCapacityType(0);
            } else if (storagePath.equals(sdcardPath)) {
                capacity.setImageId(R.drawable.ts_ic_sdcard_capacity);
                capacity.setTotalCapacityTitleId(R.string.storage_sdcard);
                capacity.setSystemCapacityTitleId(R.string.storage_already);
                capacity.setUsedCapacityTitleId(0);
                capacity.setSystemCapacitySize(usedBytes);
                capacity.setUsedCapacitySize(0L);
                capacity.setCapacityType(1);
            } else {
                capacity.setImageId(R.drawable.ts_ic_sdcard_capacity);
                capacity.setTotalCapacityTitleId(R.string.storage_usb);
                capacity.setSystemCapacityTitleId(R.string.storage_already);
                capacity.setUsedCapacityTitleId(0);
                capacity.setSystemCapacitySize(usedBytes);
                capacity.setUsedCapacitySize(0L);
                capacity.setCapacityType(2);

            }
            capacityList.add(capacity);

        } else if (TextUtils.equals(storagePath, internalStoragePath)) {
            StorageInfo.promptForgetPrivateVolumes(mainActivity);
        }
        return true;
    }

    private void refreshFileList() {
        interactionHub.refreshFileList();
    }

    private void updateCategoryCount(FileCategory category, long count) {
        // Stores the count as a string on the first matching tile only; the grid shows the new
        // value only after its adapter redraws.
        for (CategoryAdapter.Category item : categoryList) {
            if (item != null && item.getFileCategory() == category) {
                item.setCount(String.valueOf(count));
                break;
            }
        }
    }

    private class ScannerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FileLog.logVerbose("FileCategoryFragment", "received broadcast: " + action);
            // Media scan finished or storage changed: refresh after a short delay
            if (TextUtils.equals(action, Intent.ACTION_MEDIA_SCANNER_FINISHED)
                    || TextUtils.equals(action, "com.almetor.filemanager.action.STORAGE_CHANGED")) {
                scheduleRefresh();
            }
        }
    }

    private void registerScannerReceiver() {
        scannerReceiver = new ScannerReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        iFilter.addAction("com.almetor.filemanager.action.STORAGE_CHANGED");
        // Registered with LocalBroadcastManager, which delivers only intents sent through that
        // manager inside this process, not system broadcasts.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mainActivity);
        localBroadcastManager.registerReceiver(scannerReceiver, iFilter);
    }

    /**
     * Both visibility helpers are null-safe and use GONE, so hidden views also take no layout
     * space.
     */
    private void setEmptyViewVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setViewVisible(int resId, boolean visible) {
        View view = mRootView.findViewById(resId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Static and holding the fragment only weakly, so a delayed refresh still queued does not keep
     * a destroyed fragment alive; messages are dropped once it has been collected.
     */
    private static class CategoryHandler extends Handler {

        private WeakReference<FileCategoryFragment> fragmentRef;

        CategoryHandler(FileCategoryFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FileCategoryFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_FILE_CHANGED_TIMER:
                        FileLog.logDebug("FileCategoryFragment", "+++++MSG_FILE_CHANGED_TIMER+++++");
                        fragment.updateUI();
                        break;

                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Runs one category query in the background and delivers the sorted list on the UI thread; a
     * cancelled run returns null, and AsyncTask then calls onCancelled instead of onPostExecute.
     */
    private class QueryCategoryTask extends AsyncTask<Object, Long, List<FileInfo>> {

        @Override
        protected List<FileInfo> doInBackground(Object... args) {
            FileCategory fc = (FileCategory) args[0];
            FileSortHelper sorter = (FileSortHelper) args[1];
            Cursor c = null;

            final List<FileInfo> fileList = new ArrayList<>();
            // Files already selected in the hub are marked again on the rebuilt FileInfo objects,
            // so a selection survives a reload.
            Map<String, FileInfo> selFileList = interactionHub.getSelectedFiles();
            try {
                // Document and Zip always show the loading circle before querying, while other
                // categories show it only when the cursor holds more than 200 rows, for example
                // 250 music rows but not 150.
                if (FileCategory.Document == fc || FileCategory.Zip == fc) {
                    showLoadingDialog();
                }

                // A null cursor ends the query with an empty list, which still reaches
                // onPostExecute and shows the Category page in its empty state.
                c = categoryHelper.queryCategory(fc, sorter.getSortMethod());
                if (null == c) {
                    return fileList;
                }
                if (c.getCount() > 200 && fc != FileCategory.Document
                        && fc != FileCategory.Zip) {
                    showLoadingDialog();
                }
                while (c.moveToNext()) {
                    // Cancellation is checked on every row, so cancel(false) in openPath or
                    // cancel(true) in clearSelection stops a long scan early.
                    if (isCancelled()) {
                        return null;
                    }

                    // Column index 1 of the cursor is read as the file path; directories, paths
                    // that isShownPath rejects and paths hidden by HiddenFileFilter are left out.
                    String path = c.getString(1);
                    FileInfo file = FileInfo.fromPath(path);
                    if (file != null && !file.isDirectory && FileInfo.isShownPath(path)
                            && HiddenFileFilter.isPathVisible(path)) {
                        if ((null != selFileList) && (null != selFileList.get(file.filePath))) {
                            file.isSelected = true;
                            interactionHub.updateSelectedFile(file);
                        }
                        fileList.add(file);
                    }
                }
                ActionMode mode = mainActivity.getActionMode();
                // With a running action mode and a selection map, the action mode title is
                // refreshed from the selection size and the list size.
                if (mode != null && selFileList != null) {
                    interactionHub.updateActionModeTitle(mode, mainActivity,
                            selFileList.size(), fileList.size() + 4);
                }
            } catch (Exception e) {
                // On any exception the rows gathered so far are kept, then sorted and returned
                // like a normal result.
                e.printStackTrace();

            } finally {
                // The finally block closes the cursor on every exit, including the early returns
                // for cancellation.
                if (null != c && !c.isClosed()) {
                    c.close();
                }
            }
            // Sorting here keeps the comparator work off the UI thread.
            Collections.sort(fileList, sorter.getComparator());

            return fileList;
        }

        @Override
        protected void onPostExecute(List<FileInfo> list) {
            // The contents are replaced in place because fileCategoryAdapter holds this same list
            // object; assigning a new list would leave the adapter on the old one.
            fileInfos.clear();
            fileInfos.addAll(list);
            fileCategoryAdapter.notifyDataSetChanged();
            if (loadingCircleShowing) {
                interactionHub.dismissCircleProgress();
                loadingCircleShowing = false;
            }
            // The Category page is shown only after the data is in place, so showPage's row count
            // check sees the new result.
            showPage(ViewPage.Category);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Hides any loading circle left over when the query ends by cancellation and
            // onPostExecute never runs.
            if (loadingCircleShowing) {
                interactionHub.dismissCircleProgress();
                loadingCircleShowing = false;
            }
        }

    }

    public void updateUI() {
        FileLog.logDebug("FileCategoryFragment", "+++++updateUI()+++++");
        // The helper is reset to All after setup has finished and whenever Home is current;
        // otherwise the page shown depends on whether storage is mounted.
        boolean storageIsAvaiable = StorageInfo.isStorageMounted();
        getCategory();

        if (isHomePage()) {
            hideCardViews();
        }

        if (mainActivity.isSetupDone()) {
            categoryHelper.setCategory(FileCategory.All);
            mainActivity.setSetupDone(false);
        }
        if (storageIsAvaiable) {
            // A page remembered while storage was missing wins over the current one; an Invalid or
            // no-storage current page falls back to Home.
            if (pendingViewPage != ViewPage.Invalid) {
                showPage(pendingViewPage);
                pendingViewPage = ViewPage.Invalid;
            } else if (curViewPage == ViewPage.Invalid
                    || (curViewPage == ViewPage.NoSD)) {
                showPage(ViewPage.Home);
            } else if (curViewPage == ViewPage.Home) {
                categoryHelper.setCategory(FileCategory.All);
            }

            // Capacity rows and the file list are refreshed only while storage is mounted.
            refreshCapacityList();

            interactionHub.refreshFileList();
        } else {
            // The current page is remembered before the no-storage page replaces it; for example,
            // losing storage on Category stores Category and shows it again on the next mounted
            // updateUI.
            pendingViewPage = curViewPage;
            showPage(ViewPage.NoSD);
        }
    }

    public void showAllStorage() {
        FileLog.logDebug("FileCategoryFragment", "showAllStorage() fileCategory="
                + categoryHelper.getCategory() + "  currentPath="
                + interactionHub.getCurrentPath());
        // The hub's menu is hidden because browsing moves to the activity's view, which starts at
        // "/" with selection allowed.
        interactionHub.setOptionMenuVisible(false);
        mainActivity.setPath("/");
        mainActivity.setViewSelectable(true);
        mainActivity.showView();
    }

    private void updateActionBar() {
        FileLog.logDebug("FileCategoryFragment", "===========updateActionBar()=======");
        // Nothing happens when the activity has no support action bar.
        ActionBar ab = mainActivity.getSupportActionBar();
        if (ab != null) {
            FileLog.logDebug("FileCategoryFragment", "updateActionBar() curViewPage=" + curViewPage);
            if (curViewPage == ViewPage.Home) {
                ab.setTitle(R.string.app_name);
                ab.setDisplayHomeAsUpEnabled(false);
                hideCardViews();
                if (null != searchMenuItem) {
                    searchMenuItem.setVisible(true);
                }
            } else if (curViewPage == ViewPage.Favorite) {
                ab.setTitle(R.string.category_favorite);
                ab.setDisplayHomeAsUpEnabled(true);
                hideCardViews();
                if (null != searchMenuItem) {
                    searchMenuItem.setVisible(false);
                }
            } else {
                // Every page other than Home and Favorite takes its title from the helper's
                // category and shows the card for the hub's category.
                ab.setTitle(categoryHelper.getCategoryTitleRes());
                ab.setDisplayHomeAsUpEnabled(true);
                updateCardViews(getCategory());
                if (null != searchMenuItem) {
                    searchMenuItem.setVisible(false);
                }
            }
        }
    }

    public void showLoadingDialog() {
        // Can be called from doInBackground, so the flag and the circle are both set on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingCircleShowing = true;
                interactionHub.showCircleProgress(mainActivity
                        .getString(R.string.progress_loading), null);
            }
        });
    }

    @Override
    public void onShareKeyLongPress() {
        interactionHub.shareKeySend();
    }


    /**
     * The scheme "file" is needed because the system's scan-finished broadcast carries a file URI,
     * and a filter with no data scheme would not match it; the receiver object is created once and
     * reused on each resume.
     */
    private void registerScanFinishedReceiver(boolean register) {
        if (register) {
            if (null == scanFinishedReceiver) {
                scanFinishedReceiver = new ScanFinishedReceiver();
            }
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            iFilter.addDataScheme("file");
            mainActivity.registerReceiver(scanFinishedReceiver,
                    iFilter);
        } else {
            if (null != scanFinishedReceiver) {
                mainActivity.unregisterReceiver(scanFinishedReceiver);
            }
        }
    }

    /**
     * Every intent matching the filter leads to the debounced refresh; the intent's data is not
     * read.
     */
    private class ScanFinishedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileLog.logVerbose("FileCategoryFragment",
                    "ScanFinishedReceiver received broadcast: " + intent.getAction());
            scheduleRefresh();
        }
    }

    public void setOperationController(TaskListener controller) {
        operationController = controller;
    }

    /**
     * Each show method makes the header, the card and the divider of one type visible;
     * setCardVisible calls them after hiding every group.
     */
    public void showApkCard() {
        apkAdvertisement.setVisibility(View.VISIBLE);
        apkCardView.setVisibility(View.VISIBLE);
        apkDivider.setVisibility(View.VISIBLE);
    }

    public void showMusicCard() {
        musicAdvertisement.setVisibility(View.VISIBLE);
        musicCardView.setVisibility(View.VISIBLE);
        musicDivider.setVisibility(View.VISIBLE);
    }

    public void showPhotoCard() {
        photoAdvertisement.setVisibility(View.VISIBLE);
        photoCardView.setVisibility(View.VISIBLE);
        photoDivider.setVisibility(View.VISIBLE);
    }

    public void showVideoCard() {
        videoAdvertisement.setVisibility(View.VISIBLE);
        videoCardView.setVisibility(View.VISIBLE);
        videoDivider.setVisibility(View.VISIBLE);
    }

    /**
     * All cards are hidden first, so at most one card is visible afterwards; with visible true,
     * ids 113 to 116 show the music, video, photo or apk card, and any other id leaves all hidden.
     */
    public void setCardVisible(int id, boolean visible) {
        FileLog.logDebug("FileCategoryFragment", "=================onShow()================= placeId=" + id
                + ",visible=" + visible);

        hideCardViews();

        if (visible) {
            switch (id) {
                case 113:
                    showMusicCard();
                    break;
                case 114:
                    showVideoCard();
                    break;
                case 115:
                    showPhotoCard();
                    break;
                case 116:
                    showApkCard();
                    break;
                default:
                    break;
            }
        }

    }

    private void updateCardViews(FileCategory category) {
        FileLog.logDebug("FileCategoryFragment", "=================getCardViewVisible()================= category="
                + category);
        if (category != null) {
            // Categories are compared by their string form; each matching branch asks its card to
            // show with its id and reports that same id to the controller when one is set, and any
            // other category hides every card.
            if (TextUtils.equals(category.toString(), FileCategory.Apk.toString())) {
                apkCardView.show(116);
                if (null != operationController) {
                    operationController.onFinished(116);
                }
            } else if (TextUtils.equals(category.toString(), FileCategory.Music.toString())) {
                musicCardView.show(113);
                if (null != operationController) {
                    operationController.onFinished(113);
                }
            } else if (TextUtils.equals(category.toString(), FileCategory.Picture.toString())) {
                photoCardView.show(115);
                if (null != operationController) {
                    operationController.onFinished(115);
                }
            } else if (TextUtils.equals(category.toString(), FileCategory.Video.toString())) {
                videoCardView.show(114);
                if (null != operationController) {
                    operationController.onFinished(114);
                }
            } else {
                hideCardViews();
            }
        }

    }

    private void hideCardViews() {
        FileLog.logDebug("FileCategoryFragment", "invisibleCardView()");
        // Sets all twelve advertisement views to GONE, so the category list gets no header space
        // until a card is shown again.
        photoAdvertisement.setVisibility(View.GONE);
        videoAdvertisement.setVisibility(View.GONE);
        musicAdvertisement.setVisibility(View.GONE);
        apkAdvertisement.setVisibility(View.GONE);

        photoCardView.setVisibility(View.GONE);
        musicCardView.setVisibility(View.GONE);
        apkCardView.setVisibility(View.GONE);
        videoCardView.setVisibility(View.GONE);

        apkDivider.setVisibility(View.GONE);
        musicDivider.setVisibility(View.GONE);
        videoDivider.setVisibility(View.GONE);
        photoDivider.setVisibility(View.GONE);

    }

}
