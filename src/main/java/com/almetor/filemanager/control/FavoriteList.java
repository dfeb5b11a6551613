/*
 * Shows the user's favorite files and folders in a ListView and runs a multi-select mode over
 * them. update() starts a LoadFavoriteTask that reads the favorites cursor off the main thread,
 * drops rows whose file is gone or lies outside the known storages, and swaps the result into
 * favoriteItems, which the adapter wraps. After registerObserver, a ContentObserver on the
 * provider URI calls update() on each change. Selection is kept both as a flag on each item and in
 * the path-keyed selectedItems map, which is passed to the interaction hub after every change.
 */
package com.almetor.filemanager.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.filemanager.R;
import com.almetor.filemanager.activity.MainActivity;
import com.almetor.filemanager.adapter.FavoriteListAdapter;
import com.almetor.filemanager.database.FavoriteUtils;
import com.almetor.filemanager.database.FmProvider;
import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.model.StorageInfo;
import com.almetor.filemanager.util.FileIntentBuilder;
import com.almetor.filemanager.util.FileLog;
import com.almetor.filemanager.view.PopupMenuView;
import com.transsion.ui.widget.ItelCheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import transsion.support.v7.view.ActionMode;

public class FavoriteList {

    private Context mContext;
    private ListView mListView;
    /**
     * Wraps favoriteItems directly, so every change to that list is followed by
     * notifyDataSetChanged on the main thread.
     */
    private ArrayAdapter<FavoriteItem> adapter;
    private ArrayList<FavoriteItem> favoriteItems = new ArrayList<FavoriteItem>();
    private MainActivity activity;

    private LoadFavoriteTask loadTask;
    private FavoriteObserver observer;
    private OnFavoriteListChangedListener changeListener;

    /**
     * One favorite row. id, name and path come from the provider columns of the same names,
     * fileInfo is filled from the path while loading, and selected mirrors whether the path is in
     * the outer selection map.
     */
    public static class FavoriteItem {
        public long id;
        public int name;
        public String path;
        public FileInfo fileInfo;
        public boolean selected;

        public FavoriteItem(int name, String path) {
            this.name = name;
            this.path = path;
        }

        public FavoriteItem(long id, int name, String path) {
            this.id = id;
            this.name = name;
            this.path = path;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    private FileViewInteractionHub interactionHub;
    /**
     * Current selection keyed by path, so two rows with the same path share one entry. It is
     * handed to the interaction hub after each change and read by the loader to carry a selection
     * across reloads.
     */
    private Map<String, FileInfo> selectedItems = new HashMap<String, FileInfo>();

    public interface OnFavoriteListChangedListener {
        void onFavoriteListChanged();
    }

    /**
     * The context must be a MainActivity because it is cast at once and later used for the action
     * mode and navigation. The adapter is built over the shared favoriteItems list before the list
     * view is bound to it.
     */
    public FavoriteList(Context context, ListView listView, OnFavoriteListChangedListener listener,
            FileIconLoader iconLoader, FileViewInteractionHub interactionHub) {
        mContext = context;
        activity = (MainActivity) mContext;
        this.interactionHub = interactionHub;
        adapter = new FavoriteListAdapter(mContext, R.layout.item_favorite, favoriteItems,
                this.interactionHub, iconLoader);
        bindListView(listView);
        changeListener = listener;
    }

    /**
     * Long-clickable is set so the long-click listener, which starts selection mode, can fire.
     */
    private void bindListView(ListView listView) {
        mListView = listView;
        mListView.setAdapter(adapter);
        mListView.setLongClickable(true);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnItemLongClickListener(mOnItemLongClickListener);
    }

    public ArrayAdapter<FavoriteItem> getAdapter() {
        return adapter;
    }

    /**
     * Every call ends with a fresh LoadFavoriteTask running. A task still in progress is first
     * cancelled without interrupting it; AsyncTask does not call onPostExecute for a cancelled
     * task, so its stale result is never applied and only the newest load updates the list.
     */
    public void update() {
        if (loadTask == null || loadTask.isCancelled()
                && loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new LoadFavoriteTask();
            loadTask.execute();
        } else {
            loadTask.cancel(false);
            loadTask = new LoadFavoriteTask();
            loadTask.execute();
        }
    }

    public long getCount() {
        return favoriteItems.size();
    }

    public void show(boolean show) {
        mListView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean isVisible() {
        return mListView.getVisibility() == View.VISIBLE;
    }

    /**
     * Loads favorites in doInBackground and applies them in onPostExecute; keptSelection carries
     * the paths that were selected before the reload from the worker thread to the main thread.
     */
    private class LoadFavoriteTask extends AsyncTask<Object, Object, List<FavoriteItem>> {

        private final Map<String, FileInfo> keptSelection = new HashMap<String, FileInfo>();

        @Override
        protected List<FavoriteItem> doInBackground(Object... params) {
            return loadItems(params);
        }

        @Override
        protected void onPostExecute(List<FavoriteItem> items) {
            // Applies the new rows on the main thread. selectedItems is rebuilt from keptSelection
            // so entries whose rows vanished are dropped, then the action mode menu and count
            // title are refreshed before the adapter is notified. The listener fires only while
            // the list is shown.
            final List<FavoriteItem> tmp = items;
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    favoriteItems.clear();
                    favoriteItems.addAll(tmp);
                    selectedItems.clear();
                    selectedItems.putAll(keptSelection);
                    interactionHub.setSelectedFiles(selectedItems);
                    ActionMode mode = activity.getActionMode();
                    if (mode != null) {
                        mode.invalidate();
                    }
                    updateModeTitle(mode, activity);
                    adapter.notifyDataSetChanged();
                    if (isVisible() && changeListener != null) {
                        changeListener.onFavoriteListChanged();
                    }
                }
            });
        }

