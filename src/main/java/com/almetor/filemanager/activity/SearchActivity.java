/*
 * Searches file names inside a media category or under a directory path, and lists the matches
 * with paging. Typing in the SearchView, or an ACTION_SEARCH intent stored by onNewIntent and
 * handled in onResume, posts QUERY_TEXT to SearchHandler. Typed queries are delayed one second so
 * that only the last change in a burst runs. The handler checks storage permission and runs
 * searchRunnable on a new thread. That runnable fills searchResults through requestSearch and
 * posts UPDATE_RESULT, which copies results into displayList on the main thread, in pages when
 * there are more than 100. onStart and onStop share a preference flag to log app start and end
 * events when the app leaves or returns from the background.
 */
package com.almetor.filemanager.activity;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almetor.filemanager.R;
import com.almetor.filemanager.control.FileCategoryHelper;
import com.almetor.filemanager.control.FileIconLoader;
import com.almetor.filemanager.control.FileSortHelper;
import com.almetor.filemanager.model.FileCategory;
import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.model.StorageInfo;
import com.almetor.filemanager.util.FileIntentBuilder;
import com.almetor.filemanager.util.FileLog;
import com.almetor.filemanager.util.FileUtil;
import com.almetor.filemanager.util.HiddenFileFilter;
import com.almetor.filemanager.util.NetworkUtils;
import com.almetor.filemanager.view.FileProgressDialog;
import com.almetor.filemanager.view.PullToLoadListView;
import com.transsion.analytics.EventTracker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import transsion.support.v7.widget.SearchView;

/**
 * Search Activity
 */
public class SearchActivity extends BaseActivity {

    private static final String TAG = "SearchActivity";

    private SearchView mSearchView;
    private PullToLoadListView listView;
    private TextView resultText;

    private SearchAdapter adapter;
    /**
     * List shown by the adapter; the adapter holds this same object, so it is always changed in
     * place and never reassigned.
     */
    private ArrayList<FileInfo> displayList;
    /**
     * Filled on the search thread by the requestSearch methods and read on the main thread once
     * UPDATE_RESULT arrives.
     */
    private List<FileInfo> searchResults;
    private FileCategoryHelper categoryHelper;
    private FileSortHelper sortHelper;
    private FileProgressDialog progressDialog;

    private InputMethodManager inputMethodManager;

    /**
     * True from QUERY_TEXT until UPDATE_RESULT. While set, query changes only update searchText
     * and start no new search.
     */
    private boolean searching = false;
    /**
     * Set by finish() so onStop skips the background-detection logic when the activity is closing
     * itself.
     */
    private boolean finishing = false;

    /**
     * Pages of searchResults used when there are more than 100 results; pageIndex is the next page
     * for pull-to-load to append.
     */
    private List<List<FileInfo>> pagedResults;

