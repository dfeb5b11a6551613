/*
 * Connects one file-list page (a FileBrowser that is also a Fragment) to user input and to the
 * shared FileOperationController. It handles list taps, long presses, drags, option-menu and
 * action-mode menu clicks, the paste bar and the operation dialogs. The current selection lives in
 * selectedFiles, keyed by path and mirrored by each FileInfo.isSelected flag, and the action-mode
 * operations read that map. Before starting an operation the hub sets itself as the controller's
 * listener; progress then arrives in onProgress, which opens a horizontal or circular progress
 * dialog, and results arrive in onComplete, which closes dialogs, reports errors, reloads or
 * re-sorts the list and stops the operation service. Copy, move and uncompress-to take two steps:
 * a start call marks the items and shows the paste bar, and confirmPaste or cancelPaste later runs
 * or drops them against currentPath.
 */
package com.almetor.filemanager.control;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.filemanager.R;
import com.almetor.filemanager.activity.MainActivity;
import com.almetor.filemanager.activity.SearchActivity;
import com.almetor.filemanager.compress.Zip4jCompressor;
import com.almetor.filemanager.fragment.FileCategoryFragment;
import com.almetor.filemanager.fragment.FileViewFragment;
import com.almetor.filemanager.model.FileCategory;
import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.model.StorageInfo;
import com.almetor.filemanager.operation.FileOperationController;
import com.almetor.filemanager.operation.FileOperationTask;
import com.almetor.filemanager.operation.OperationListener;
import com.almetor.filemanager.operation.ProgressInfo;
import com.almetor.filemanager.util.DragShareUtils;
import com.almetor.filemanager.util.FileIntentBuilder;
import com.almetor.filemanager.util.FileLog;
import com.almetor.filemanager.util.FileUtil;
import com.almetor.filemanager.util.SdkVersion;
import com.almetor.filemanager.util.ToneSetting;
import com.almetor.filemanager.view.DetailInfoDialog;
import com.almetor.filemanager.view.FileProgressDialog;
import com.almetor.filemanager.view.PasswordDialog;
import com.almetor.filemanager.view.TextInputDialog;
import com.transsion.analytics.EventTracker;
import com.transsion.ui.widget.ItelCheckBox;
import com.transsion.ui.widget.ItelDialog;
import com.transsion.ui.widget.ItelGeneralDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import transsion.support.v7.view.ActionMode;
import transsion.support.v7.widget.ActionMenuView;

/**
 * Implements OperationListener so the controller can report progress and results here, and the
 * progress dialog's cancel callback so its cancel control stops the running work through
 * onOperationCancle.
 */