        /**
         * Returns an empty list when the query yields no cursor. A row is kept only if
         * FileInfo.fromPath succeeds, the file still exists and its path contains one of the
         * storage roots; for example a favorite whose file was deleted is skipped here and so
         * disappears from the list.
         */
        protected List<FavoriteItem> loadItems(Object... params) {
            List<FavoriteItem> tmp = new ArrayList<FavoriteItem>();
            Cursor cursor = FavoriteUtils.queryFavorites(mContext);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FavoriteItem item = new FavoriteItem(
                            cursor.getLong(cursor.getColumnIndex("_id")),
                            cursor.getInt(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("path")));
                    item.fileInfo = FileInfo.fromPath(item.path);
                    // The storage roots are read again for every row; the SD card and USB roots
                    // take part in the test only when they are non-null.
                    String externalsd = StorageInfo.getSdcardPath();
                    String usbStoragePath = StorageInfo.getUsbPath();
                    String internalPath = StorageInfo.getPhonePath();
                    File file = new File(item.path);
                    if (item.fileInfo != null && file.exists()) {
                        // only keep favorites that lie on one of the known storages
                        if ((externalsd != null && item.path.contains(externalsd)) || (usbStoragePath != null && item.path.contains(usbStoragePath)) || item.path.contains(internalPath)) {
                            // A selection made before the reload survives it. A row whose path was
                            // selected is kept with the new FileInfo and marked selected; other
                            // entries are dropped when the result is applied.
                            if (selectedItems != null && selectedItems.get(item.path) != null) {
                                item.fileInfo.isSelected = true;
                                item.setSelected(true);
                                keptSelection.put(item.path, item.fileInfo);
                            }
                            tmp.add(item);
                        }
                        // Runs for every existing file, whether or not its row was kept, passing
                        // the selection map as it stood before this reload is applied.
                        interactionHub.setSelectedFiles(selectedItems);
                    }
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return tmp;
        }
    }

    /**
     * Watches the provider URI and all its descendants, and each change reloads the list through
     * update(). The given handler decides which thread onChange runs on.
     */
    public void registerObserver(Handler hander) {
        observer = new FavoriteObserver(hander);
        mContext.getContentResolver().registerContentObserver(FmProvider.CONTENT_URI, true, observer);
    }

    /**
     * Does nothing if registerObserver was never called; the observer field is left set after
     * unregistering.
     */
    public void unregisterObserver() {
        if (observer != null) {
            mContext.getContentResolver().unregisterContentObserver(observer);
        }
    }

    private class FavoriteObserver extends ContentObserver {