    private int pageIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancel the start animation.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_search);

        resultText = findViewById(R.id.search_result);
        listView = findViewById(R.id.list_view);
        displayList = new ArrayList<>();
        searchResults = new ArrayList<>();
        adapter = new SearchAdapter(this, displayList, new FileIconLoader(this));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(mItemClickListener);
        listView.setOnPullToLoadListener(pullListener);

        categoryHelper = new FileCategoryHelper(this);
        sortHelper = new FileSortHelper();
        progressDialog = new FileProgressDialog(this);
        progressDialog.setMessage(getString(R.string.progress_searching));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The initial scope comes from the launching intent. Either extra may be null, which
        // requestSearch treats as a search from "/".
        Intent intent = getIntent();
        if (intent != null) {
            searchCategory = intent.getStringExtra("search_category");
            searchPath = intent.getStringExtra("search_path");
        }
        FileLog.logDebug(TAG, "onCreate() mSearchCategory=" + searchCategory + ", mSearchPath=" + searchPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLog.logDebug(TAG, "onResume() mSearchView=" + mSearchView + ", mNewIntent=" + newIntent);
        // The stored intent is handled only once mSearchView exists; if the menu is not built yet,
        // it stays pending for a later onResume.
        if (mSearchView != null && newIntent != null) {
            String action = newIntent.getAction();
            FileLog.logDebug(TAG, "onResume() mNewIntent.getAction()=" + action);
            // An intent with no action carries a new search scope, so the query and shown results
            // are reset for it.
            if (TextUtils.isEmpty(action)) {
                searchCategory = newIntent.getStringExtra("search_category");
                searchPath = newIntent.getStringExtra("search_path");
                FileLog.logDebug(TAG, "onResume() mSearchCategory=" + searchCategory + ", mSearchPath=" + searchPath);
                // The listener is detached so that clearing the query does not fire
                // onQueryTextChange and post an update; it is reattached afterwards.
                mSearchView.setOnQueryTextListener(null);
                if (displayList != null && displayList.size() > 0) {
                    mSearchView.setQuery("", false);
                    displayList.clear();
                    adapter.notifyDataSetChanged();
                }
                mSearchView.setOnQueryTextListener(queryListener);
            } else if (TextUtils.equals(action, Intent.ACTION_SEARCH)) {
                searchText = newIntent.getStringExtra(SearchManager.QUERY);
                FileLog.logDebug(TAG, "onResume() mSearchText=" + searchText);
                // Dropping any pending typed query ensures only this search runs.
                if (mHandler.hasMessages(QUERY_TEXT)) {
                    mHandler.removeMessages(QUERY_TEXT, null);
                }
                if (!searching) {
                    if (!TextUtils.isEmpty(searchText)) {
                        resultText.setText(R.string.progress_searching);
                        mHandler.sendEmptyMessage(QUERY_TEXT);
                    } else {
                        searchResults.clear();
                        resultText.setText(R.string.no_search_result);
                        mHandler.sendEmptyMessage(UPDATE_RESULT);
                    }
                }
                mSearchView.clearFocus();
                setImeVisibility(false);
            }
            // Clearing the intent keeps later resumes from handling it again.
            newIntent = null;
        }
    }

    @Override
    protected void onStart() {
        // When onStop flagged the app as gone to the background, coming back logs a start event
        // and clears the flag.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        if (sp.getBoolean(backgroundKey, false)) {
            EventTracker.getInstance().trackEvent("101300001", "app_start", "default" , "0", null);
            editor.putBoolean(backgroundKey, false);
            editor.apply();
        }
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so the following onStop knows the activity is closing and not
        // moving to the background.
        finishing = true;
    }

    @Override
    protected void onStop() {
        if (!finishing) {
            String packageName = getPackageName();
            String topPackageName = FileUtil.getForegroundPackageName(this);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sp.edit();
            boolean isChangConfig = this.isChangingConfigurations();
            // The app counts as still in front when the top package is unknown, starts with this
            // package name, or a configuration change is under way; otherwise an end event is
            // logged and the flag is set.
            if (topPackageName == null || topPackageName.startsWith(packageName) || isChangConfig) {
                editor.putBoolean(backgroundKey, false);
            } else {
                EventTracker.getInstance().trackEvent("101300002", "app_end", "default" , "0", null);
                editor.putBoolean(backgroundKey, true);
            }
            editor.apply();
        }
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        FileLog.logDebug(TAG, "onNewIntent() intent=" + intent);
        // onResume follows this callback, so handling is deferred there; getIntent() still returns
        // the launching intent.
        newIntent = intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        FileLog.logDebug(TAG, "onCreateOptionsMenu() isInputMethodShowing=" + inputMethodManager.isActive());
        getMenuInflater().inflate(R.menu.menu_activity_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The SearchView exists only after the menu is built, which is why other methods check
        // mSearchView for null.
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        mSearchView.setOnQueryTextListener(queryListener);
        int width = 0;
        int height = 0;

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            width = wm.getDefaultDisplay().getWidth();
            height = wm.getDefaultDisplay().getHeight();
        }
        // Using the larger screen dimension lets the view span the bar in either orientation.
        mSearchView.setMaxWidth(width > height ? width : height);
        LinearLayout.LayoutParams lllparams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mSearchView.setLayoutParams(lllparams);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        // The search item is expanded at once, and collapsing it finishes the activity; returning
        // false suppresses the collapse itself.
        searchItem.expandActionView();
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                FileLog.logDebug(TAG, "onMenuItemActionExpand()");
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                FileLog.logDebug(TAG, "onMenuItemActionCollapse()");
                finish();
                return false;
            }
        });
        mSearchView.requestFocus();
        setImeVisibility(true);
        return true;
    }

    /**
     * Chooses the scope. A category that FileUtil resolves is searched as a category. An
     * unresolved category falls back to the path, or to "/" without one. With no category, the
     * same path fallback applies, and a status message is posted first. It runs on the search
     * thread, synchronized with the two search methods that share searchResults.
     */
    private synchronized void requestSearch(String category, String path, String searchText) {
        FileLog.logDebug(TAG, "requestSearch() category=" + category + ", path=" + path + ", query=" + searchText);
        if (!TextUtils.isEmpty(category)) {
            FileCategory fc = FileUtil.getCategoryByName(category);
            if (fc != null) {
                requestSearchByCategory(fc, searchText);
            } else {
                if (!TextUtils.isEmpty(path)) {
                    requestSearchByPath(path, searchText);
                } else {
                    requestSearchByPath("/", searchText);
                }
            }
        } else {
            if (!TextUtils.isEmpty(path)) {
                Message msg = new Message();
                msg.what = SHOW_SEARCHING;
                mHandler.sendMessage(msg);
                requestSearchByPath(path, searchText);
            } else {
                Message msg = new Message();
                msg.what = HIDE_SEARCHING;
                mHandler.sendMessage(msg);
                requestSearchByPath("/", searchText);
            }
        }
        // Results are sorted with the sort helper's comparator on the search thread, before the
        // runnable posts UPDATE_RESULT.
        Collections.sort(searchResults, sortHelper.getComparator());
    }

    /**
     * Clears searchResults first, so an empty query or an empty cursor leaves an empty list for
     * updateResults. Rows come from the category query ordered by name.
     */
    private synchronized void requestSearchByCategory(FileCategory category, String searchText) {
        if (null != searchResults) {
            searchResults.clear();
        }
        if (TextUtils.isEmpty(searchText)) {
            FileLog.logError(TAG, "requestSearchByCategory() search text is empty!");
            return;
        }
        Cursor c = categoryHelper.queryCategory(category, FileSortHelper.SortMethod.name);
        if (c == null || c.getCount() == 0) {
            FileLog.logError(TAG, "requestSearchByCategory() search result cursor is empty!");
            if (c != null) {
                c.close();
            }
            return;
        }
        while (true) {
            if (c.moveToNext()) {
                String path = c.getString(1); // column 1 holds the path
                if (!TextUtils.isEmpty(path)) {
                    // Paths that are not shown or are hidden are skipped before any FileInfo is
                    // built.
                    if (!FileInfo.isShownPath(path) || !HiddenFileFilter.isPathVisible(path)) {
                        continue; // skip hidden files
                    }
                    FileInfo fileInfo = FileInfo.fromPath(path);
                    if (fileInfo != null) {
                        String name = fileInfo.fileName.toLowerCase(Locale.getDefault());
                        String searchCase = searchText.toLowerCase(Locale.getDefault());
                        // Matches either a case-sensitive substring or a lower-case one in the
                        // default locale; for example, the query "Pic" matches both
                        // "MyPicture.jpg" and "picnic.png".
                        if (fileInfo.fileName.contains(searchText) || name.contains(searchCase)) {
                            if (null != searchResults) {
                                searchResults.add(fileInfo);
                            }
                        }
                    }
                }
            } else {
                break;
            }
        }
        // The cursor is closed after the loop and on the empty-cursor return above.
        c.close();
    }

    /**
     * Same flow as the category search, but rows come from a path search with the path in column
     * 0. Each path must also pass StorageInfo.isValidPath, and the name match is checked again
     * here.
     */
    private synchronized void requestSearchByPath(String path, String searchText) {
        if (null != searchResults) {
            searchResults.clear();
        }
        if (TextUtils.isEmpty(searchText)) {
            FileLog.logError(TAG, "requestSearchByPath() search text is empty!");
            return;
        }
        Cursor c = categoryHelper.searchFiles(path, searchText);
        if (c == null || c.getCount() == 0) {
            FileLog.logError(TAG, "fail to query queryText:" + searchText + " in " + path);
            if (c != null) {
                c.close();
            }
            return;
        }
        while (true) {
            if (c.moveToNext()) {
                String p = c.getString(0);
                if (!TextUtils.isEmpty(p)) {
                    if (!FileInfo.isShownPath(p) || !HiddenFileFilter.isPathVisible(p) || !StorageInfo.isValidPath(p)) {
                        continue; // skip hidden files and invalid storage paths
                    }
                    FileInfo file = FileInfo.fromPath(p);
                    if (file != null) {
                        String name = file.fileName.toLowerCase(Locale.getDefault());
                        String searchCase = searchText.toLowerCase(Locale.getDefault());
                        if (file.fileName.contains(searchText) || name.contains(searchCase)) {
                            if (null != searchResults) {
                                searchResults.add(file);
                            }
                        }
                    }
                }
            } else {
                break;
            }
        }
        c.close();
    }

    /**
     * Runs on the main thread for UPDATE_RESULT. Example: 250 results are split into pages, the
     * first page is shown and pageIndex becomes 1. With 40 results, all are shown. With 0, the
     * list is hidden, the no-result text is shown and the keyboard is raised.
     */
    private void updateResults() {
        if (displayList != null && displayList.size() > 0) {
            displayList.clear();
        }
        listView.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.GONE);
        if (searchResults != null) {
            int count = searchResults.size();
            if (count > 100) {
                pagedResults = FileUtil.partitionList(searchResults, 0);
                pageIndex = 0;
                // When partitioning yields no pages, all results are shown at once.
                if (pagedResults != null && pagedResults.size() > 0) {
                    if (displayList != null)
                        displayList.addAll(pagedResults.get(pageIndex++));
                } else {
                    if (displayList != null)
                        displayList.addAll(searchResults);
                }
            } else if (count > 0) {
                if (displayList != null)
                    displayList.addAll(searchResults);
            } else {
                listView.setVisibility(View.GONE);
                resultText.setText(R.string.no_search_result);
                resultText.setVisibility(View.VISIBLE);
                setImeVisibility(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * With no SearchView yet, it only clears the result text. Showing waits 500 ms on a Timer
     * thread, calls InputMethodManager's non-public checkFocus by reflection, then shows the
     * keyboard; reflection failures are only printed. Hiding happens at once.
     */
    private void setImeVisibility(final boolean visible) {
        FileLog.logDebug(TAG, "setImeVisibility() visible=" + visible);
        if (mSearchView == null) {
            resultText.setText("");
            return;
        }
        if (visible) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        Method checkFocusMethod = InputMethodManager.class.getDeclaredMethod("checkFocus");
                        checkFocusMethod.invoke(inputMethodManager);
                        inputMethodManager.showSoftInput(mSearchView, 0);
                    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        } else {
            inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        }
    }

    /**
     * Message codes for SearchHandler; QUERY_TEXT is the one removed and re-posted to delay typed
     * queries.
     */
    private final static int QUERY_TEXT = 2;
    private final static int UPDATE_RESULT = 1;
    private final static int SHOW_SEARCHING = 3;
    private final static int HIDE_SEARCHING = 4;
    private String searchPath;
    private String searchCategory;
    private String searchText;
    private Intent newIntent;

    /**
     * Binds displayList rows to the search item layout, using a ViewHolder stored in each row's
     * tag.
     */
    private class SearchAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<FileInfo> data;
        private FileIconLoader iconLoader;

        SearchAdapter(Context context, List<FileInfo> data, FileIconLoader iconLoader) {
            mInflater = LayoutInflater.from(context);
            this.data = data;
            this.iconLoader = iconLoader;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_file_search, parent, false);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            final Object tag = convertView.getTag();
            if (tag instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) tag;
                FileInfo fileInfo = (FileInfo) getItem(position);
                holder.fileName.setText(fileInfo.fileName);
                // Directories get a folder icon and no locate button; files get a locate button
                // and an icon from FileIconLoader.
                if (fileInfo.isDirectory) {
                    holder.fileLeapImage.setVisibility(View.INVISIBLE);
                    holder.fileImage.setImageResource(R.drawable.ts_ic_folder);
                } else {
                    holder.fileLeapImage.setVisibility(View.VISIBLE);
                    holder.fileLeapImage.setImageResource(R.drawable.ts_ic_location);
                    holder.fileLeapImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The row position was captured at bind time, so it is checked against
                            // the current list size before use.
                            if (displayList != null && displayList.size() > position) {
                                FileInfo fileInfo = displayList.get(position);
                                if (fileInfo != null) {
                                    File srcfile = new File(fileInfo.filePath);
                                    String parentpath = srcfile.getParent();
                                    Intent intent = new Intent(SearchActivity.this, MainActivity.class);
                                    // MainActivity opens the file's parent folder, with leap_path
                                    // naming the file inside it.
                                    intent.putExtra("refresh_path", parentpath);
                                    intent.putExtra("leap_path", fileInfo.filePath);
                                    // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh
                                    // task, which removes this activity and the rest of its task.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            }

                        }
                    });
                    iconLoader.loadIcon(holder.fileImage, fileInfo.filePath);
                }
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int i) {
            return data == null ? null : data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions, since the list changes with every search.
            return i;
        }

        private class ViewHolder {
            ImageView fileImage;

            public TextView fileName;
            public TextView filePath;
            public ImageView fileLeapImage;

            ViewHolder(View convertView) {
                fileName = convertView.findViewById(R.id.file_name);
                filePath = convertView.findViewById(R.id.info_location);
                fileImage = convertView.findViewById(R.id.file_image);
                fileLeapImage = convertView.findViewById(R.id.file_leap);
            }
        }
    }

    /**
     * Files are opened through FileIntentBuilder with the keyboard hidden, and a missing handler
     * app is only logged. Directories open in MainActivity in a fresh task.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (displayList != null && displayList.size() > position) {
                FileInfo fileInfo = displayList.get(position);
                if (fileInfo != null) {
                    if (!fileInfo.isDirectory) {
                        try {
                            setImeVisibility(false);
                            FileIntentBuilder.openFile(SearchActivity.this, fileInfo.filePath);
                        } catch (ActivityNotFoundException e) {
                            FileLog.logError(TAG, "fail to view file: " + e.toString());
                        }
                    } else {
                        Intent intent = new Intent(SearchActivity.this, MainActivity.class);
                        intent.putExtra("refresh_path", fileInfo.filePath);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submission to the SearchView's default handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Before any search, searchText is null, so an empty change only clears the text. Once
            // a query has been set, clearing it still runs the empty-result branch.
            if (searchText != null || !TextUtils.isEmpty(newText)) {
                searchText = newText;
                if (mHandler.hasMessages(QUERY_TEXT)) {
                    mHandler.removeMessages(QUERY_TEXT, null);
                }

                if (!searching) {
                    if (!TextUtils.isEmpty(searchText)) {
                        resultText.setText(R.string.progress_searching);
                        // Each change removes the pending message above, so a search starts one
                        // second after the last keystroke.
                        mHandler.sendEmptyMessageDelayed(QUERY_TEXT, 1000);
                    } else {
                        // An empty query skips the search thread and shows no results straight
                        // away.
                        searchResults.clear();
                        resultText.setText(R.string.no_search_result);
                        mHandler.sendEmptyMessage(UPDATE_RESULT);
                    }
                }
            } else {
                resultText.setText("");
            }
            return true;
        }
    };

    private PullToLoadListView.OnPullToLoadListener pullListener =
            new PullToLoadListView.OnPullToLoadListener() {

                @Override
                public void onPullToLoad() {
                    // A new page is appended only when paging is active (more than 100 results)
                    // and pages remain.
                    if (searchResults.size() > 100 && pageIndex < pagedResults.size()) {
                        displayList.addAll(pagedResults.get(pageIndex++));
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView arg0, int state) {
                    // Scrolling the results hides the keyboard while the input method is active.
                    if (inputMethodManager.isActive()) {
                        SearchActivity.this.setImeVisibility(false);
                    }

                }
            };

    /**
     * Created during field initialisation on the main thread, so messages, including those posted
     * from the search thread, are handled there.
     */
    private class SearchHandler extends Handler {

        WeakReference<SearchActivity> activityRef;

        SearchHandler(SearchActivity activity) {
            activityRef = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            SearchActivity activity = activityRef.get();
            switch (what) {
                case SHOW_SEARCHING:
                    resultText.setText(R.string.progress_searching);
                    break;
                case HIDE_SEARCHING:
                    resultText.setText(R.string.no_search_result);
                    break;
                case UPDATE_RESULT:
                    activity.updateResults();
                    // Clearing the flag after results are shown lets the next query start a new
                    // search.
                    activity.searching = false;
                    break;
                case QUERY_TEXT:
                    // Set before the thread starts, so query changes during the search start no
                    // second thread.
                    activity.searching = true;
                    // The search thread starts only when storage may be read. Otherwise results
                    // are refreshed at once and storage permissions are requested.
                    boolean hasStoragePermission = NetworkUtils.hasStoragePermission(activity);
                    if (hasStoragePermission) {
                        new Thread(activity.searchRunnable).start();
                    } else {
                        sendEmptyMessage(UPDATE_RESULT);
                        activity.requestStoragePermissions();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Built when the activity is constructed, before onCreate, so every callback can post to it.
     */
    private Handler mHandler = new SearchHandler(this);
    private final String backgroundKey = "isRunningBackGround";

    /**
     * Runs on its own thread for each search and reads the scope and query fields set on the main
     * thread. UPDATE_RESULT is always posted, even with no results, so searching is reset.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            requestSearch(searchCategory, searchPath, searchText);
            // Each search with a non-null query is logged as an analytics event carrying the query
            // text.
            if (searchText != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("search_query", searchText);
                EventTracker.getInstance().trackEvent("101310012", "file_00012", "default", "0", params);
            }
            mHandler.sendEmptyMessage(UPDATE_RESULT);
        }
    };

    /**
     * Resizing into or out of multi-window mode recomputes the SearchView's maximum width from the
     * current display.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        int width = 0;
        int height = 0;
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            width = wm.getDefaultDisplay().getWidth();
            height = wm.getDefaultDisplay().getHeight();
        }
        FileLog.logDebug(TAG, "onMultiWindowModeChanged()  width=" + width + ",height=" + height);
        mSearchView.setMaxWidth(width > height ? width : height);
    }
}