@SuppressWarnings("unused")
public class FileViewInteractionHub implements OperationListener,
		FileProgressDialog.OperationCancleClickListener {
	// evaluated before the constructor assigns mContext
	@SuppressWarnings("unused")
	private boolean isQuickShareMode;

	private class FileDragShadowBuilder extends View.DragShadowBuilder {
	}

	/**
	 * Runs only on ACTION_MOVE and only when isQuickShareMode, which the constructor reads once,
	 * is true. It maps the touch point to a list row and starts a system drag of that row's file;
	 * folders are never dragged. Outside action mode the touched file is dragged alone. In action
	 * mode the touched row must already be selected: one selection drags that file, several drag
	 * every selected file unless one is a folder. Returning true consumes the move so the list
	 * does not scroll; false leaves it to the list.
	 */
	private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			@SuppressWarnings("static-access")
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				if (isQuickShareMode) {
					int touchX = (int) event.getX();
					int touchY = (int) event.getY();
					// pointToPosition gives an adapter position, or INVALID_POSITION when no row
					// is hit; subtracting the first visible position turns it into a child index,
					// e.g. position 12 with first visible position 10 gives child 2.
					int position = fileListView.pointToPosition(touchX, touchY);
					View itemView = fileListView.getChildAt(position
							- fileListView.getFirstVisiblePosition());
					// The item is looked up through the page at the same adapter position; a null
					// item or a null row view ends handling without consuming the event.
					FileInfo fileInfo = fileListView2.getFileItem(position);

					if (null == fileInfo) {
						FileLog.logError(TAG,
								"[onTouch] fileInfo is null on position:"
										+ position);
						return false;
					}

					if (null == itemView) {
						FileLog.logError(TAG,
								"[onTouch] view is null on position:" + position);
						return false;
					}

					final ActionMode actionMode = mainActivity
							.getActionMode();

					// The folder check comes before the action-mode branch, so folders are refused
					// whether or not a selection is active.
					if (fileInfo.isDirectory) {
						return false;
					}

					// With no action mode the touched file is dragged whatever its isSelected
					// flag, with its MIME type taken from FileUtil.
					if (null == actionMode) { // not in multiple select mode
												// state

						String mimeType = FileUtil
								.getMimeType(fileInfo.filePath);
						File thumbViewFile = new File(fileInfo.filePath);
						DragShareUtils.dragFile(mContext, itemView,
								thumbViewFile, mimeType);
						return true;
					} else { // in multiple select mode
						int size = selectedFiles.size();

						// With exactly one selection a drag starts only when the touched row is
						// that selected file; touching any other row falls through to return
						// false.
						if (size == 1) {
							// 在多选模式，对已经选中状态的单个文件做拖动
							if (fileInfo.isSelected) {
								FileLog
										.logDebug(TAG,
												"[onItemLongClick] single drag position="
														+ position
														+ ", IsDir="
														+ fileInfo.isDirectory);

								if (!fileInfo.isDirectory) { // 单个文件拖拽
									String sendFileMimeType = FileUtil
											.getMimeType(fileInfo.filePath);
									File sendShareFile = new File(
											fileInfo.filePath);
									// 发送分享文件
									DragShareUtils.dragFile(mContext, itemView,
											sendShareFile, sendFileMimeType);
									// Finishing the mode after the drag has been handed off clears
									// the selection through ModeCallback.onDestroyActionMode.
									if (actionMode != null) {
										actionMode.finish();
									}
									return true;
								} else { // 文件夹拖拽，啥也不做
									return false;
								}
							}

						} else if (size > 1) {
							// 多选文件拖动分享
							if (fileInfo.isSelected) {
								FileLog.logDebug(TAG,
										"[onItemLongClick] multiple drag");
								List<FileInfo> fileInfos = new ArrayList<>(size);
								List<String> mimeTypeList = new ArrayList<>(
										size);
								List<File> fileList = new ArrayList<>(size);

								boolean isContainsDir = false;
								// Walks the selected entries collecting each file and its MIME
								// type; the first folder found sets isContainsDir and stops the
								// walk, so a partial list is never dragged.
								Iterator<Map.Entry<String, FileInfo>> iterator = selectedFiles
										.entrySet().iterator();
								while (iterator.hasNext()) {
									Map.Entry<String, FileInfo> entry = (Map.Entry<String, FileInfo>) iterator
											.next();
									FileInfo value = entry.getValue();
									boolean isDir = value.isDirectory;

									if (isDir) {
										isContainsDir = true;
										break;
									}
									fileInfos.add(value);
									String selectedFilePath = value.filePath;
									fileList.add(new File(selectedFilePath));
									String fileMimeType = FileUtil
											.getMimeType(value.filePath);
									FileLog.logDebug(TAG,
											"[onItemLongClick] mimeType="
													+ fileMimeType);
									mimeTypeList.add(fileMimeType);
								}
								FileLog
										.logDebug(TAG,
												"[onItemLongClick] multiple drag isContainsDir="
														+ isContainsDir);
								// The multi-file drag is anchored on the whole list view rather
								// than on the touched row, since it carries every selected file.
								if (!isContainsDir) {
									// 发送分享 多个文件
									DragShareUtils.dragMultipleFile(mContext,
											fileListView, fileList, mimeTypeList);
									if (actionMode != null) {
										actionMode.finish();
									}
									return true;
								} else {
									// 文件夹拖拽,啥也不做
									return false;
								}
							}
						}
					}
				}
				break;
			default:
				break;
			}
			return false;
		}

	};

	private Context mContext;
	/**
	 * The page this hub serves; it supplies views by id, items by position, folder loading through
	 * openPath and redraws through onDataChanged.
	 */
	private FileBrowser fileListView2;
	/**
	 * The ListView inside the page; the selection handlers cast its adapter to
	 * HeaderViewListAdapter and redraw through the BaseAdapter it wraps, so the page must install
	 * its adapter that way.
	 */
	private ListView fileListView;

	private ActionMenuView optionMenuBar;
	private ActionMenuView actionModeBar;
	private View pasteOperationBar;
	private Button pasteConfirmButton;
	private Button pasteCancelButton;
	private TextInputDialog renameDialog;
	private TextInputDialog createFolderDialog;
	/**
	 * Created lazily by showHorizontalProgress and set back to null whenever it is dismissed, so
	 * the next operation builds a fresh dialog.
	 */
	private FileProgressDialog horizontalProgressDialog;

	/**
	 * Same lazy life cycle as horizontalProgressDialog, driven by showCircleProgress and
	 * dismissCircleProgress.
	 */
	private FileProgressDialog circleProgressDialog; // 圆形进度条

	private PasswordDialog compressDialog;
	/**
	 * Built by showUncompressDialog or confirmPaste without being shown; onComplete shows it only
	 * for the uncompress result -902, and confirming it runs the uncompress again with the entered
	 * text.
	 */
	private TextInputDialog uncompressDialog;

	private Menu optionMenu;
	private Menu actionModeMenu;
	private MenuItem newFolderItem;
	private MenuItem searchItem;
	private MenuItem sortItem;
	private MenuItem sortNameItem;
	private MenuItem sortSizeItem;
	private MenuItem sortDateItem;
	private MenuItem sortTypeItem;
	private MenuItem deleteItem;
	private MenuItem copyItem;
	private int operationState;
	/**
	 * In Pick mode a file tap outside action mode goes to the page's removeFileItem instead of
	 * opening the file; set through setMode.
	 */
	private Mode viewMode;
	/**
	 * Folder the list shows; package-private, so classes in this package can read it directly.
	 * Navigation changes it before calling refreshFileList, and paste, create-folder, compress and
	 * uncompress use it as their target folder.
	 */
	String currentPath;
	/**
	 * Upper bound for navigateUp, set together with currentPath by setRootPath, and the folder
	 * chosen when a breadcrumb with an empty tag is clicked.
	 */
	private String rootPath;
	private MenuItem moveItem;
	private MenuItem sendItem;
	private MenuItem moreItem;
	private MenuItem copyPathItem;
	private MenuItem renameItem;

	private MenuItem favoriteItem;

	private MenuItem compressItem;
	private MenuItem uncompressItem;
	private MenuItem infoItem;
	private MenuItem locationItem;
	private MenuItem uncompressToItem;

	private ItelDialog dialogFactory;
	/**
	 * Output path of the most recent compress request, kept so onComplete can delete that file
	 * when the compress result is -2.
	 */
	private String compressedFilePath;
	private static final String TAG = "FileViewInteractionHub";
	/**
	 * Static, so every hub instance shares it and each constructor reassigns it to that instance's
	 * activity.
	 */
	static MainActivity mainActivity;

	/**
	 * Selected items keyed by absolute path, so selecting the same path twice keeps a single
	 * entry. The click handlers, selectAll and clearSelection keep each value's isSelected flag in
	 * step with the map; setSelectedFiles can swap in another map object.
	 */
	private Map<String, FileInfo> selectedFiles = new HashMap<String, FileInfo>();
	/**
	 * Path reported by the create-folder progress callback; onComplete prefers it over rebuilding
	 * the path from the dialog text and resets it to the empty string afterwards.
	 */
	private String pendingNewFolderPath = "";
	
	/**
	 * Saved scroll position for each folder path; every access below synchronizes on this map.
	 */
	private Map<String, FirstVisibleItem> firstVisibleItems = new HashMap<String, FirstVisibleItem>();
	private FileOperationController operationController;

	
	/**
	 * Breadcrumb handler: the clicked view's tag must be a non-null String holding the target
	 * path. A path the page already reports as selected is ignored, an empty tag stands for
	 * rootPath, and any other value becomes currentPath before reloading.
	 */
	private View.OnClickListener pathClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String path = (String) v.getTag();
			if (fileListView2.isPathSelected(path)) {
				return;
			}

			if (path.isEmpty()) {
				currentPath = rootPath;
			} else {
				currentPath = path;
			}
			refreshFileList();
		}
	};

	/**
	 * Routes the paste bar's confirm and cancel buttons by view id to confirmPaste and
	 * cancelPaste.
	 */
	private View.OnClickListener pasteButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_paste_cancel:
				cancelPaste();
				break;

			case R.id.button_paste_confirm:
				confirmPaste();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Long press handler. For files under the SD card or USB path it first asks for
	 * external-storage access on API 27 and above when the per-volume preference is not set. It
	 * then refuses to select while a copy, move or uncompress is pending, for a missing file
	 * (offering to remove it) and for storage roots. Otherwise it starts action mode if needed and
	 * toggles the item's selection, always consuming the event once an item was selected.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			FileInfo fileInfo = (FileInfo) parent.getAdapter().getItem(position);
			String sdcardPath = StorageInfo.getSdcardPath();
			String usbPath = StorageInfo.getUsbPath();

			if (fileInfo != null && ((sdcardPath != null && fileInfo.filePath.contains(sdcardPath)) || (usbPath != null && fileInfo.filePath
					.contains(usbPath)))) {
				final String volumeRoot = StorageInfo
						.getVolumeRootOf(fileInfo.filePath);
	        	// The grant flag is read from default shared preferences under the volume root
	        	// path as key; a missing key reads as false.
	        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FileViewInteractionHub.this.mContext); 
	        	boolean grantedSdAccess = sp.getBoolean(volumeRoot, false);
	        	FileLog.logDebug(FileViewInteractionHub.TAG,"===========onItemLongClick()=============grantedSdAccess:"+grantedSdAccess);
				if (!grantedSdAccess && SdkVersion.isApi27OrAbove()) {
					FileUtil.checkExternalStoragePermission(mContext,fileInfo.filePath);
				}
			
			}

			// Returning true while a paste is pending consumes the press, so no selection or
			// action mode starts and the item click that would follow is suppressed.
			if (isCopyOrMovePending()) {
				return true;
			}

			if (isUncompressPending()) {
				return true;
			}

			if (null == fileInfo) {
				FileLog.logError(TAG, "file does not exist on position:"
						+ position);
				return false;
			}

			// A row whose file has vanished from disk is not selected; a dialog offers to delete
			// its entry instead.
			File f = new File(fileInfo.filePath);
			if (!f.exists()) {
				showFileNotExistDialog(fileInfo);
				return true;
			}

			if (fileInfo.isDirectory && StorageInfo.isStoragePath(fileInfo.filePath)) {
				// can't select internal storage or sd card
				FileLog.logError(TAG,
						"internal storage or sdcard do not performance action mode, so abort.");
				return false;
			}
			
			
			// Two long presses within 800 ms count as one: presses at t=1000 and t=1500 give an
			// interval of 500, so the second is swallowed. lastClickTime is also written by item
			// taps, so a tap quickly followed by a long press is swallowed too.
			long clickInterval = System.currentTimeMillis() - lastClickTime;
			isDoubleClick = clickInterval < 800L ;
			lastClickTime = System.currentTimeMillis();
			if (isDoubleClick) {
				return true;
			}

			ActionMode actionMode = mainActivity
					.getActionMode();
			// Action mode is created lazily on the first selection; ModeCallback then replaces the
			// option bar with the action bar, and the mode is stored in the activity so other
			// handlers can find it.
			if (null == actionMode) {
				actionMode = mainActivity
						.startSupportActionMode(new ModeCallback(
								mContext));
				mainActivity.setActionMode(actionMode);
			}

			// The map is updated from the old flag before the flag is flipped, which keeps map
			// membership and isSelected in agreement.
			boolean isSelected = fileInfo.isSelected;
			if (isSelected) {
				selectedFiles.remove(fileInfo.filePath);
			} else {
				selectedFiles.put(fileInfo.filePath, fileInfo);
			}
			if (null != actionMode) {
				actionMode.invalidate();
			}

			fileInfo.isSelected = !isSelected;

			// Rows are redrawn through the adapter wrapped by the header adapter, so each row's
			// check state follows the new isSelected value.
			HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) fileListView
					.getAdapter();
			BaseAdapter adapter = (BaseAdapter) headerViewListAdapter.getWrappedAdapter();
			adapter.notifyDataSetChanged();

			if (selectedFiles != null) {
				// The title shows the selected count against fileListView.getCount(), which counts
				// header rows as well.
				updateActionModeTitle(actionMode, mContext, selectedFiles.size(), fileListView.getCount());
			}
			return true; // The event is consumed by this callback,hence onItemClick() will not be called.
		}
	};
	/**
	 * Tap handler. While action mode is active a tap toggles selection just like a long press.
	 * Otherwise a folder is opened in place, a file in Pick mode is passed to removeFileItem, and
	 * any other file is opened in an external app unless the tap counts as a quick double tap.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			FileInfo fileInfo = (FileInfo) parent.getAdapter().getItem(
					position);
			if (null == fileInfo) {
				FileLog.logError(TAG, "file does not exist on position:"
						+ position);
				return;
			}

			File f = new File(fileInfo.filePath);
			if (!f.exists()) {
				showFileNotExistDialog(fileInfo);
				return;
			}
			final ActionMode actionMode = mainActivity
					.getActionMode();
			if (actionMode != null) {
				boolean isSelected = fileInfo.isSelected;

				if (isSelected) {
					selectedFiles.remove(fileInfo.filePath);
				} else {
					selectedFiles.put(fileInfo.filePath, fileInfo);
				}
				actionMode.invalidate();

				fileInfo.isSelected = !isSelected;
				HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) fileListView
						.getAdapter();
				BaseAdapter adapter = (BaseAdapter) headerViewListAdapter.getWrappedAdapter();
				adapter.notifyDataSetChanged();

				if (selectedFiles == null) {
					return;
				} else {
					updateActionModeTitle(actionMode, mContext, selectedFiles.size(), fileListView.getCount());
				}
			} else {

				// Directories always navigate. In Pick mode a file is returned through removeFileItem
				// instead of being opened.
				if (fileInfo.isDirectory) {
					currentPath = fileInfo.filePath;
					refreshFileList();
				} else if (viewMode == Mode.Pick) {
					fileListView2.removeFileItem(fileInfo);
				} else {
					// A second tap on a different row within 800 ms is ignored, while tapping the
					// same row again always opens it. E.g. row 3 at t=0 and row 5 at t=300 set
					// isItemDoubleClick and skip viewFile; row 3 again at t=300 opens the file.
					long clickInterval = System.currentTimeMillis()- lastClickTime;
		        	isItemDoubleClick = (clickInterval >= 800L || lastClickPosition == position) ? false : true;
		        	lastClickTime = System.currentTimeMillis();
		        	lastClickPosition = position;
		        	if (!isItemDoubleClick) {
						viewFile(fileInfo);
					}
					
				}
			}
		}
	};
	
	/**
	 * Saves the folder's scroll position only when scrolling stops: the first visible adapter
	 * position and the first child's top offset, 0 when there is no child, stored under
	 * currentPath for getFirstVisibleItem to return later.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				int position = fileListView.getFirstVisiblePosition();
				View itemView = fileListView.getChildAt(0);
				int top = (itemView == null) ? 0 : itemView.getTop();
				saveFirstVisibleItem(currentPath, new FirstVisibleItem(position,
						top));
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	/**
	 * Handles the option bar. Any two clicks within 500 ms hide the four sort sub-items and stop,
	 * which also drops the second click's own action; otherwise the sub-items are shown again and
	 * the item is dispatched. Every path returns true, so the menu never handles the click
	 * further.
	 */
	private MenuItem.OnMenuItemClickListener optionMenuClickListener = new MenuItem.OnMenuItemClickListener() {
		// Kept inside the listener, separate from the hub's lastClickTime, although the
		// isDoubleClick flag it sets is the hub's shared field.
		private long lastMenuClickTime = 0;

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			int itemId = item.getItemId();

			long time = System.currentTimeMillis() - lastMenuClickTime;
			FileLog.logDebug(TAG, "onMenuItemClick() time = " + time);
			isDoubleClick = time < 500L ;
			lastMenuClickTime = System.currentTimeMillis();
			FileLog.logDebug(TAG, "onMenuItemClick() mIsDoubleClick = " + isDoubleClick);
			if (isDoubleClick) {
				hideSortItems();
				return true;
			}
			showSortItems();

			switch (itemId) {
			case R.id.action_new_folder:
				showCreateFolderDialog();
				EventTracker.getInstance().logFirebaseEvent("FileManager", "action_CreatNewFolder", "start", 0L);
				EventTracker.getInstance().trackEvent("101310011", "file_00011", "default", "0", null);
				break;
			case R.id.action_search:
				startSearch();
				EventTracker.getInstance().logFirebaseEvent("FileManager", "action_Search", "start", 0L);
				break;
			case R.id.action_sort:
				// Clicking the sort parent stamps the time again, so a sub-item picked within 500
				// ms afterwards is taken as a double click and only hides the sort items.
				lastMenuClickTime = System.currentTimeMillis();
				break;
			case R.id.sub_menu_sort_name:
				// Marks the chosen entry checked; setSortMethod re-sorts only when the method
				// actually differs from the current one.
				item.setChecked(true);
				setSortMethod(FileSortHelper.SortMethod.name);
				EventTracker.getInstance().trackEvent("101310013", "file_00013", "default", "0", null);
				break;
			case R.id.sub_menu_sort_size:
				item.setChecked(true);
				setSortMethod(FileSortHelper.SortMethod.size);
				EventTracker.getInstance().trackEvent("101310014", "file_00014", "default", "0", null);
				break;
			case R.id.sub_menu_sort_date:
				item.setChecked(true);
				setSortMethod(FileSortHelper.SortMethod.date);
				EventTracker.getInstance().trackEvent("101310015", "file_00015", "default", "0", null);
				break;
			case R.id.sub_menu_sort_type:
				item.setChecked(true);
				setSortMethod(FileSortHelper.SortMethod.type);
				EventTracker.getInstance().trackEvent("101310016", "file_00016", "default", "0", null);
				
				break;
			default:
				break;
			}
			return true;
		}

	};
	
	private void hideSortItems() {
		sortDateItem.setVisible(false);
		sortNameItem.setVisible(false);
		sortSizeItem.setVisible(false);
		sortTypeItem.setVisible(false);
	}

	/**
	 * Touches only the four sort sub-items; the parent sort item's visibility is left as it is.
	 */
	private void showSortItems() {
		sortDateItem.setVisible(true);
		sortNameItem.setVisible(true);
		sortSizeItem.setVisible(true);
		sortTypeItem.setVisible(true);
	}
	/**
	 * Life cycle of the multi-select mode. On creation it installs the custom title view and shows
	 * the action bar in place of the option bar; each invalidate re-runs onPrepareActionMode to
	 * enable items for the current selection; on destroy it restores the option bar, clears the
	 * selection and removes the mode from the activity. Menu clicks do not come here, since the
	 * items sit on the separate action bar routed to actionModeClickListener.
	 */
	public class ModeCallback implements ActionMode.Callback {

		private Context mContext;

		public ModeCallback(Context context) {
			mContext = context;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			setupCustomView(mode);
			actionModeBar.setVisibility(View.VISIBLE);
			setOptionMenuVisible(false);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			updateMenuItemStates();
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			actionModeBar.setVisibility(View.GONE);
			setOptionMenuVisible(true);
			clearSelection();
			mainActivity.setActionMode(null);
		}

		/**
		 * Inflates the title view holding the selected-count text, a select-all checkbox and a
		 * cancel button. The checkbox flips between all and none and re-evaluates the items;
		 * cancel finishes the mode, which clears the selection through onDestroyActionMode.
		 */
		@SuppressLint("InflateParams")
		private void setupCustomView(final ActionMode mode) {
			LayoutInflater inflator = mainActivity
					.getLayoutInflater();
			View customView = inflator.inflate(R.layout.action_bar_title_view,
					null);
			ImageButton cancelButton = (ImageButton) customView
					.findViewById(R.id.cancel);

			ItelCheckBox selectAllCheckbox = (ItelCheckBox) customView.findViewById(R.id.select_all);

			selectAllCheckbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleSelectAll();
					updateMenuItemStates();
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateMenuItemStates();
					mode.finish();
				}
			});
			mode.setCustomView(customView);
		}

		/**
		 * Enables action items from the selection size: zero disables them all, otherwise the
		 * common ones are enabled. Archive and location items then depend on whether the category
		 * page (fragment 1) is visible, and copy path, rename and info are enabled only for
		 * exactly one selection.
		 */
		private void updateMenuItemStates() {

			int selected = selectedFiles.size();

			if (selected == 0) {
				deleteItem.setEnabled(false);
				copyItem.setEnabled(false);
				moveItem.setEnabled(false);
				sendItem.setEnabled(false);
				moreItem.setEnabled(false);
				copyPathItem.setEnabled(false);
				renameItem.setEnabled(false);
				favoriteItem.setEnabled(false);
				compressItem.setEnabled(false);
				uncompressItem.setEnabled(false);
				infoItem.setEnabled(false);
				locationItem.setEnabled(false);
				uncompressToItem.setEnabled(false);
			} else {
				deleteItem.setEnabled(true);
				copyItem.setEnabled(true);
				moveItem.setEnabled(true);
				sendItem.setEnabled(true);
				moreItem.setEnabled(true);
				favoriteItem.setEnabled(true);
				locationItem.setEnabled(true);
				uncompressToItem.setEnabled(true);

				// On the category page compress and uncompress are hidden; uncompress-to is shown
				// only for a zip in the Zip or Other category that is not on external storage, and
				// enabled only with one selection; location works only for a single item.
				Fragment fragment = mainActivity
						.getFragment(1);
				FileLog.logDebug(TAG,"updateActionModeMenuItems() category.isVisible()="+fragment.isVisible());
				if (fragment != null && fragment.isVisible()) {
					compressItem.setEnabled(false);
					compressItem.setVisible(false);
					uncompressItem.setEnabled(false);
					uncompressItem.setVisible(false);
					uncompressToItem.setEnabled(false);
					uncompressToItem.setVisible(false);

					FileCategory mCategory = getCategory();
					// Only one entry is inspected for the zip check, the first in the map's
					// iteration order.
					FileInfo fileInfo = selectedFiles.values().iterator()
							.next();
					String mimeType = FileCategoryHelper.queryMimeType(
							mContext, fileInfo.filePath);

					boolean isZipType = (TextUtils.equals(
							"application/zip",
							mimeType));
					
					// External storage counts only on API 27 and above; below that
					// isOnExternalStorage is not queried at all and is taken as false.
					boolean isOnExternalStorage = SdkVersion.isApi27OrAbove() && FileUtil.isOnExternalStorage(fileInfo.filePath);
					if ((mCategory == FileCategory.Zip || mCategory == FileCategory.Other)
							&& isZipType && !isOnExternalStorage) {
						if (selected == 1) {
							uncompressToItem.setEnabled(true);
							uncompressToItem.setVisible(true);
						} else {
							uncompressToItem.setEnabled(false);
							uncompressToItem.setVisible(true);
						}

					}

					if (selected == 1) {
						locationItem.setEnabled(true);
					} else {
						locationItem.setEnabled(false);
					}

				} else {
					// Outside the category page the archive items follow updateArchiveMenuItems,
					// while uncompress-to and location are both hidden.
					updateArchiveMenuItems(selected);
					uncompressToItem.setEnabled(false);
					uncompressToItem.setVisible(false);
					locationItem.setEnabled(false);
					locationItem.setVisible(false);
				}

				if (selected == 1) {
					FileInfo fileInfo = selectedFiles.values().iterator()
							.next();
					copyPathItem.setEnabled(true);
					renameItem.setEnabled(true);
					infoItem.setEnabled(true);
					FileLog.logDebug(TAG, "--getFileAbsolutePath="
							+ fileInfo.filePath);
				} else if (selected > 1) {
					copyPathItem.setEnabled(false);
					renameItem.setEnabled(false);
					infoItem.setEnabled(false);
				}
			}
		}


	}

	/**
	 * The page must be a Fragment whose activity is a MainActivity, since both casts depend on
	 * that. initViews runs last because it needs mainActivity and mContext and attaches every
	 * listener to the page's views.
	 */
	public FileViewInteractionHub(FileBrowser fileViewActivity) {
		this.fileListView2 = fileViewActivity;
		mainActivity = (MainActivity) ((Fragment) fileViewActivity).getActivity();
		// getInstance returns the shared controller; since its listener is a single setting,
		// operations below set this hub as listener just before starting.
		operationController = FileOperationController.getInstance();
		sortHelper = new FileSortHelper();
		mContext = fileViewActivity.getContext();
		isQuickShareMode = DragShareUtils.isQuickShareMode(mContext);
		initViews();
	}

	/**
	 * Looks up the list, the paste bar and the two ActionMenuViews in the page by id and fills
	 * both menus from XML; the page layout must contain all these ids or the casts and calls fail.
	 * Long clicks are enabled explicitly so itemLongClickListener receives presses.
	 */
	private void initViews() {
		dialogFactory = new ItelDialog(mContext);
		fileListView = (ListView) fileListView2.getViewById(R.id.file_path_list);
		// 设为长按可拖动，无论多选还是单选文件都可
		fileListView.setLongClickable(true); // for drag
		fileListView.setOnItemLongClickListener(itemLongClickListener);
		fileListView.setOnItemClickListener(itemClickListener);
		fileListView.setOnScrollListener(scrollListener);

		// The touch listener returns false unless a drag starts, so ordinary taps, long presses
		// and scrolls still reach the list.
		fileListView.setOnTouchListener(dragTouchListener); // for drag
		pasteOperationBar = fileListView2.getViewById(R.id.paste_operation_bar);
		pasteConfirmButton = (Button) pasteOperationBar
				.findViewById(R.id.button_paste_confirm);
		pasteCancelButton = (Button) pasteOperationBar
				.findViewById(R.id.button_paste_cancel);
		pasteConfirmButton.setOnClickListener(pasteButtonListener);
		pasteCancelButton.setOnClickListener(pasteButtonListener);

		optionMenuBar = (ActionMenuView) fileListView2
				.getViewById(R.id.option_menu_bar);
		optionMenu = optionMenuBar.getMenu();
		MenuInflater menuInflater1 = mainActivity.getMenuInflater();
		menuInflater1.inflate(R.menu.menu_option, optionMenu);
		bindOptionMenuItems(optionMenu);

		actionModeBar = (ActionMenuView) fileListView2
				.getViewById(R.id.action_mode_bar);
		actionModeMenu = actionModeBar.getMenu();
		MenuInflater menuInflater2 = mainActivity.getMenuInflater();
		menuInflater2.inflate(R.menu.menu_action_mode, actionModeMenu);
		bindActionModeItems(actionModeMenu);
	}

	/**
	 * Caches the option items and routes all seven, including the sort sub-items, to
	 * optionMenuClickListener; hideSortItems and showSortItems use the cached sub-items.
	 */
	private void bindOptionMenuItems(Menu optionMenu) {
		newFolderItem = optionMenu.findItem(R.id.action_new_folder);
		searchItem = optionMenu.findItem(R.id.action_search);
		sortItem = optionMenu.findItem(R.id.action_sort);
		sortNameItem = optionMenu.findItem(R.id.sub_menu_sort_name);
		sortSizeItem = optionMenu.findItem(R.id.sub_menu_sort_size);
		sortDateItem = optionMenu.findItem(R.id.sub_menu_sort_date);
		sortTypeItem = optionMenu.findItem(R.id.sub_menu_sort_type);
		newFolderItem.setOnMenuItemClickListener(optionMenuClickListener);
		searchItem.setOnMenuItemClickListener(optionMenuClickListener);
		sortItem.setOnMenuItemClickListener(optionMenuClickListener);
		sortNameItem.setOnMenuItemClickListener(optionMenuClickListener);
		sortSizeItem.setOnMenuItemClickListener(optionMenuClickListener);
		sortDateItem.setOnMenuItemClickListener(optionMenuClickListener);
		sortTypeItem.setOnMenuItemClickListener(optionMenuClickListener);
	}

	/**
	 * Caches the action-mode items and routes them to actionModeClickListener. Copy path is hidden
	 * at bind time, and the ringtone and message-tone items are routed without being cached, so
	 * updateMenuItemStates never changes them.
	 */
	private void bindActionModeItems(Menu actionModeMenu) {
		deleteItem = actionModeMenu.findItem(R.id.action_delete);
		copyItem = actionModeMenu.findItem(R.id.action_copy);
		moveItem = actionModeMenu.findItem(R.id.action_move);
		sendItem = actionModeMenu.findItem(R.id.action_send);
		moreItem = actionModeMenu.findItem(R.id.action_more);
		copyPathItem = actionModeMenu.findItem(R.id.action_copy_path);
		copyPathItem.setVisible(false);
		renameItem = actionModeMenu.findItem(R.id.action_rename);
		favoriteItem = actionModeMenu.findItem(R.id.action_favorite);
		compressItem = actionModeMenu.findItem(R.id.action_compress);
		uncompressItem = actionModeMenu.findItem(R.id.action_uncompress);
		infoItem = actionModeMenu.findItem(R.id.action_info);
		locationItem = actionModeMenu.findItem(R.id.action_location);
		uncompressToItem = actionModeMenu.findItem(R.id.action_uncompressto);
		deleteItem.setOnMenuItemClickListener(actionModeClickListener);
		copyItem.setOnMenuItemClickListener(actionModeClickListener);
		moveItem.setOnMenuItemClickListener(actionModeClickListener);
		sendItem.setOnMenuItemClickListener(actionModeClickListener);
		copyPathItem.setOnMenuItemClickListener(actionModeClickListener);
		renameItem.setOnMenuItemClickListener(actionModeClickListener);
		favoriteItem.setOnMenuItemClickListener(actionModeClickListener);
		compressItem.setOnMenuItemClickListener(actionModeClickListener);
		uncompressItem.setOnMenuItemClickListener(actionModeClickListener);
		infoItem.setOnMenuItemClickListener(actionModeClickListener);
		locationItem.setOnMenuItemClickListener(actionModeClickListener);
		uncompressToItem.setOnMenuItemClickListener(actionModeClickListener);
		moreItem.setOnMenuItemClickListener(actionModeClickListener);
		actionModeMenu.findItem(R.id.action_ringtone).setOnMenuItemClickListener(actionModeClickListener);
		actionModeMenu.findItem(R.id.action_mmstone).setOnMenuItemClickListener(actionModeClickListener);
	}

	/**
	 * On the category page the static category decides: All enables new folder and sort, the
	 * media, document and zip categories allow sort only, Recent disables both, and any other
	 * category disables new folder and leaves sort as it was. On the folder page both are enabled.
	 * Always returns true so the menu is shown.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		Fragment fragment = mainActivity.getFragment(1);
		FileLog.logDebug(TAG,"onPrepareOptionsMenu() category.isVisible()="+fragment.isVisible());
		if (fragment != null && fragment.isVisible()) {
			FileLog.logDebug(TAG,"onPrepareOptionsMenu() mCategory="+FileViewInteractionHub.category);

			if (FileViewInteractionHub.category == FileCategory.All) {
				newFolderItem.setEnabled(true);
				sortItem.setEnabled(true);
				sortItem.setIcon(R.drawable.ts_action_btn_sort);
			} else if (FileViewInteractionHub.category == FileCategory.Music
					|| FileViewInteractionHub.category == FileCategory.Video
					|| FileViewInteractionHub.category == FileCategory.Picture
					|| FileViewInteractionHub.category == FileCategory.Apk
					|| FileViewInteractionHub.category == FileCategory.Document
					|| FileViewInteractionHub.category == FileCategory.Zip) {
				newFolderItem.setEnabled(false);
				sortItem.setEnabled(true);
			} else if (FileViewInteractionHub.category == FileCategory.Recent) {
				newFolderItem.setEnabled(false);
				sortItem.setEnabled(false);
			} else {
				newFolderItem.setEnabled(false);
			}

		} else {
			newFolderItem.setEnabled(true);
			sortItem.setEnabled(true);
		}

		return true;
	}

	/**
	 * Writes the plural count into the custom view and syncs the select-all checkbox; a null mode
	 * does nothing, and the mode must carry the custom view from setupCustomView. For category All
	 * the box is checked when selected equals itemCount; for other categories it is checked when
	 * selected equals itemCount minus 4.
	 */
	public void updateActionModeTitle(ActionMode mode, Context context, int selected, int itemCount) {
		if (mode != null) {
			mode.setTitle(R.string.select_all);
			View customView = mode.getCustomView();
			TextView title = (TextView) customView
					.findViewById(R.id.selected_num);
			title.setText(String.format(context.getResources()
					.getQuantityString(
							R.plurals.action_mode_selected_count, selected),
					selected));

			ItelCheckBox selectedAllItem = (ItelCheckBox) customView
					.findViewById(R.id.select_all);
			if (FileViewInteractionHub.category != null && TextUtils.equals(FileViewInteractionHub.category.toString(), FileCategory.All.toString())) {
				if (selected == itemCount) {
					selectedAllItem.setChecked(true);
				} else {
					selectedAllItem.setChecked(false);
				}
			} else {
				// E.g. itemCount 14 with 10 selected checks the box, while 14 selected leaves it
				// unchecked.
				if (selected == itemCount - 4) {
					selectedAllItem.setChecked(true);
				} else {
					selectedAllItem.setChecked(false);
				}
			}
		}
	}

	/**
	 * For one item: on external storage (API 27 and above) both archive items are hidden, a zip
	 * shows only uncompress, anything else shows only compress. For several items the loop stops
	 * at the first external or non-zip file: external hides both, all-zip shows compress with
	 * uncompress visible but disabled, and a mix shows only compress. Zero leaves the items
	 * untouched.
	 */
	private void updateArchiveMenuItems(int selected) {
		if (selected == 1) {
			FileInfo fileInfo = selectedFiles.values().iterator().next();
			boolean isOnExternalStorage = SdkVersion.isApi27OrAbove() && FileUtil.isOnExternalStorage(fileInfo.filePath);
			if (isOnExternalStorage) {
				compressItem.setEnabled(false);
				compressItem.setVisible(false);
				uncompressItem.setEnabled(false);
				uncompressItem.setVisible(false);
			} else if (TextUtils.equals("application/zip", FileCategoryHelper.queryMimeType(mContext, fileInfo.filePath))) {
				compressItem.setEnabled(false);
				compressItem.setVisible(false);
				uncompressItem.setEnabled(true);
				uncompressItem.setVisible(true);
			} else {
				compressItem.setEnabled(true);
				compressItem.setVisible(true);
				uncompressItem.setEnabled(false);
				uncompressItem.setVisible(false);
			}
		} else if (selected > 1) {
			boolean isOnExternalStorage = false;
			boolean isAllZipType = true;

			Iterator<Map.Entry<String, FileInfo>> iterator = selectedFiles
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, FileInfo> entry = iterator.next();
				FileInfo value = entry.getValue();

				// This flag is overwritten on each pass, so after the loop it is true only when
				// the loop broke on an external file reached before any non-zip file.
				isOnExternalStorage = SdkVersion.isApi27OrAbove() && FileUtil.isOnExternalStorage(value.filePath);
				if (isOnExternalStorage)
					break;

				String mimeType = FileCategoryHelper.queryMimeType(mContext,value.filePath);
				if (!TextUtils.equals("application/zip", mimeType)) {
					isAllZipType = false;
					break;
				}
			}

			if (isOnExternalStorage) {
				compressItem.setEnabled(false);
				compressItem.setVisible(false);
				uncompressItem.setEnabled(false);
				uncompressItem.setVisible(false);
			} else if (isAllZipType) {
				compressItem.setEnabled(true);
				compressItem.setVisible(true);
				uncompressItem.setEnabled(false);
				uncompressItem.setVisible(true);
			} else {
				compressItem.setEnabled(true);
				compressItem.setVisible(true);
				uncompressItem.setEnabled(false);
				uncompressItem.setVisible(false);
			}
		}
	}
	
	/**
	 * Passes the live selection map itself; actionModeClickListener finishes the mode right after,
	 * which clears that same map in onDestroyActionMode.
	 */
	public void addToFavorites() {
		operationController.setListener(this);
		operationController.favorite(mContext, selectedFiles);
	}

	/**
	 * Takes the map from the caller rather than selectedFiles and runs the controller's unfavorite
	 * operation on it with this hub as listener.
	 */
	public void startTransfer(Map<String, FileInfo> selectedFiles) {
		operationController.setListener(this);
		operationController.unfavorite(mContext, selectedFiles);
	}

	/**
	 * Driven by the title checkbox: selects everything unless isAllSelected already holds, in
	 * which case it clears the selection.
	 */
	public void toggleSelectAll() {
		if (!isAllSelected()) {
			selectAll();
		} else {
			clearSelection();
		}
	}

	/**
	 * Rebuilds the selection from the page's getSelectedFiles collection, setting each flag and
	 * keying each item by path, then starts action mode if none is running and refreshes the rows
	 * and the title.
	 */
	public void selectAll() {
		selectedFiles.clear();
		java.util.Collection<FileInfo> fileInfoForSelectAll = fileListView2.getSelectedFiles();
		for (final FileInfo fileInfo : fileInfoForSelectAll) {
			fileInfo.isSelected = true;
			selectedFiles.put(fileInfo.filePath, fileInfo);
		}
		ActionMode actionMode = mainActivity
				.getActionMode();
		if (null == actionMode) {
			actionMode = mainActivity
					.startSupportActionMode(new ModeCallback(mContext));
			mainActivity.setActionMode(actionMode);
			// The title is set right after creating the mode; the update after onDataChanged
			// repeats it and also covers a mode that was already running.
			updateActionModeTitle(actionMode, mContext, selectedFiles.size(), fileListView.getCount());
		}
		
		fileListView2.onDataChanged();
		updateActionModeTitle(actionMode, mContext, selectedFiles.size(), fileListView.getCount());
	}

	/**
	 * Returns true when the back press was used: either the page's isItemSelected(3) is true, or
	 * currentPath moved to its parent and the list reloaded. Returns false at a mounted storage
	 * path or at rootPath, letting the caller handle back. E.g. root /a and current /a/b/c go to
	 * /a/b, while current /a returns false.
	 */
	public boolean navigateUp() {
		FileLog.logDebug(TAG,"onOperationUpLevel() mRoot=" + rootPath
				+ "; mCurrentPath=" + currentPath);

		if (fileListView2.isItemSelected(3)) {
			return true;
		}

		// can't upLevel int mounted storage directory
		if (StorageInfo.isStoragePath(currentPath)) {
			return false;
		}

		if (!rootPath.equals(currentPath)) {
			File f = new File(currentPath);
			currentPath = f.getParent();
			refreshFileList();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a fresh dialog on every call and keeps it in createFolderDialog, which the retry
	 * listener reopens after name errors and onComplete closes on success. Confirming creates the
	 * folder in currentPath as it is at that moment.
	 */
	public void showCreateFolderDialog() {
		createFolderDialog = new TextInputDialog.Builder(
				mContext,
				mContext.getString(R.string.operation_create_folder),
				null,
				mContext.getString(R.string.new_folder_name),
				new TextInputDialog.OnFinishListener() {
					@Override
					public boolean onFinish(String text) {
						operationController
								.setListener(FileViewInteractionHub.this);
						operationController.createFolder(mContext,
								currentPath, text);
						return true;
					}
				})
				.create();
		// 点击空白区域弹出框不消失
		createFolderDialog.setCanceledOnTouchOutside(false);
		createFolderDialog.show();
	}

	/**
	 * Opens the search screen scoped to the current folder and the current category name;
	 * startSearchAt passes an explicit path with an empty category instead.
	 */
	public void startSearch() {
		Intent intent = new Intent();
		intent.setClass(mContext, SearchActivity.class);
		intent.putExtra("search_path", this.getCurrentPath());
		intent.putExtra("search_category",FileUtil.getCategoryName(FileViewInteractionHub.category));
		mContext.startActivity(intent);
	}

	public void startSearchAt(String path) {
		Intent intent = new Intent();
		intent.setClass(mContext, SearchActivity.class);
		intent.putExtra("search_path", path);
		intent.putExtra("search_category","");
		mContext.startActivity(intent);
	}

	/**
	 * The files are only marked for copying here. The confirm button stays disabled until
	 * updatePasteButtons finds a valid target folder.
	 */
	public void cutFiles(Map<String, FileInfo> selectedFiles) {
		// The paste bar appears immediately, and confirmPaste later runs the copy into whichever
		// folder is current when the user confirms.
		operationController.startCopy(selectedFiles);
		setPasteBarVisible(true);
		View confirmButton = pasteOperationBar
				.findViewById(R.id.button_paste_confirm);
		confirmButton.setEnabled(false);
	}

	/**
	 * Acts only with exactly one selection; the path goes to the clipboard as plain text with a
	 * null label, and a missing clipboard service is silently ignored.
	 */
	public void copyPathToClipboard() {
		if (selectedFiles.size() == 1) {
			FileInfo fileInfo = selectedFiles.values().iterator().next();
			copyToClipboard(fileInfo.filePath);
		}
	}

	private void copyToClipboard(CharSequence str) {
		ClipboardManager clipboard = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null) {
			return;
		}

		ClipData clip = ClipData.newPlainText(null, str);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Refuses the whole send if any selected item is a folder, showing one error dialog; otherwise
	 * builds a send intent from all selected files. A null intent, or no app able to take it, ends
	 * with at most a log entry.
	 */
	public void sendSelectedFiles() {
		Map<String, FileInfo> fileInfoMap = selectedFiles;
		Iterator<FileInfo> iterator = fileInfoMap.values()
				.iterator();
		while (iterator.hasNext()) {
			FileInfo fileInfo = iterator.next();
			if (fileInfo.isDirectory) {
				ItelGeneralDialog sendFolderDialog = dialogFactory
						.createBuilder();
				sendFolderDialog
						.setTitle(R.string.error_cannot_send_folder);
				sendFolderDialog.setPositiveButton(R.string.btn_confirm, null);
				sendFolderDialog.show();
				return;
			}
		}

		Intent intent = FileIntentBuilder.buildSendIntent(mContext, fileInfoMap);
		if (intent != null) {
			try {
				fileListView2.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				FileLog.logError(TAG, "fail to send file: " + e.toString());
			}
		}
	}

	/**
	 * Same folder check and send intent as sendSelectedFiles, but the intent is pointed at a fixed
	 * external component. When no intent can be built it opens that app's history action in a new
	 * task instead; either launch failing with ActivityNotFoundException is only logged.
	 */
	public void shareKeySend() {
		Map<String, FileInfo> fileInfoMap = selectedFiles;
		FileLog.logDebug(TAG, "[onShareKeySend] selectedFiles.size()="+fileInfoMap.size());
		Iterator<FileInfo> iterator = fileInfoMap.values()
				.iterator();
		while (iterator.hasNext()) {
			FileInfo fileInfo = iterator.next();
			if (fileInfo.isDirectory) {
				ItelGeneralDialog sendFolderDialog = dialogFactory
						.createBuilder();
				sendFolderDialog
						.setTitle(R.string.error_cannot_send_folder);
				sendFolderDialog.setPositiveButton(R.string.btn_confirm, null);
				sendFolderDialog.show();
				return;
			}
		}

		Intent intent = FileIntentBuilder.buildSendIntent(mContext, fileInfoMap);
		if (intent != null) {
			try {
				FileLog.logDebug(TAG, "[onShareKeySend] start com.sagereal.sharekey.wft.DeviceListActivity");
				intent.setComponent(ComponentName.createRelative("com.sagereal.sharekey",".wft.DeviceListActivity"));
				fileListView2.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				FileLog.logError(TAG, "Fail to send file: " + e.toString());
			}
		}else {
			try {
				FileLog.logDebug(TAG, "[onShareKeySend] start com.sagereal.sharekey.action.HISTORY");
				Intent tsIntent = new Intent("com.sagereal.sharekey.action.HISTORY");
				tsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				fileListView2.startActivity(tsIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				FileLog.logDebug(TAG, e.toString());
			}
		}
	
	}

	/**
	 * Needs exactly one selection and an operationState other than -1. The item is captured in a
	 * final local, so finishing action mode right after this call, which clears the selection,
	 * does not change the file being renamed. The dialog is prefilled with the current name, and
	 * setInputText also learns whether it is a folder.
	 */
	public void showRenameDialog() {
		if(operationState==-1){
			return;
		}
		if (selectedFiles.size() != 1) {
			return;
		}

		final FileInfo selectedItem = selectedFiles.values().iterator()
				.next();

		renameDialog = new TextInputDialog.Builder(
				mContext,
				mContext.getString(R.string.operation_rename),
				null,
				selectedItem.fileName,
				new TextInputDialog.OnFinishListener() {
					@Override
					public boolean onFinish(String text) {
						FileLog.logDebug(TAG, "=======action_Rename=======");
						EventTracker.getInstance().logFirebaseEvent("FileManager", "action_Rename", "start", 0L);

						operationController
								.setListener(FileViewInteractionHub.this);
						operationController.rename(mContext,
								selectedItem.filePath, text);
						return true;
					}
				}).create();
		renameDialog.setInputText(selectedItem.fileName,
				selectedItem.isDirectory);
		renameDialog.setCanceledOnTouchOutside(false);
		renameDialog.show();

	}

	public void deleteSelected() {
		showDeleteConfirm(selectedFiles);
	}

	/**
	 * The map is copied because the confirm handler finishes action mode right after calling
	 * delete, which clears selectedFiles; the copy keeps the items handed to delete intact. Cancel
	 * only closes the dialog.
	 */
	private void showDeleteConfirm(Map<String, FileInfo> filesInfoMap) {
		final Map<String, FileInfo> fileInfoMap = new HashMap<String, FileInfo>(filesInfoMap);
		FileLog.logDebug(TAG, "doOperationDelete mContext = "
				+ mContext);
		final ItelGeneralDialog deleteConfirmDialog = dialogFactory
				.createBuilder();

		deleteConfirmDialog.setTitle(mContext
				.getString(R.string.message_delete_confirm));
		DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FileLog.logDebug(TAG, "------start delete current time:"
						+ new Date(System.currentTimeMillis()) + " ------");
				operationController.setListener(FileViewInteractionHub.this);
				operationController.delete(mContext, fileInfoMap);
				ActionMode actionMode = mainActivity
						.getActionMode();
				if (actionMode != null) {
					actionMode.finish();
				}
			}
		};

		deleteConfirmDialog
				.setPositiveButton(R.string.btn_confirm, deleteConfirmListener);

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		};
		deleteConfirmDialog.setNegativeButton(R.string.btn_cancel,
				cancelListener);
		deleteConfirmDialog.show();
	}

	/**
	 * Offers to remove a missing file through the normal delete operation on a one-entry map; the
	 * dialog has only a confirm button.
	 */
	private void showFileNotExistDialog(FileInfo fileInfo) {
		final Map<String, FileInfo> fileInfos = new HashMap<String, FileInfo>();

		fileInfos.put(fileInfo.filePath, fileInfo);

		final ItelGeneralDialog deleteConfirmDialog = dialogFactory
				.createBuilder();
		deleteConfirmDialog.setTitle(mContext
				.getString(R.string.error_file_not_exsit));
		DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				operationController.setListener(FileViewInteractionHub.this);
				operationController.delete(mContext, fileInfos);
				ActionMode actionMode = mainActivity
						.getActionMode();
				if (actionMode != null) {
					actionMode.finish();
				}
			}
		};

		deleteConfirmDialog
				.setPositiveButton(R.string.btn_confirm, deleteConfirmListener);
		deleteConfirmDialog.show();
	}

	/**
	 * Shows details of the first selected item in map order, which the menu enables only for one
	 * selection, then clears the selection itself.
	 */
	public void showFileInfo() {
		if (selectedFiles.size() == 0) {
			return;
		}

		FileInfo fileInfo = selectedFiles.values().iterator().next();
		if (fileInfo == null) {
			return;
		}

		DetailInfoDialog details = new DetailInfoDialog(mContext, fileInfo);
		details.show();

		clearSelection();
	}

	/**
	 * Jumps from a category result to its folder: the folder page (fragment 2) highlights the
	 * file, the activity switches to category All with the parent folder as path and shows the
	 * view, then an analytics event records the folder.
	 */
	public void leapToPath() {
		if (selectedFiles.size() == 0) {
			return;
		}

		FileInfo fileInfo = selectedFiles.values().iterator().next();
		if (fileInfo == null) {
			return;
		}
		FileLog.logDebug(TAG, "onOperationLeapToPath mContext = "
				+ mContext);

		String path = new File(fileInfo.filePath).getParent();
		FileViewFragment fileViewFragment = (FileViewFragment) mainActivity
				.getFragment(2);
		fileViewFragment.setHighlightPath(fileInfo.filePath);
		mainActivity.setCategory(FileCategory.All);
		mainActivity.setSetupDone(true);
		mainActivity.setPath(path);
		mainActivity.setViewSelectable(false);
		mainActivity.showView();
		
		Map<String, Object> map = new HashMap<>();
    	map.put("file_directory", path);
    	EventTracker.getInstance().trackEvent("101310028", "file_00028", "default", "0", map);
	}

	/**
	 * Copies the selection first, so clearing it when action mode ends does not empty the set to
	 * compress. Default name: a single folder keeps its name, a single file loses its extension,
	 * and several items get the zip category label, an underscore and the current time in
	 * yyyyMMddhhmmss form.
	 */
	private void showCompressDialog() {

		final Map<String, FileInfo> fileInfoList = new HashMap<String, FileInfo>();
		fileInfoList.putAll(selectedFiles);

		// With nothing selected no dialog is shown at all.
		if (fileInfoList.size() <= 0) {
			return;
		}

		String defaultName;
		if (fileInfoList.size() == 1) {
			FileInfo fileInfo = fileInfoList.values().iterator().next();
			if (fileInfo.isDirectory) {
				defaultName = fileInfo.fileName;
			} else {
				defaultName = FileUtil.removeExtension(fileInfo.fileName);
			}

		} else {
			defaultName = mContext.getString(R.string.category_zip) + "_"
					+ DateFormat.format("yyyyMMddhhmmss", System.currentTimeMillis());
		}

		compressDialog = new PasswordDialog.Builder(
				mContext,
				mContext.getString(R.string.operation_compress),
				null,
				defaultName,
				new PasswordDialog.OnFinishListener() {
					@Override
					public boolean onFinish(String text, String password) {
						// The archive goes into the folder current when the user confirms, named
						// text plus .zip: text photos in /a gives /a/photos.zip, and the same path
						// is remembered in compressedFilePath.
						String path = FileUtil.joinPath(getCurrentPath(),
								text + ".zip");
						compressedFilePath = path;
						FileLog.logDebug(TAG, "onOperationCompress() path="
								+ path);

						operationController
								.setListener(FileViewInteractionHub.this);
						operationController.compress(mContext,
								fileInfoList, FileUtil.joinPath(getCurrentPath(), text
										+ ".zip"), password);
						return true;
					}
				}).create();
		compressDialog.setName(defaultName, false);
		compressDialog.setPasswordHint(R.string.tip_input_compress_pwd);
		// 点击空白区域弹出框不消失
		compressDialog.setCanceledOnTouchOutside(false);

		compressDialog.show();
	}

	
	/**
	 * Same two-step flow as cutFiles, but the controller marks the items for a move.
	 */
	public void moveFiles(Map<String, FileInfo> selectedFiles) {
		operationController.startMove(selectedFiles);
		setPasteBarVisible(true);
		View confirmButton = pasteOperationBar
				.findViewById(R.id.button_paste_confirm);
		confirmButton.setEnabled(false);
	}
	
	
	/**
	 * Starts an uncompress of the copied selection into the current folder right away with a null
	 * password, then prepares, without showing, a password dialog. onComplete shows it for result
	 * -902, and confirming it runs the uncompress again with the entered text.
	 */
	private void showUncompressDialog() {
		final Map<String, FileInfo> fileInfoList = new HashMap<String, FileInfo>();
		fileInfoList.putAll(selectedFiles);

		operationController.setListener(this);
		operationController.uncompress(mContext, fileInfoList,
				getCurrentPath(), null);

		uncompressDialog = new TextInputDialog.Builder(
				mContext,
				mContext.getString(R.string.operation_uncompress),
				null,
				"",
				new TextInputDialog.OnFinishListener() {
					@Override
					public boolean onFinish(String text) {
						operationController
								.setListener(FileViewInteractionHub.this);
						operationController.uncompress(mContext,
								fileInfoList, getCurrentPath(), text);
						return true;
					}
				}).create();
		uncompressDialog.setHintText(R.string.tip_input_uncompress_pwd);
		// 点击空白区域弹出框不消失
		uncompressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Runs whichever pending operation the controller reports, checked in the order move, copy,
	 * uncompress, against currentPath. The uncompress branch starts without a password and
	 * prepares a dialog that, if later shown and confirmed, queues the controller's items again
	 * and retries with the entered text. In every case the activity is then marked set up and
	 * switched to category All.
	 */
	public void confirmPaste() {
		if (operationController.isMoving()) {
			operationController.setListener(this);
			operationController.executeMove(mContext, currentPath);
		} else if (operationController.isCopying()) {
			operationController.setListener(this);
			operationController.executeCopy(mContext, currentPath);
		} else if (operationController.isUncompressing()) {
			operationController.setListener(this);
			operationController.executeUncompress(mContext,
					currentPath, null);
			uncompressDialog = new TextInputDialog.Builder(
					mContext,
					mContext.getString(R.string.operation_uncompress),
					null,
					"",
					new TextInputDialog.OnFinishListener() {
						@Override
						public boolean onFinish(String text) {
							// The controller's items are copied into a new list before
							// startUncompressList, so that call receives a separate list.
							List<FileInfo> initFilesInfo = new ArrayList<FileInfo>();
							initFilesInfo.addAll(operationController
									.getItems());
							operationController
									.setListener(FileViewInteractionHub.this);
							operationController
									.startUncompressList(initFilesInfo);
							operationController.executeUncompress(mContext,
									getCurrentPath(), text);
							return true;
						}
					}).create();
			uncompressDialog.setHintText(R.string.tip_input_uncompress_pwd);
			// 点击空白区域弹出框不消失
			uncompressDialog.setCanceledOnTouchOutside(false);
		}
		mainActivity.setSetupDone(true);
		mainActivity.setCategory(FileCategory.All);
	}

	/**
	 * Executing with a null target is how each pending mode is abandoned here; the controller is
	 * then cleared, the bar hidden, the activity reset to category All and the folder reloaded.
	 */
	public void cancelPaste() {
		if (operationController.isMoving()) {
			operationController.executeMove(mContext, null);
		} else if (operationController.isCopying()) {
			operationController.executeCopy(mContext, null);
		} else if (operationController.isUncompressing()) {
			operationController.executeUncompress(mContext, null,
					null);
		}

		operationController.clear();
		setPasteBarVisible(false);
		mainActivity.setSetupDone(true);
		mainActivity.setCategory(FileCategory.All);
		refreshFileList();
	}

	/**
	 * Creates the dialog lazily, and only while the activity is neither finishing nor destroyed.
	 * Each call updates it: null info makes it indeterminate, otherwise it shows progress on a 0
	 * to 100 scale with total and current counts. It is shown only when not already showing, and
	 * its window is then given the alert dialog width and centered.
	 */
	public void showHorizontalProgress(final String message, ProgressInfo info) {
		if (horizontalProgressDialog == null && !mainActivity.isFinishing()&& !mainActivity.isDestroyed()) {
			horizontalProgressDialog = new FileProgressDialog(mContext);
			horizontalProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			horizontalProgressDialog.setOnCancelClickListener(this);
			horizontalProgressDialog.setCancelable(true);
			horizontalProgressDialog.setCanceledOnTouchOutside(false);

		}
		
		if (horizontalProgressDialog != null) {
			if (info == null) {
				horizontalProgressDialog.setMessage(message);
				horizontalProgressDialog.setIndeterminate(true);
			} else {
				horizontalProgressDialog.setMessage(message);
				horizontalProgressDialog.setIndeterminate(false);
				horizontalProgressDialog.setMax(100);
				horizontalProgressDialog.setTotalNumber(info.getTotalNumber());
				horizontalProgressDialog.setCurrentNumber(info
						.getCurrentNumber());
				horizontalProgressDialog.setProgress(info.getProgress());
			}
			if (!horizontalProgressDialog.isShowing() && !mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
				horizontalProgressDialog.show();
                Window window = horizontalProgressDialog.getWindow();

                if (window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = mContext
							.getResources()
							.getDimensionPixelSize(
									R.dimen.ts_alert_info_dialog_width);
                    params.gravity = Gravity.CENTER;
                    window.setAttributes(params);
                }
            }
		}
	}

	/**
	 * Same lazy create-and-show pattern, always indeterminate; info is not read. The key listener
	 * is set on every call: the first back press dismisses the dialog, which also cancels the
	 * running task, and clears the page selection, returning false so the dialog's own back
	 * handling still runs; any other key, or a repeated back, returns true and is swallowed.
	 */
	public void showCircleProgress(final String message, ProgressInfo info) {

		if (circleProgressDialog == null && !mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
			circleProgressDialog = new FileProgressDialog(mContext);
			circleProgressDialog.setCancelable(true);
			circleProgressDialog.setOnCancelClickListener(this);
			circleProgressDialog.setCanceledOnTouchOutside(false);
		}

		if (circleProgressDialog != null) {
			circleProgressDialog.setMessage(message);
			circleProgressDialog.setIndeterminate(true);

			if (!circleProgressDialog.isShowing() && !mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
				circleProgressDialog.show();
                Window window = circleProgressDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = mContext
							.getResources()
							.getDimensionPixelSize(
									R.dimen.ts_alert_info_dialog_width);
                    params.gravity = Gravity.CENTER;
                    window.setAttributes(params);
                }
            }

			circleProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						dismissCircleProgress();
						fileListView2.clearSelection();
						return false;
					}
					return true;
				}
			});
		}
	}

	/**
	 * Acts only when the dialog is showing and the activity is alive: cancels the controller's
	 * current task, dismisses the dialog and drops it so a later call creates a new one. Result
	 * handlers call it too, so closing the bar always goes with a cancel of the current task.
	 */
	public void dismissHorizontalProgress() {
		FileLog.logDebug(TAG, "dismissHorizontalProgress ");

		if(horizontalProgressDialog != null && horizontalProgressDialog.isShowing()
				&& (!mainActivity.isFinishing() && !mainActivity.isDestroyed())){
			FileOperationTask task = FileOperationController.getInstance().getTask();
			FileLog.logDebug(TAG, "dismissHorizontalProgress fileOperationTask=" + task);
			if (task != null) {
				task.cancel(true);
			}

			horizontalProgressDialog.dismiss();
			horizontalProgressDialog = null;
		}
	}

	/**
	 * Mirror of dismissHorizontalProgress for the circular dialog, with the same activity check
	 * and task cancel.
	 */
	public void dismissCircleProgress() {
		FileLog.logDebug(TAG, "dismissCircleProgress ");
		if( circleProgressDialog!= null && circleProgressDialog.isShowing()
				&& (!mainActivity.isFinishing() && !mainActivity.isDestroyed())){
			FileOperationTask task = FileOperationController.getInstance().getTask();
			FileLog.logDebug(TAG, "dismissCircleProgress fileOperationTask=" + task);
			if (task != null) {
				task.cancel(true);
			}
			
			circleProgressDialog.dismiss();
			circleProgressDialog = null;
		}
	}

	/**
	 * Unlike the two single dismiss methods it skips the activity check, and it always sets the
	 * compressor's cancel flag, even when no dialog was showing.
	 */
	public void dismissProgressDialogs() {
		FileLog.logDebug(TAG, "=========dissmissProgressDialog()============");
		if (horizontalProgressDialog != null
				&& horizontalProgressDialog.isShowing()) {
			FileOperationTask task = FileOperationController.getInstance().getTask();
			FileLog.logDebug(TAG, "jdoe dissmissProgressDialog fileOperationTask=" + task);
			if (task != null) {
				task.cancel(true);
			}
			horizontalProgressDialog.dismiss();
			horizontalProgressDialog = null;
		}

		if (circleProgressDialog != null && circleProgressDialog.isShowing()) {
			FileOperationTask task = FileOperationController.getInstance().getTask();
			FileLog.logDebug(TAG, "jdoe dissmissProgressDialog fileOperationTask=" + task);
			if (task != null) {
				task.cancel(true);
			}
			circleProgressDialog.dismiss();
			circleProgressDialog = null;
		}
		
		Zip4jCompressor.setCancelled(true);
	}

	/**
	 * Hands the shared sortHelper to the page to reorder its items.
	 */
	public void notifySortChanged() {
		fileListView2.sortFiles(sortHelper);
	}

	public void setPasteBarVisible(boolean visible) {
		pasteOperationBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOptionMenuVisible(boolean visible) {
		optionMenuBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean isOptionMenuVisible() {
		return optionMenuBar.getVisibility() == View.VISIBLE;
	}

	public Map<String, FileInfo> getSelectedFiles() {
		return selectedFiles;
	}

	/**
	 * Counts through the ListView adapter, so header rows are included.
	 */
	public int getFileCount() {
		return fileListView.getAdapter().getCount();
	}

	public FileInfo getFileInfo(int index) {
		return fileListView2.getFileItem(index);
	}

	public boolean hasSelection() {
		return selectedFiles.size() > 0;
	}

	public boolean isCopyOrMovePending() {
		return (operationController.isMoving() || operationController
				.isCopying());
	}

	public boolean isUncompressPending() {
		return operationController.isUncompressing();
	}

	/**
	 * While this is true refreshFileList returns without reloading.
	 */
	public boolean isHeavyOperationRunning() {
		return operationController.isTaskRunning();
	}

	FileSortHelper sortHelper;

	/**
	 * Re-sorts only on a real change; choosing the active method again does nothing.
	 */
	public void setSortMethod(FileSortHelper.SortMethod s) {
		if (sortHelper.getSortMethod() != s) {
			sortHelper.setSortMethod(s);
			notifySortChanged();
		}
	}

	public FileSortHelper getSortHelper() {
		return sortHelper;
	}
	
	/**
	 * Reloads currentPath through the page with the current sort, then updates the paste button
	 * for the new folder. While a heavy operation runs it returns at once, so a change of
	 * currentPath during a task shows nothing until a later refresh.
	 */
	public void refreshFileList() {
		FileLog.logDebug(TAG, "refreshFileList()");
		boolean isHeavyOperationRunning = isHeavyOperationRunning();
		boolean isfragmentVisble = ((Fragment)fileListView2).isVisible();
		FileLog.logWarn(TAG, "refreshFileList() isHeavyOperationRunning()="
				+ isHeavyOperationRunning + ", hashCode()=" + hashCode()+", isFragmentVisible="+isfragmentVisble);

		if (isHeavyOperationRunning) {
			return;
		}
		
		resetViewState();
		fileListView2.openPath(currentPath, sortHelper);
		updatePasteButtons();
	}

	private void resetViewState() {
	}

	/**
	 * Acts only while the paste bar is visible. For a pending copy or move the confirm button is
	 * enabled when the controller accepts currentPath as target; for a pending uncompress it
	 * follows canUncompressTo and is relabelled uncompress-to; otherwise the label returns to
	 * paste and the enabled state is left as it was.
	 */
	@SuppressLint("NewApi")
	private void updatePasteButtons() {
		if (pasteOperationBar.getVisibility() == View.GONE) {
			return;
		}

		Button button = (Button) pasteOperationBar
				.findViewById(R.id.button_paste_confirm);
		int pasteBarTitle = R.string.operation_paste;
		if (isCopyOrMovePending()) {
			boolean canCopyOrMove = operationController
					.canPasteTo(currentPath);
			FileLog.logWarn(TAG, "updatePasteButtons() canCopyOrMove="
					+ canCopyOrMove);
			button.setEnabled(canCopyOrMove);
		} else if (isUncompressPending()) {
			boolean canUncompress = operationController
					.canUncompressTo(currentPath);
			FileLog.logWarn(TAG, "updatePasteButtons() canUncompress="
					+ canUncompress);
			pasteBarTitle = R.string.operation_uncompressto;
			button.setEnabled(canUncompress);
		}
		button.setText(pasteBarTitle);
	}


	/**
	 * Compares paths ignoring case, so /a/B.txt matches /a/b.txt; with no controller items it
	 * returns false.
	 */
	public boolean isPendingFile(String path) {
		Iterator<FileInfo> iterator = operationController
				.getItems().iterator();
		while (iterator.hasNext()) {
			FileInfo fileInfo = iterator.next();
			if (fileInfo.filePath.equalsIgnoreCase(path)) {
				return true;
			}
		}
		return false;
	}

	public void setMode(Mode mode) {
		viewMode = mode;
	}

	/**
	 * Resets navigation: the given path becomes both the upper bound for navigateUp and the folder
	 * shown.
	 */
	public void setRootPath(String path) {
		rootPath = path;
		currentPath = path;
	}

	public String getRootPath() {
		return rootPath;
	}

	public String getCurrentPath() {
		return currentPath;
	}

	public void setCurrentPath(String path) {
		currentPath = path;
	}

	public enum Mode {
		View, Pick
	}

	/**
	 * An empty page never counts as all selected, so toggleSelectAll then calls selectAll.
	 * Otherwise only counts are compared: 5 items and 5 map entries give true.
	 */
	public boolean isAllSelected() {
		return fileListView2.getItemCount() == 0 ? false
				: selectedFiles.size() == fileListView2.getItemCount();
	}

	/**
	 * Clears each selected item's flag, skipping null entries, empties the map, asks the page to
	 * redraw and refreshes the title of an active mode; the mode itself keeps running.
	 */
	public void clearSelection() {
		if (selectedFiles.size() >= 0) {
			for (Map.Entry<String, FileInfo> entry : selectedFiles
					.entrySet()) {
				if (entry == null || entry.getValue() == null) {
					continue;
				}
				FileInfo fileInfo = entry.getValue();
				fileInfo.isSelected = false;
			}

			selectedFiles.clear();
			fileListView2.onDataChanged();

			ActionMode actionMode = mainActivity
					.getActionMode();
			if (null != actionMode) {
				updateActionModeTitle(actionMode, mContext, selectedFiles.size(),
						fileListView.getCount());
			}

		}
	}

	/**
	 * Replaces the stored object only for a path that is already selected; an unselected path is
	 * ignored, so this never adds to the selection.
	 */
	public void updateSelectedFile(FileInfo fileInfo) {
		if (selectedFiles.get(fileInfo.filePath) != null) {
			selectedFiles.put(fileInfo.filePath, fileInfo);
		}
	}

	/**
	 * Replaces the map object itself, so later selection changes write into the caller's map.
	 */
	public void setSelectedFiles(Map<String, FileInfo> selectedFiles) {
		this.selectedFiles = selectedFiles;
	}

	/**
	 * Opening is delegated to FileIntentBuilder; an ActivityNotFoundException is logged and
	 * otherwise ignored.
	 */
	private void viewFile(FileInfo f) {
		try {
			FileIntentBuilder.openFile(mContext, f.filePath);
		} catch (ActivityNotFoundException e) {
			FileLog.logError(TAG, "fail to view file: " + e.toString());
		}
	}

	/**
	 * Back clears a selection first; with none it tries navigateUp. Returns false only when
	 * nothing was selected and navigateUp refused, so the activity can handle back itself.
	 */
	public boolean onBackPressed() {
		FileLog.logDebug(TAG, "-- onBackPressed() mSelectedFiles.size()="+selectedFiles.size());	
		if (hasSelection()) {
			clearSelection();
		} else {
			if (!navigateUp()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same paste-bar flow as cutFiles, but marks the items for uncompressing; confirmPaste
	 * extracts them into the folder current at confirmation.
	 */
	public void moveFiles2(Map<String, FileInfo> selectedFiles) {
		operationController.startUncompress(selectedFiles);
		setPasteBarVisible(true);
		View confirmButton = pasteOperationBar
				.findViewById(R.id.button_paste_confirm);
		confirmButton.setEnabled(false);
	}


	public void setCategory(FileCategory category) {
		FileViewInteractionHub.category = category;
	}

	public FileCategory getCategory() {
		return category;
	}

	/**
	 * Static, so setting it through any hub changes it for all of them; onPrepareOptionsMenu,
	 * updateActionModeTitle, updateMenuItemStates and startSearch read it.
	 */
	private static FileCategory category;
	
	/**
	 * Scroll snapshot: adapter position of the first visible row and that row's top offset in
	 * pixels, which is negative when the row is partly scrolled off.
	 */
	public static class FirstVisibleItem {
		public int position;
		public int y;

		public FirstVisibleItem(int position, int y) {
			this.position = position;
			this.y = y;
		}
	}

	public void saveFirstVisibleItem(String path, FirstVisibleItem item) {
		FileLog.logDebug(FileViewInteractionHub.TAG, "saveFirstVisibleItem(), path="+path
				+", position="+item.position+", y="+item.y);
		synchronized (firstVisibleItems) {
			firstVisibleItems.put(path, item);
		}
	}

	/**
	 * A path with nothing saved yields a new (0, 0), the top of the list; a saved entry is
	 * returned as the stored object.
	 */
	public FirstVisibleItem getFirstVisibleItem(String path) {
		synchronized (firstVisibleItems) {
			if (firstVisibleItems.get(path) != null) {
				return firstVisibleItems.get(path);
			}

			return new FirstVisibleItem(0, 0);
		}
	}

	/**
	 * Drops the saved positions of paths that start with the given path but keeps the path itself.
	 * Matching is by plain string prefix: with path /a/b, keys /a/b/c and /a/bc are removed and
	 * /a/b stays.
	 */
	public void removeFirstVisibleItems(String path) {
		synchronized (firstVisibleItems) {
			List<String> needToDelete = new ArrayList<String>();
			for (Map.Entry<String, FirstVisibleItem> entry : firstVisibleItems
					.entrySet()) {
				String key = entry.getKey();
				FileLog.logDebug(FileViewInteractionHub.TAG,
						"updateFirstVisibleItems() path=" + path
								+ ", entry.getKey()=" + key);
				if (key.startsWith(path) && !TextUtils.equals(path, key)) {
					needToDelete.add(key);
				}
			}

			// Keys are removed after the entry loop, since removing inside it would throw
			// ConcurrentModificationException.
			for (int i = 0; i < needToDelete.size(); i++) {
				firstVisibleItems.remove(needToDelete.get(i));
			}
		}
	}

	public void clearFirstVisibleItems() {
		synchronized (firstVisibleItems) {
			firstVisibleItems.clear();
		}
	}
	/**
	 * Called from the progress dialog's cancel control: closes both dialogs, each cancelling the
	 * task if it was showing, sets the compressor's cancel flag and stops the operation service.
	 */
	@Override
	public void onOperationCancle() {
		FileLog.logDebug(FileViewInteractionHub.TAG,"onOperationCancle()");
		dismissHorizontalProgress();
		dismissCircleProgress();
		Zip4jCompressor.setCancelled(true);
		operationController.stopOperationService(mainActivity);
	}

	/**
	 * Returns false only when the title equals the progress_loading string; any other title,
	 * including null, gives true.
	 */
	@Override
	public boolean onIsVisible(CharSequence title) {
		if (!TextUtils.equals(title, mainActivity.getString(R.string.progress_loading)))
			return true;
		else
			return false;
	}

	/**
	 * Error codes 3, 4 and 5 open an indeterminate horizontal dialog with the progress_calculating
	 * text; other codes are ignored.
	 */
	@Override
	public void onError(int errorCode) {
		switch (errorCode) {
		case 3:
		case 4:
		case 5:
			showHorizontalProgress(mContext.getString(R.string
					.progress_calculating), null);
			break;
		default:
			break;
		}
	}

	/**
	 * Picks the progress UI by operation state: create-folder only remembers the reported path,
	 * rename, compress and uncompress use the circular dialog, and copy, move and delete use the
	 * horizontal bar. Copy, move, delete, compress and uncompress show progress only when the info
	 * is not cancellable, and copy additionally needs the task not to be cancelled.
	 */
	@Override
	public void onProgress(int state, ProgressInfo progressInfo) {
		final FileOperationTask task = FileOperationController.getInstance().getTask();
		switch (state) {
		case 1: // new folder
			if (progressInfo != null) {
				pendingNewFolderPath = progressInfo.getPath();
			}
			break;

		case 2: // rename
			if (progressInfo != null) {
				showCircleProgress(mContext
						.getString(R.string.progress_processing),
						progressInfo);
			}
			break;

		case 3: // copy
			if (progressInfo != null && !progressInfo.isCancellable()
					&& !task.isCancelled()) {
				showHorizontalProgress(
						mContext.getString(R.string.progress_pasting),
						progressInfo);
			}
			break;

		case 4: // move
			if (progressInfo != null && !progressInfo.isCancellable()) {
				showHorizontalProgress(
						mContext.getString(R.string.progress_moving),
						progressInfo);
			}
			break;

		case 5: // delete
			if (progressInfo != null && !progressInfo.isCancellable()) {
				showHorizontalProgress(
						mContext.getString(R.string.progress_deleting),
						progressInfo);
			}
			break;

		case 8: // compress
		case 9: // uncompress
			if (progressInfo != null && !progressInfo.isCancellable()) {
				showCircleProgress(mContext
						.getString(R.string.progress_processing),
						progressInfo);
			}
			break;

		default:
			break;

		}
	}

	/**
	 * Handles a finished operation by state and result code: listed success codes close dialogs
	 * and reload or re-sort, others show an error dialog, with a retry that reopens the input
	 * dialog where the name can be corrected. The operation service is stopped at the end of every
	 * branch except the create-folder path that returns early when the dialog text is empty.
	 */
	@Override
	public void onComplete(int state, int result) {
		
		FileLog.logWarn(TAG,"onTaskResult operation="+state+", event="+result);
		
		switch (state) {
		case 1: { // new folder
			switch (result) {
			case 100: {
				if (createFolderDialog != null && createFolderDialog.isShowing()) {
					createFolderDialog.dismiss();
				}

				// The path from onProgress wins; only when it is empty is the path rebuilt from
				// the dialog's trimmed text joined to currentPath, so " New " in /a gives /a/New.
				String newFolderPath = pendingNewFolderPath;
				if (createFolderDialog != null
						&& TextUtils.isEmpty(pendingNewFolderPath)) {
					String newFolderName = createFolderDialog.getInputText();
					if (TextUtils.isEmpty(newFolderName)) {
						return;
					}

					newFolderPath = FileUtil.joinPath(currentPath, newFolderName
							.trim());
				}

				// When fromPath yields null for the new path, the create is reported with the
				// unknown-failure dialog instead of adding a row.
				FileInfo newFileInfo = FileInfo.fromPath(newFolderPath);
				FileLog.logWarn(TAG, "createdDirPath= "+newFolderPath+", newFileInfo="+newFileInfo);
				if (newFileInfo != null) {
					// The new folder is added to the loaded list with sortHelper instead of
					// reloading, and the empty placeholder is hidden since the list now has an
					// entry.
					fileListView2.addFileItem(newFileInfo, sortHelper);

					View emptyView = fileListView2.getViewById(R.id.empty_view);
					if (emptyView.getVisibility() == View.VISIBLE) {
						emptyView.setVisibility(View.GONE);
					}
				} else {
					FileLog.logWarn(TAG, "Can't get FileInfo for path: " + newFolderPath);

					ItelGeneralDialog unknowCreattErrorDialog = dialogFactory
							.createBuilder();
					unknowCreattErrorDialog.setTitle(mContext
							.getString(R.string.error_fail_to_create_folder_unknow));
					unknowCreattErrorDialog.setPositiveButton(
							R.string.btn_confirm, null);
					unknowCreattErrorDialog.setCanceledOnTouchOutside(false);
					unknowCreattErrorDialog.show();
				}

				pendingNewFolderPath = "";
			}
				break;

			case -100:
			case -10:
				ItelGeneralDialog nameExistErrorDialog = dialogFactory
						.createBuilder();
				nameExistErrorDialog
						.setTitle(mContext
								.getString(R.string.error_fail_to_create_folder_unknow));
				nameExistErrorDialog.setPositiveButton(R.string.btn_confirm,
						null);
				nameExistErrorDialog.setCanceledOnTouchOutside(false);
				nameExistErrorDialog.show();
				break;
				
			case -3:// 文件名为空
				ItelGeneralDialog nullCreattErrorDialog = dialogFactory
						.createBuilder();
				nullCreattErrorDialog.setTitle(mContext
						.getString(R.string.error_file_name_empty));
				// Name errors use createFolderRetryListener, which reopens the same dialog
				// instance so the user can correct the name.
				nullCreattErrorDialog.setPositiveButton(R.string.btn_confirm,
						createFolderRetryListener);
				nullCreattErrorDialog.setCanceledOnTouchOutside(false);
				nullCreattErrorDialog.show();
				break;
			case -4:// 文件名过长
				ItelGeneralDialog longCreattErrorDialog = dialogFactory
						.createBuilder();
				longCreattErrorDialog.setTitle(mContext
						.getString(R.string.error_file_name_too_long));
				longCreattErrorDialog.setPositiveButton(R.string.btn_confirm,
						createFolderRetryListener);
				longCreattErrorDialog.setCanceledOnTouchOutside(false);
				longCreattErrorDialog.show();
				break;
			case -15:// 文件名以点号结尾的名字
				ItelGeneralDialog dotCreattErrorDialog = dialogFactory
						.createBuilder();
				dotCreattErrorDialog.setTitle(mContext
						.getString(R.string.error_file_name_endwith_dot));
				dotCreattErrorDialog.setPositiveButton(R.string.btn_confirm,
						createFolderRetryListener);
				dotCreattErrorDialog.setCanceledOnTouchOutside(false);
				dotCreattErrorDialog.show();
				break;
			case -14:// 文件名不合法
				ItelGeneralDialog disableCreattErrorDialog = dialogFactory
						.createBuilder();
				disableCreattErrorDialog.setTitle(mContext
						.getString(R.string.error_file_name_invalid));
				disableCreattErrorDialog.setPositiveButton(R.string.btn_confirm,
						createFolderRetryListener);
				disableCreattErrorDialog.setCanceledOnTouchOutside(false);
				disableCreattErrorDialog.show();
				break;
				
			case -13:// 向外存写权限不够
				ItelGeneralDialog RSCreattErrorDialog = dialogFactory
						.createBuilder();
				RSCreattErrorDialog.setTitle(mContext
						.getString(R.string.permission_read_write_storage));
				RSCreattErrorDialog.setPositiveButton(R.string.btn_confirm,
						null);
				RSCreattErrorDialog.setCanceledOnTouchOutside(false);
				RSCreattErrorDialog.show();
				// Each -13 branch in this method likewise hides the paste bar and closes the
				// horizontal progress along with showing the storage-permission dialog.
				setPasteBarVisible(false);
				dismissHorizontalProgress();
				break;

			case -6:
				ItelGeneralDialog fullCreattErrorDialog = dialogFactory
						.createBuilder();
				fullCreattErrorDialog.setTitle(mContext
						.getString(R.string.error_fail_to_create_folder_no_space));
				fullCreattErrorDialog.setPositiveButton(R.string.btn_confirm,
						null);
				fullCreattErrorDialog.setCanceledOnTouchOutside(false);
				fullCreattErrorDialog.show();
				break;
			case -5:
				ItelGeneralDialog creatErrorDialog = dialogFactory
						.createBuilder();
				creatErrorDialog.setTitle(mContext
						.getString(R.string.error_fail_to_create_folder));
				creatErrorDialog.setPositiveButton(R.string.btn_confirm,
						createFolderRetryListener);
				creatErrorDialog.setCanceledOnTouchOutside(false);
				creatErrorDialog.show();
				break;
			default:
				break;
			}

			break;
		}

		case 2: { // rename

			switch (result) {
			case 200:
				// Rename result 200 closes the name dialog and reloads the folder; the error
				// results reopen the dialog through renameRetryListener.
				if (renameDialog != null && renameDialog.isShowing()) {
					renameDialog.dismiss();
				}
				refreshFileList();
				break;

			case -4:
				ItelGeneralDialog longNameDialog = dialogFactory.createBuilder();
				longNameDialog.setTitle(mContext
						.getString(R.string.error_file_name_too_long));
				longNameDialog.setPositiveButton(R.string.btn_confirm,
						renameRetryListener);
				longNameDialog.setCanceledOnTouchOutside(false);
				longNameDialog.show();
				break;
			case -14:
				ItelGeneralDialog invalidNameDialog = dialogFactory
						.createBuilder();
				invalidNameDialog.setTitle(mContext
						.getString(R.string.error_file_name_invalid));
				invalidNameDialog.setPositiveButton(R.string.btn_confirm,
						renameRetryListener);
				invalidNameDialog.setCanceledOnTouchOutside(false);
				invalidNameDialog.show();
				break;

			case -15:
				ItelGeneralDialog dotNameDialog = dialogFactory.createBuilder();
				dotNameDialog.setTitle(mContext
						.getString(R.string.error_file_name_endwith_dot));
				dotNameDialog.setPositiveButton(R.string.btn_confirm,
						renameRetryListener);
				dotNameDialog.setCanceledOnTouchOutside(false);
				dotNameDialog.show();
				break;
			case -3:
				ItelGeneralDialog emptyNameDialog = dialogFactory.createBuilder();
				emptyNameDialog.setTitle(mContext
						.getString(R.string.error_file_name_empty));
				emptyNameDialog.setPositiveButton(R.string.btn_confirm,
						renameRetryListener);
				emptyNameDialog.setCanceledOnTouchOutside(false);
				emptyNameDialog.show();
				break;
			case -13:
				ItelGeneralDialog RSRenameErrorDialog = dialogFactory
						.createBuilder();
				RSRenameErrorDialog.setTitle(mContext
						.getString(R.string.permission_read_write_storage));
				RSRenameErrorDialog.setPositiveButton(R.string.btn_confirm,
						null);
				RSRenameErrorDialog.setCanceledOnTouchOutside(false);
				RSRenameErrorDialog.show();
				setPasteBarVisible(false);
				dismissHorizontalProgress();
				break;
				
			case -200:
			case -5:
				ItelGeneralDialog fileExitedDialog = dialogFactory
						.createBuilder();
				fileExitedDialog.setTitle(mContext
						.getString(R.string.error_fail_to_rename));
				fileExitedDialog.setPositiveButton(R.string.btn_confirm,
						renameRetryListener);
				fileExitedDialog.setCanceledOnTouchOutside(false);
				fileExitedDialog.show();
				break;
			default:
				break;
			}

			// Runs after every rename result, errors included, so the circular progress is closed
			// in each case.
			dismissCircleProgress();
			break;
		}

		case 3: { // copy
			switch (result) {
			// For copy and move, -2 hides the bar and closes progress, then only asks the activity
			// to re-sort currentPath instead of reloading it.
			case -2:
				setPasteBarVisible(false);
				dismissHorizontalProgress();
				mainActivity.applySort(currentPath, sortHelper);
				break;
			case -6:
				ItelGeneralDialog copyErrorDialog = dialogFactory
						.createBuilder();
				copyErrorDialog.setTitle(mContext
						.getString(R.string.error_copy_less_storage_space));
				copyErrorDialog.setPositiveButton(R.string.btn_confirm,
						null);
				copyErrorDialog.setCanceledOnTouchOutside(false);
				copyErrorDialog.show();
				setPasteBarVisible(false);
				dismissHorizontalProgress();
				refreshFileList();
				break;
			// Codes -300, -9 and 12 share one generic failure dialog and then close the bar and
			// progress without reloading.
			case -300:
			case -9:
			case 12:
				ItelGeneralDialog CopyErrorDefaultDialog = dialogFactory
						.createBuilder();
				CopyErrorDefaultDialog.setTitle(mContext
						.getString(R.string.error_fail_operation));
				CopyErrorDefaultDialog.setPositiveButton(R.string.btn_confirm,
						null);
				CopyErrorDefaultDialog.setCanceledOnTouchOutside(false);
				CopyErrorDefaultDialog.show();
				setPasteBarVisible(false);
				dismissHorizontalProgress();
				break;
			// Result 300 hides the bar, closes progress and reloads the folder from disk.
			case 300:
				setPasteBarVisible(false);
				dismissHorizontalProgress();
				refreshFileList();
				break;
				
			case -13:
				ItelGeneralDialog rsCopyErrorDialog = dialogFactory
						.createBuilder();
				rsCopyErrorDialog
						.setTitle(mContext
								.getString(R.string.permission_read_write_storage));
				rsCopyErrorDialog.setPositiveButton(R.string.btn_confirm,
						null);
				rsCopyErrorDialog.setCanceledOnTouchOutside(false);
				rsCopyErrorDialog.show();
				setPasteBarVisible(false);
				dismissHorizontalProgress();
				break;
			default:
				break;
			}
		}
			break;

		case 4: { // move
			switch (result) {
			case -2:
				setPasteBarVisible(false);
				dismissHorizontalProgress();
				mainActivity.applySort(currentPath, sortHelper);
				break;
			case -6:
				ItelGeneralDialog moveErrorDialog = dialogFactory
						.createBuilder();
				moveErrorDialog.setTitle(mContext
						.getString(R.string.error_move_less_storage_space));
				moveErrorDialog.setPositiveButton(R.string.btn_confirm,
						null);
				moveErrorDialog.setCanceledOnTouchOutside(false);
				moveErrorDialog.show();
				setPasteBarVisible(false);
				dismissHorizontalProgress();
				refreshFileList();
				break;
			case -400:
			case -9:
			case 12:
				ItelGeneralDialog moveErrorDialogDefault = dialogFactory
						.createBuilder();
				moveErrorDialogDefault.setTitle(mContext
						.getString(R.string.error_fail_operation));
				moveErrorDialogDefault.setPositiveButton(R.string.btn_confirm,
						null);
				moveErrorDialogDefault.setCanceledOnTouchOutside(false);
				moveErrorDialogDefault.show();
				setPasteBarVisible(false);
				dismissHorizontalProgress();
				mainActivity.applySort(currentPath, sortHelper);
				break;
			case 400:
				setPasteBarVisible(false);
				dismissHorizontalProgress();
				refreshFileList();
				break;
			case -13:
				ItelGeneralDialog rsMoveErrorDialog = dialogFactory
						.createBuilder();
				rsMoveErrorDialog
						.setTitle(mContext
								.getString(R.string.permission_read_write_storage));
				rsMoveErrorDialog.setPositiveButton(R.string.btn_confirm,
						null);
				rsMoveErrorDialog.setCanceledOnTouchOutside(false);
				rsMoveErrorDialog.show();
				setPasteBarVisible(false);
				dismissHorizontalProgress();
				break;
			default:
				break;
			}
		}
			break;

		// For delete, 500 and -2 both only close progress and re-sort; the paste bar is touched
		// only in the -13 branch.
		case 5: // delete
			switch (result) {
			case 500:
			case -2:
				dismissHorizontalProgress();
				mainActivity.applySort(currentPath, sortHelper);
				break;
			case -13:
				ItelGeneralDialog rsDeleteErrorDialog = dialogFactory
						.createBuilder();
				rsDeleteErrorDialog
						.setTitle(mContext
								.getString(R.string.permission_read_write_storage));
				rsDeleteErrorDialog.setPositiveButton(R.string.btn_confirm,
						null);
				rsDeleteErrorDialog.setCanceledOnTouchOutside(false);
				rsDeleteErrorDialog.show();
				setPasteBarVisible(false);
				dismissHorizontalProgress();

				break;
			case -500:
				ItelGeneralDialog deleteErrorDialog = dialogFactory
						.createBuilder();
				deleteErrorDialog.setTitle(mContext
						.getString(R.string.error_fail_operation));
				deleteErrorDialog.setPositiveButton(R.string.btn_confirm,
						null);

				deleteErrorDialog.setCanceledOnTouchOutside(false);
				deleteErrorDialog.show();
				dismissHorizontalProgress();
				mainActivity.applySort(currentPath, sortHelper);
				break;
			default:
				break;
			}
			break;

		case 6:
			// For states 6 and 7 the result code goes to the page, whose selectItem/deselectItem
			// show the added/removed toast for it.
			fileListView2.selectItem(result);
			break;

		case 7:
			fileListView2.deselectItem(result);
			break;

		// For compress, 800 closes the name dialog, reloads and stops the spinner; -800, -6 and
		// -801 show messages, with -6 also closing the horizontal bar and reloading, and -801
		// re-sorting instead.
		case 8: // compress

			switch (result) {
			case 800:
				if (compressDialog != null && compressDialog.isShowing()) {
					compressDialog.dismiss();
				}

				refreshFileList();
				dismissCircleProgress();
				break;

			case -800:
				ItelGeneralDialog compressErrorDialog = dialogFactory.createBuilder();
				compressErrorDialog.setMessage(mContext
						.getString(R.string.error_fail_to_compress));
				compressErrorDialog.setPositiveButton(R.string.btn_confirm, null);
				compressErrorDialog.setCanceledOnTouchOutside(false);
				compressErrorDialog.show();

				dismissCircleProgress();
				break;
			case -6:
				ItelGeneralDialog notEnoughSpaceErrorDialog = dialogFactory
						.createBuilder();
				notEnoughSpaceErrorDialog.setMessage(mContext
						.getString(R.string.error_compress_no_space_left));
				notEnoughSpaceErrorDialog.setPositiveButton(
						R.string.btn_confirm, null);
				notEnoughSpaceErrorDialog.setCanceledOnTouchOutside(false);
				notEnoughSpaceErrorDialog.show();
				setPasteBarVisible(false);
				dismissHorizontalProgress();
				dismissCircleProgress();
				refreshFileList();
				break;

			case -801:
				dismissCircleProgress();
				ItelGeneralDialog noSpaceCompressDialog = dialogFactory
						.createBuilder();
				noSpaceCompressDialog.setMessage(mContext
						.getString(R.string.error_compress_no_space_left));
				noSpaceCompressDialog.setPositiveButton(
						R.string.btn_confirm, null);
				noSpaceCompressDialog.setCanceledOnTouchOutside(false);
				noSpaceCompressDialog.show();
				setPasteBarVisible(false);
				mainActivity.applySort(currentPath, sortHelper);
				break;

			case -2:
				FileLog.logDebug(TAG,"onTaskResult() mCurrentPath=" + currentPath);
				dismissCircleProgress();
				// Result -2 deletes the file at compressedFilePath when a path was recorded; the
				// outcome of the delete is only logged before the reload.
				if (compressedFilePath != null) {
					File file = new File(compressedFilePath);
					boolean isDelete = file.delete();
					FileLog.logDebug(TAG,"onTaskResult() isDelete=" + isDelete);
				}
				refreshFileList();

				break;
			default:
				break;
			}
			break;
			
		// For uncompress, 900 and -2 hide the bar, stop the spinner and re-sort; -902 reopens the
		// password dialog prepared earlier.
		case 9: // uncompress
			switch (result) {
			case 900:
			case -2:
				setPasteBarVisible(false);
				dismissCircleProgress();
				mainActivity.applySort(currentPath, sortHelper);
				break;

			case -902:
				setPasteBarVisible(false);
				dismissCircleProgress();
				// The password dialog is shown only if one was built and it is not already
				// showing.
				if (uncompressDialog != null && !uncompressDialog.isShowing()) {
					uncompressDialog.show();
				}
				break;

			case -901:
				ItelGeneralDialog brokenfileErrorDialog = dialogFactory.createBuilder();
				brokenfileErrorDialog.setMessage(mContext
						.getString(R.string.error_uncompress_broken_file));
				brokenfileErrorDialog.setPositiveButton(R.string.btn_confirm,
						null);
				brokenfileErrorDialog.setCanceledOnTouchOutside(false);
				brokenfileErrorDialog.show();
				setPasteBarVisible(false);
				dismissCircleProgress();
				break;

			case -900:
				ItelGeneralDialog uncompressErrorDialog = dialogFactory.createBuilder();
				uncompressErrorDialog.setMessage(mContext
						.getString(R.string.error_fail_to_uncompress));
				uncompressErrorDialog.setPositiveButton(R.string.btn_confirm,
						null);
				uncompressErrorDialog.setCanceledOnTouchOutside(false);
				uncompressErrorDialog.show();
				setPasteBarVisible(false);
				dismissCircleProgress();
				mainActivity.applySort(currentPath, sortHelper);
				break;

			case -903:
				ItelGeneralDialog uncompressPasswordErrorDialog = dialogFactory
						.createBuilder();
				uncompressPasswordErrorDialog.setMessage(mContext
						.getString(R.string.error_uncompress_wrong_pwd));
				uncompressPasswordErrorDialog.setPositiveButton(
						R.string.btn_confirm, null);
				uncompressPasswordErrorDialog.setCanceledOnTouchOutside(false);
				uncompressPasswordErrorDialog.show();
				setPasteBarVisible(false);
				dismissCircleProgress();
				mainActivity.applySort(currentPath, sortHelper);
				break;

			case -6:
			case -904:
				dismissCircleProgress();
				ItelGeneralDialog noSpaceErrorDialog = dialogFactory.createBuilder();
				noSpaceErrorDialog.setMessage(mContext
						.getString(R.string.error_uncompress_no_space_left));
				noSpaceErrorDialog.setPositiveButton(
						R.string.btn_confirm, null);
				noSpaceErrorDialog.setCanceledOnTouchOutside(false);
				noSpaceErrorDialog.show();
				setPasteBarVisible(false);
				mainActivity.applySort(currentPath, sortHelper);
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}

		// Reached after every state, including unknown states and codes, so the service is stopped
		// even when no branch matched.
		operationController.stopOperationService(mainActivity);
	}

	/**
	 * Shared by the create-folder name-error dialogs; reopens createFolderDialog only if it exists
	 * and is hidden, then puts focus back in its input.
	 */
	private DialogInterface.OnClickListener createFolderRetryListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (createFolderDialog != null && !createFolderDialog.isShowing()) {
				createFolderDialog.show();
				createFolderDialog.getInputView().requestFocus();
			}
		}
	};

	/**
	 * Same reopen-and-focus behaviour for renameDialog, used by the rename error dialogs.
	 */
	private DialogInterface.OnClickListener renameRetryListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (renameDialog != null && !renameDialog.isShowing()) {
				renameDialog.show();
				renameDialog.getInputView().requestFocus();
			}
		}
	};
	/**
	 * Shared by long-press and tap debouncing; starting at 0 makes the first interval far larger
	 * than 800 ms, so the first click is never taken as a double.
	 */
	long lastClickTime = 0;
	boolean isDoubleClick = false;
	boolean isItemDoubleClick = false;
	/**
	 * -1 matches no real position, so the first tap always counts as a different row.
	 */
	int lastClickPosition = -1;

	/**
	 * Dispatches action-mode items. Most actions run on selectedFiles and then finish the mode,
	 * which clears the selection; delete keeps the mode until its confirm dialog is answered, and
	 * more only resets the compressor's cancel flag and logs. Copy, move and uncompress-to hand
	 * the selection to the folder page, then call showAllStorage on the category page so a target
	 * can be picked.
	 */
	@SuppressLint("NewApi")
	private MenuItem.OnMenuItemClickListener actionModeClickListener = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			int itemId = item.getItemId();
			ActionMode actionMode = mainActivity
					.getActionMode();

			try {
				if (selectedFiles != null && selectedFiles.size() > 0) {
					selectedFiles.values().iterator().next();
				}
			} catch (Exception e) {
				FileLog.logError(TAG, "-----e=" + e.toString());
			}
			
			FileViewFragment fileViewFragment = (FileViewFragment) mainActivity
					.getFragment(2);
			FileCategoryFragment fileCategoryFragment = (FileCategoryFragment) mainActivity
					.getFragment(1);
			switch (itemId) {
			
			// The selection is handed over before the mode is finished, because finishing clears
			// selectedFiles; each action below keeps that order.
			case R.id.action_move:
				fileViewFragment.moveFiles(selectedFiles);
				if (actionMode != null) {
					actionMode.finish();
				}
				fileCategoryFragment.showAllStorage();
				mainActivity.setEditMode(true);
				break;
			case R.id.action_send:
				sendSelectedFiles();
				if (actionMode != null) {
					actionMode.finish();
				}
				EventTracker.getInstance().trackEvent("101310017", "file_00017", "default", "0", null);
				break;
			case R.id.action_delete:
				deleteSelected();
				break;
			case R.id.action_copy:
				fileViewFragment.copyFiles(selectedFiles);
				if (actionMode != null) {
					actionMode.finish();
				}
				fileCategoryFragment.showAllStorage();
				mainActivity.setEditMode(true);
				break;
			case R.id.action_copy_path:
				copyPathToClipboard();
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			
			case R.id.action_rename:
				showRenameDialog();
				if (actionMode != null) {
					actionMode.finish();
				}
				EventTracker.getInstance().trackEvent("101310022", "file_00022", "default", "0", null);
				break;
			case R.id.action_favorite:
				addToFavorites();
				if (actionMode != null) {
					actionMode.finish();
				}
				EventTracker.getInstance().logFirebaseEvent("FileManager", "action_Favorite", "start", 0L);
				EventTracker.getInstance().trackEvent("101310023", "file_00023", "default", "0", null);
				break;
				
			case R.id.action_info:
				showFileInfo();
				if (actionMode != null) {
					actionMode.finish();
				}
				EventTracker.getInstance().logFirebaseEvent("FileManager", "action_Detail", "start", 0L);
				EventTracker.getInstance().trackEvent("101310027", "file_00027", "default", "0", null);
				break;
			
			case R.id.action_compress:
				showCompressDialog();
				if (actionMode != null) {
					actionMode.finish();
				}
				EventTracker.getInstance().logFirebaseEvent("FileManager", "action_Compress", "start", 0L);
				EventTracker.getInstance().trackEvent("101310025", "file_00025", "default", "0", null);
				break;
			case R.id.action_uncompress:
				showUncompressDialog();
				if (actionMode != null) {
					actionMode.finish();
				}
				EventTracker.getInstance().logFirebaseEvent("FileManager", "action_Uncompress", "start", 0L);
				break;
			case R.id.action_location:
				leapToPath();
				if (actionMode != null) {
					actionMode.finish();
				}
				EventTracker.getInstance().logFirebaseEvent("FileManager", "action_Location", "start", 0L);
				break;
			case R.id.action_uncompressto:
				FileLog.logDebug(TAG,"action_uncompressto");
				// Unlike copy and move, this switches the activity to category Other instead of
				// turning on edit mode.
				fileViewFragment.unCompressFiles(selectedFiles);
				if (actionMode != null) {
					actionMode.finish();
				}
				fileCategoryFragment.showAllStorage();
				mainActivity.setCategory(FileCategory.Other);
				break;
				
			case R.id.action_ringtone:
			case R.id.action_mmstone:
				// The tone is set only for exactly one selection that ToneSetting accepts as
				// audio; the boolean is true for action_ringtone and false for action_mmstone. The
				// mode finishes either way.
				if (selectedFiles.size() == 1 && ToneSetting.isAudioFile(mContext, selectedFiles.values().iterator().next())) {
					ToneSetting.setTone(mContext, selectedFiles.values().iterator().next(), itemId == R.id.action_ringtone);
				}
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			case R.id.action_more:
				Zip4jCompressor.setCancelled(false);
				FileLog.logDebug(TAG, "==================action_More=================");
				EventTracker.getInstance().logFirebaseEvent("FileManager", "action_More", "start", 0L);
				EventTracker.getInstance().trackEvent("101310021", "file_00021", "default", "0", null);
				break;
			default:
				break;
			}
			
			// Runs after every item with getFileCount, the adapter count including headers; with a
			// null actionMode updateActionModeTitle writes nothing.
			if (selectedFiles != null) {
				updateActionModeTitle(actionMode, mContext, selectedFiles.size(), getFileCount());
			}
			
			return true;
		}
	};
}