        public FavoriteObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            update();
        }
    }

    /**
     * Outside selection mode a tap opens the item: a folder becomes the activity's current path
     * with selection turned off, and a file is handed to FileIntentBuilder, where a missing viewer
     * is only logged. Inside selection mode the tap toggles the row the same way a long click
     * does.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FavoriteItem item = favoriteItems.get(position);
            ActionMode selectionMode = activity.getActionMode();
            if (selectionMode == null) {
                if (item.fileInfo.isDirectory) {
                    activity.setPath(item.path);
                    activity.setViewSelectable(false);
                    activity.showView();
                } else {
                    try {
                        FileIntentBuilder.openFile(mContext, item.fileInfo.filePath);
                    } catch (ActivityNotFoundException e) {
                        FileLog.logError(FavoriteList.class.getSimpleName(), "fail to view file: " + e.toString());
                    }
                }
            } else {
                if (!item.isSelected()) {
                    item.setSelected(true);
                    selectedItems.put(item.path, item.fileInfo);
                } else {
                    item.setSelected(false);
                    selectedItems.remove(item.path);
                }
                // After each toggle the hub gets the updated map, invalidate makes
                // onPrepareActionMode enable or disable removal, and the title shows the new
                // count.
                interactionHub.setSelectedFiles(selectedItems);
                selectionMode.invalidate();
                updateModeTitle(selectionMode, activity);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Starts selection mode on the first long click and stores it on the activity so later taps
     * see it, then toggles the pressed row. Returning true consumes the event so no ordinary click
     * follows.
     */
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ActionMode selectionMode = activity.getActionMode();
            if (selectionMode == null) {
                selectionMode = activity.startSupportActionMode(new ModeCallback(activity));
                activity.setActionMode(selectionMode);
            }
            // Taken from the adapter, which wraps the same favoriteItems list, and null-checked
            // before use.
            FavoriteItem item = (FavoriteItem) adapter.getItem(position);
            if (item != null) {
                if (!item.isSelected()) {
                    item.setSelected(true);
                    selectedItems.put(item.path, item.fileInfo);
                } else {
                    item.setSelected(false);
                    selectedItems.remove(item.path);
                }
                interactionHub.setSelectedFiles(selectedItems);
                if (selectionMode != null) {
                    selectionMode.invalidate();
                }
                updateModeTitle(selectionMode, activity);
                adapter.notifyDataSetChanged();
            }

            return true;
        }
    };

    /**
     * Drives the selection ActionMode: a custom title view with a select-all box and a cancel
     * button, plus a popup menu whose one handled item removes the selected favorites.
     */
    public class ModeCallback implements ActionMode.Callback {

        private PopupMenuView popupMenu;

        public ModeCallback(Activity context) {
            popupMenu = new PopupMenuView.Builder(activity, R.menu.menu_remove_favorite)
                    .setOnMenuItemClickListener(removeMenuListener).create();
        }

        /**
         * The list gets a bottom margin equal to the menu bar height plus the divider height so
         * the popup menu does not cover its last rows; onDestroyActionMode sets it back to zero.
         * Only margin-capable layout params are changed.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            setupActionView(mode);
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            boolean isMarginLayoutParams = (params instanceof ViewGroup.MarginLayoutParams);
            FileLog.logInfo("FavoriteList", "isMarginLayoutParams=" + isMarginLayoutParams);
            if (isMarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) params;
                int popupMenuViewHeight = mContext
                        .getResources()
                        .getDimensionPixelOffset(
                                R.dimen.ts_menu_bar_height)
                        + mContext
                                .getResources()
                                .getDimensionPixelOffset(
                                        R.dimen.ts_detail_title_divider_height);
                FileLog.logInfo("FavoriteList", "popupMenuViewHeight="
                        + popupMenuViewHeight);
                layoutParams.setMargins(0, 0, 0, popupMenuViewHeight);
                mListView.setLayoutParams(layoutParams);
            }
            popupMenu.show();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            updateMenuState();
            return true;
        }

        /**
         * Returns false because removal is handled by the popup menu listener, not by the action
         * bar menu.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        /**
         * Restores the margin, hides the popup and clears the activity's mode before cancelAll;
         * since the mode is already null at that point, cancelAll clears the selection without
         * touching the title.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            boolean isMarginLayoutParams = (params instanceof ViewGroup.MarginLayoutParams);
            FileLog.logInfo("FavoriteList", "isMarginLayoutParams=" + isMarginLayoutParams);
            if (isMarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) params;
                layoutParams.setMargins(0, 0, 0, 0);
                mListView.setLayoutParams(layoutParams);
            }
            popupMenu.dismiss();
            activity.setActionMode(null);
            cancelAll();
        }

        /**
         * Inflated with a null parent because the view becomes the mode's custom view. The
         * select-all box switches between all and none based on the current counts; the cancel
         * button finishes the mode, which runs onDestroyActionMode.
         */
        @SuppressLint("InflateParams")
        private void setupActionView(ActionMode mode) {
            View customView = activity.getLayoutInflater().inflate(R.layout.action_bar_title_view, null);
            ItelCheckBox checkBoxAll = (ItelCheckBox) customView
                    .findViewById(R.id.select_all);
            ImageButton imageButtonCansel = (ImageButton) customView
                    .findViewById(R.id.cancel);
            final ActionMode tMode = mode;
            checkBoxAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAllSelected()) {
                        cancelAll();
                    } else {
                        selectAll();
                    }
                    updateMenuState();
                }
            });

            imageButtonCansel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateMenuState();
                    tMode.finish();
                }
            });
            mode.setCustomView(customView);
        }

        /**
         * Removal is enabled only while at least one path is selected.
         */
        private void updateMenuState() {
            if (selectedItems.size() > 0) {
                popupMenu.setMenuItemEnabled(R.id.action_remove_favorite, true);
            } else {
                popupMenu.setMenuItemEnabled(R.id.action_remove_favorite, false);
            }
        }

    }

    /**
     * For the remove item the whole selection map goes to the hub's startTransfer; any other item
     * id is reported as not handled.
     */
    private MenuItem.OnMenuItemClickListener removeMenuListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item == null) {
                return false;
            }

            switch (item.getItemId()) {
                case R.id.action_remove_favorite:
                    interactionHub.startTransfer(selectedItems);
                    break;
                default:
                    return false;
            }
            return true;
        }
    };

    /**
     * Marks and adds every unselected row; rows already selected are left alone, so a second call
     * adds nothing.
     */
    private void selectAll() {
        for (FavoriteItem item : favoriteItems) {
            if (!item.isSelected()) {
                item.setSelected(true);
                selectedItems.put(item.path, item.fileInfo);
            }
        }
        interactionHub.setSelectedFiles(selectedItems);
        ActionMode selectionMode = activity.getActionMode();
        if (selectionMode != null) {
            updateModeTitle(selectionMode, activity);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Compares counts only. With an empty list and an empty selection both are 0, so this returns
     * true and the select-all box is shown checked.
     */
    private boolean isAllSelected() {
        return (selectedItems.size() == favoriteItems.size());
    }

    /**
     * Clears both the per-item flags and the map, then refreshes the title only if a mode is
     * active.
     */
    private void cancelAll() {
        for (FavoriteItem item : favoriteItems) {
            if (item.isSelected()) {
                item.setSelected(false);
            }
        }
        selectedItems.clear();
        ActionMode selectionMode = activity.getActionMode();
        if (selectionMode != null) {
            updateModeTitle(selectionMode, activity);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the count text from a plural resource formatted with the selection size, and checks
     * the select-all box only when the counts match; for example 2 of 3 selected gives the plural
     * form for 2 and an unchecked box. Does nothing when no mode is active.
     */
    private void updateModeTitle(ActionMode actionMode, Context context) {
        if (actionMode != null) {
            View customView = actionMode.getCustomView();
            TextView mSelectedCount = (TextView) customView
                    .findViewById(R.id.selected_num);
            String selectedCount = String.format(context.getResources()
                    .getQuantityString(R.plurals.action_mode_selected_count,
                            selectedItems.size()), selectedItems.size());
            FileLog.logDebug("FavoriteList", "updateModeTitle() selectedCount="
                    + selectedCount);
            mSelectedCount.setText(selectedCount);
            ItelCheckBox mCheckBox = (ItelCheckBox) customView
                    .findViewById(R.id.select_all);
            if (isAllSelected()) {
                mCheckBox.setChecked(true);
            } else {
                mCheckBox.setChecked(false);
            }
        }
    }
}
