/*
 * Static helpers for a file manager, with no shared state beyond two constants. They split and
 * join path strings, check ancestry up to a storage root, compute recursive sizes and listings,
 * and turn storage paths into display labels or document-tree URIs for removable volumes. Other
 * helpers look up MIME types and query system properties and memory. Several helpers read the
 * phone, sdcard and usb roots from StorageInfo on each call, so their results follow whatever
 * volumes are currently reported. Reflective lookups fall back to a default or a table when the
 * hidden platform class or method is absent, and checkExternalStoragePermission needs an Activity
 * context because it starts an activity for a result.
 */
package com.almetor.filemanager.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.support.v4.graphics.TypefaceCompatUtil;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.almetor.filemanager.R;
import com.almetor.filemanager.activity.MainActivity;
import com.almetor.filemanager.model.CapacityInfo;
import com.almetor.filemanager.model.FileCategory;
import com.almetor.filemanager.model.FileTypes;
import com.almetor.filemanager.model.StorageInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileUtil {
	// \ / : * ? " < > |
	public static final String[] FORBIDDEN_FILENAME_CHARS = new String[] { "\\", "/", ":", "*", "?", "\"", "<", ">", "|" };

	public static final long BLOCK_SIZE = CapacityInfo.kiloBase * 512;


	/**
	 * Walks up from childPath one parent at a time, comparing case-insensitively, and gives up
	 * once a storage root is reached. So "/storage/emulated/0/DCIM" is an ancestor of
	 * "/storage/emulated/0/DCIM/Camera/a.jpg", but a parent above the storage root is never
	 * matched.
	 */
	public static boolean isAncestorPath(String parentPath, String childPath) {
		String path = childPath;
		while (path != null) {
			if (path.equalsIgnoreCase(parentPath)) {
				return true;
			}
			// The equality test runs first, so a storage root itself still matches as a parent
			// before the walk stops there.
			if (StorageInfo.isStoragePath(path)) {
				return false;
			}
			path = new File(path).getParent();
		}
		return false;
	}

	/**
	 * Avoids a doubled separator when path already ends with one, as for "/".
	 */
	public static String joinPath(String path, String name) {
		if (path.endsWith(File.separator)) {
			return path + name;
		} else {
			return path + File.separator + name;
		}
	}


	/**
	 * Returns the text after the last dot, lowercased with the default locale: "Photo.JPG" gives
	 * "jpg", "a.tar.gz" gives "gz", ".nomedia" gives "nomedia", and a name without a dot gives "".
	 */
	public static String getExtension(String name) {
		String extension = "";
		if (TextUtils.isEmpty(name)) {
			return extension;
		}

		int extPosition = name.lastIndexOf('.');
		if (extPosition >= 0) {
			extension = name.substring(extPosition + 1).toLowerCase(Locale.getDefault());
		}

		return extension;
	}


	/**
	 * A name without any dot yields an empty string, not the name itself, so callers must handle
	 * that case.
	 */
	public static String removeExtension(String name) {
		int extPosition = name.lastIndexOf('.');
		String nameWithoutExt = "";
		if (extPosition >= 0) {
			nameWithoutExt = name.substring(0, extPosition);
		}
		return nameWithoutExt;
	}

	/**
	 * Pure string split on the last separator: "/sdcard/a.txt" gives "/sdcard", "/a" gives "", and
	 * a string without a separator also gives "".
	 */
	public static String getParentPath(String path) {
		String parentPath = "";
		int last = path.lastIndexOf(File.separator);
		if (last >= 0) {
			parentPath = path.substring(0, last);
		}
		return parentPath;
	}


	/**
	 * "/sdcard/a.txt" gives "a.txt"; a bare name with no separator gives "", not the name.
	 */
	public static String getFileName(String path) {
		int last = path.lastIndexOf(File.separator);
		String fileName = "";
		if (last >= 0) {
			fileName = path.substring(last + 1);
		}
		return fileName;
	}

	/**
	 * dateTime is epoch milliseconds; the date and time formats follow the user's locale and
	 * 12/24-hour setting.
	 */
	public static String formatDateTime(Context context, long dateTime) {
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		Date date = new Date(dateTime);
		return dateFormat.format(date) + " " + timeFormat.format(date);
	}

	/**
	 * Inverse of getCategoryName; the stored key for FileCategory.Document is "Doc", and unknown
	 * or empty names give null.
	 */
	public static FileCategory getCategoryByName(String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}

		switch (name) {
			case "Music":
				return FileCategory.Music;
			case "Video":
				return FileCategory.Video;
			case "Picture":
				return FileCategory.Picture;
			case "Doc":
				return FileCategory.Document;
			case "Apk":
				return FileCategory.Apk;
			case "Zip":
				return FileCategory.Zip;
			case "Recent":
				return FileCategory.Recent;
			default:
				return null;
		}
	}

	 public static String getCategoryName(FileCategory category) {
		if (category == null) {
			return null;
		}

		switch (category) {
			case Music:
				return "Music";
			case Video:
				return "Video";
			case Picture:
				return "Picture";
			case Document:
				return "Doc";
			case Apk:
				return "Apk";
			case Zip:
				return "Zip";
			case Recent:
				return "Recent";
			default:
				return null;
		}
	}

	
	/**
	 * Swaps the matching storage root for a localized label, testing phone, then sdcard, then usb.
	 * For example, "<phone root>/Music" becomes "<internal label>/Music". Paths under no known
	 * root are returned unchanged, and an empty path throws.
	 */
	public static String toDisplayPath(Context context, String fullPath) {
		if (TextUtils.isEmpty(fullPath)) {
			throw new IllegalArgumentException("path is empty, can not convert!");
		}

		String sdcardPath = StorageInfo.getSdcardPath();
		String usbPath = StorageInfo.getUsbPath();
		String result = fullPath;

		if (fullPath.startsWith(StorageInfo.getPhonePath())) {
			result = replacePrefix(fullPath, StorageInfo.getPhonePath(), context.getString(R.string.storage_internal));
		} else if (!TextUtils.isEmpty(sdcardPath) && fullPath.startsWith(sdcardPath)) {
			result = replacePrefix(fullPath, sdcardPath, context.getString(R.string.storage_sdcard));
		} else if (!TextUtils.isEmpty(usbPath) && fullPath.startsWith(usbPath)) {
			result = replacePrefix(fullPath, usbPath, context.getString(R.string.storage_usb));
		}

		return result;
	}


	/**
	 * Splits the list into consecutive views of pageSize items with a final shorter view. For
	 * example, 250 items with pageSize 100 give ranges [0,100), [100,200) and [200,250). The
	 * sublists are views backed by the input list, and a non-positive pageSize falls back to 100.
	 */
	public static <T> List<List<T>> partitionList(List<T> list, int pageSize) {
		if (pageSize <= 0) {
			pageSize = 100;
		}

		List<List<T>> subLists = new ArrayList<>();
		if (list == null || list.size() == 0) {
			return subLists;
		}

		int pageCount = list.size() / pageSize;
		int lastPageCount = list.size() % pageSize;
		FileLog.logWarn("Util", "divideList() totalSize=" + list.size()
								+ ", pageSize=" + pageCount + ", lastPageCount=" + lastPageCount);

		for (int i = 0; i <= pageCount; i++) {
			if (i < pageCount) {
				subLists.add(list.subList(i * pageSize, i * pageSize+ pageSize));
			} else {
				subLists.add(list.subList(i * pageSize, i * pageSize + lastPageCount));
			}
		}

		return subLists;
	}

	/**
	 * Sums file lengths recursively; a plain file returns its own length. A missing file is logged
	 * and counts 0, and a directory whose listing fails (listFiles null) also adds 0.
	 */
	public static long getDirSize(File f) {
		long size = 0;
		if (f.exists()) {
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				if (files != null) {
					for (File file : files) {
						size += getDirSize(file);
					}
				}
			} else {
				size = f.length();
			}
		} else {
			FileLog.logError("Util", "getDirSize() file not exsit");
		}
		return size;
	}


	/**
	 * Depth-first listing of absolute paths. Files are always included; a directory's own path is
	 * added before its contents only when returnDirs is true.
	 */
	public static List<String> getFilePaths(File file, boolean returnDirs) {
		List<String> paths = new ArrayList<>();
		if (file.isDirectory()) {
			if (returnDirs) {
				paths.add(file.getAbsolutePath());
			}
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					paths.addAll(getFilePaths(f, returnDirs));
				}
			}
		} else {
			paths.add(file.getAbsolutePath());
		}
		return paths;
	}


	/**
	 * Builds the breadcrumb chain upward. Once a storage root is reached, "/" is appended and the
	 * walk stops, so the levels between "/" and that root are omitted. For "<phone
	 * root>/DCIM/Camera" with selfInclusive false the result is ["<phone root>/DCIM", "<phone
	 * root>", "/"]. An empty or nonexistent path gives null.
	 */
	public static List<String> getAncestorPaths(String path, boolean selfInclusive) {
		if (TextUtils.isEmpty(path) || !(new File(path).exists())) {
			return null;
		}

		List<String> paths = new ArrayList<>();
		if (selfInclusive) {
			paths.add(path);
		}

		String currentPath = path;
		while (true) {
			if (isRootPath(currentPath)) {
				break;
			}

			// The roots are re-read on every step, so a volume change during the walk is seen
			// immediately.
			String storagePathTemp = StorageInfo.getPhonePath();
			String sdcardPath = StorageInfo.getSdcardPath();
			String usbPath = StorageInfo.getUsbPath();

			if (TextUtils.equals(currentPath, storagePathTemp)
					|| TextUtils.equals(currentPath, sdcardPath)
					|| TextUtils.equals(currentPath, usbPath)) {
				paths.add("/");
				break;
			}

			currentPath = new File(currentPath).getParent();
			paths.add(currentPath);
		}

		return paths;
	}

	/**
	 * Derives LTR or RTL from the default locale rather than from any view's configuration.
	 */
	public static int getLayoutDirection() {
		return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
	}


	public static boolean isRootPath(String path) {
		return TextUtils.equals(path, "/");
	}


	/**
	 * Treats two paths as on the same volume when both start with the same storage root from
	 * StorageInfo. The branches cover lists of one, two or three roots. Empty paths or an empty
	 * root list give false.
	 */
	public static boolean isSameStorageVolume(Context context, String firstPath, String secondPath) {
		List<String> paths = StorageInfo.getStoragePaths();

		if (TextUtils.isEmpty(firstPath) || TextUtils.isEmpty(secondPath)) {
			return false;
		}
		if (paths == null || paths.size() == 0) {
			return false;
		}
		if (paths.size() == 1) {
			return (firstPath.startsWith(paths.get(0)) && secondPath.startsWith(paths.get(0)));
		}
		if (paths.size() == 2) {
			return (firstPath.startsWith(paths.get(0)) && secondPath.startsWith(paths.get(0)))
					|| (firstPath.startsWith(paths.get(1)) && secondPath.startsWith(paths.get(1)));
		}
		return (paths.size() == 3 && (firstPath.startsWith(paths.get(0)) && secondPath.startsWith(paths.get(0)))
				|| (firstPath.startsWith(paths.get(1)) && secondPath.startsWith(paths.get(1)))
				|| (firstPath.startsWith(paths.get(2)) && secondPath.startsWith(paths.get(2))));
	}

	public static String getMimeType(String path) {
		String type = null;

		try {
			Class<?> mediaFile = Class.forName("android.media.MediaFile");
			Method method = mediaFile.getMethod("getMimeTypeForFile", String.class);
			type = (String)method.invoke(null, path);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}  catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
			e.printStackTrace();
			FileLog.logError("Util", "SprdTone setRingtone(), " + e.toString());
		}

		if (TextUtils.isEmpty(type)) {
			type = FileTypes.getMimeTypeForExtension(FileUtil.getExtension(FileUtil.getFileName(path)));
		}

		if (TextUtils.isEmpty(type)) {
			type = "*/*";
		}

		return type;
	}

	/**
	 * True if the name contains any character from FORBIDDEN_FILENAME_CHARS.
	 */
	public static boolean containsIllegalChar(String name) {
		for (String CHAR : FORBIDDEN_FILENAME_CHARS) {
			if (name.contains(CHAR)) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Replaces only the first occurrence, wherever it is; callers such as toDisplayPath check
	 * startsWith first so that occurrence is the prefix.
	 */
	public static String replacePrefix(String str, String prefix, String replacement) {
		int pos = str.indexOf(prefix);
		if (pos == -1) {
			return str;
		}
		return str.substring(0, pos) + replacement + str.substring(pos + prefix.length());
	}


	/**
	 * Reads android.os.SystemProperties.get through reflection; if the class or method cannot be
	 * reached, the failure is logged and defaultValue is returned.
	 */
	public static String getSystemProperty(String key, String defaultValue) throws IllegalArgumentException {
		String value = defaultValue;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			value = (String)(get.invoke(null, key, defaultValue ));
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			e.printStackTrace();
			FileLog.logError("Util", "Exception: " + e.toString());
		}
		return value;
	}

	public static String getSystemPropertyOrEmpty(String key) throws IllegalArgumentException {
		return getSystemProperty(key, "");
	}


	/**
	 * Parses the second whitespace-separated token of the first /proc/meminfo line as kilobytes
	 * and divides by 1024*1024. For example, 4194304 kB gives 4.0. Any read or parse failure
	 * before the division leaves the result at 0.
	 */
	public static float getTotalMemoryGb() {
		String result = null;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			result = br.readLine().split("\\s+")[1];
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		float sum = 0;
		if (result != null) {
			sum = Float.valueOf(result) / (1024f * 1024f);//gb
		}
		return sum;
	}


	/**
	 * Builds an externalstorage documents tree URI for a path on the sdcard or usb volume, using
	 * the last segment of that root as the volume id. For root "/storage/X" and path
	 * "/storage/X/Music/a.mp3" the relative part "Music/a.mp3" is encoded, so "/" becomes %2F, and
	 * appended after "X:". Paths on neither volume give null.
	 */
	public static Uri getTreeUri(Context context, String path) {
		FileLog.logDebug("Util", "==============getTreeUri============");
		String sdcardPath = StorageInfo.getSdcardPath();
		String usbPath = StorageInfo.getUsbPath();
		Uri uri = null;
		try {
			if (sdcardPath != null && path.contains(sdcardPath)) {
				String volume = sdcardPath.substring(sdcardPath.lastIndexOf('/') + 1);
				Uri uri1 = Uri.parse("content://com.android.externalstorage.documents/tree/" + volume + ":/document/" + volume + ":");
				String text = "";
				// The volume root itself maps to the tree's top document with an empty relative
				// part.
				if (!path.equals(sdcardPath)) {
					text = path.substring(path.indexOf(volume) + volume.length() + 1);
				}
				String uri2 = Uri.encode(text, "UTF-8");
				uri = Uri.parse(uri1 + uri2);
			}
			else if (usbPath != null && path.contains(usbPath) ) {
				String volume = usbPath.substring(usbPath.lastIndexOf('/') + 1);
				Uri uri1 = Uri.parse("content://com.android.externalstorage.documents/tree/" + volume + ":/document/" + volume + ":");
				String text = "";
				if (!path.equals(usbPath)) {
					text = path.substring(path.indexOf(volume) + volume.length() + 1);
				}
				String uri2 = Uri.encode(text, "UTF-8");
				uri = Uri.parse(uri1 + uri2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}

	/**
	 * Requires StorageInfo to report storage as mounted; the root checks are substring tests, not
	 * prefix tests.
	 */
	public static boolean isOnExternalStorage(String path) {

		String sdcardPath = StorageInfo.getSdcardPath();
		String usbPath = StorageInfo.getUsbPath();

		return StorageInfo.isStorageMounted()
				&& ( ( sdcardPath != null && path.contains(sdcardPath) ) || ( usbPath != null && path.contains(usbPath) ) );
	}

	/**
	 * On Android N and later, finds the first removable volume whose path occurs in filePath and
	 * asks the user for access to it. The result arrives in the Activity's onActivityResult with
	 * MainActivity.REQUEST_VOLUME_ACCESS. Any exception, including a context that is not an
	 * Activity, is only logged.
	 */
	public static void checkExternalStoragePermission(Context context, String filePath) {
		FileLog.logDebug("Util", "***************checkExternalStoragePermission()**************");
		StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			List<StorageVolume> storageVolumes = null;
			if (storageManager != null) {
				storageVolumes = storageManager.getStorageVolumes();
			}
			try {
				Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
				// getPath and isRemovable are taken through reflection on StorageVolume.
				Method getPath = storageVolumeClazz.getMethod("getPath");
				Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
				if (storageVolumes != null) {
					for (int i = 0; i < storageVolumes.size(); i++) {
						StorageVolume storageVolume = storageVolumes.get(i);
						String storagePath = (String) getPath.invoke(storageVolume);
						boolean removable = (Boolean) isRemovable.invoke(storageVolume);
						boolean pathContains = filePath.contains(storagePath);
						if (removable && pathContains) {
							// Passing null requests access to the whole volume; if no access
							// intent is available, the generic document-tree picker is launched
							// instead.
							Intent intent = storageVolume.createAccessIntent(null);
							if (intent != null) {
								intent.putExtra("SHOW_CHECKBOX", false);
							} else {
								intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
							}
							((Activity) context).startActivityForResult(intent, MainActivity.REQUEST_VOLUME_ACCESS);
							break;
						}
					}
				}
			} catch (Exception e) {
				FileLog.logDebug("Util", " e:" + e);
			}
		}
	}

	/**
	 * Returns the list of {@link Uri}s of the direct children of the
	 * given tree document.
	 */
	@SuppressLint("RestrictedApi")
	public static List<Uri> listChildDocumentUris(Context context, Uri fileUri) {
		// Children are listed through the tree's own document id, so fileUri must be a tree URI
		// from a granted document tree.
		final ContentResolver resolver = context.getContentResolver();
		final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(fileUri,
				DocumentsContract.getDocumentId(fileUri));

		final List<Uri> results = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(childrenUri, new String[]{
					DocumentsContract.Document.COLUMN_DOCUMENT_ID }, null, null, null);
			// A null cursor or a failed query yields the URIs collected so far, possibly none; the
			// cursor is closed quietly in finally either way.
			if (cursor == null) return results;
			while (cursor.moveToNext()) {
				final String docId = cursor.getString(0);
				final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(fileUri,
						docId);
				results.add(documentUri);
			}
		} catch (Exception e) {
			Log.w("Util", "Failed query: " + e);
		} finally {
			TypefaceCompatUtil.closeQuietly(cursor);
		}
		return results;
	}

	/**
	 * Shows a confirm dialog before launching the given install intent; both buttons log an
	 * analytics event.
	 */
	public static void showInstallConfirmDialog(final Intent intent, final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(R.string.apk_intall_tips));
		builder.setPositiveButton(
				context.getResources().getString(R.string.apk_intall_continue),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// NEW_TASK lets the intent start even when context is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(intent);
							com.transsion.analytics.EventTracker.getInstance().logFirebaseEvent("FileManager", "action_intall_continue", "start", 0L);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(context, R.string.error_no_app_to_open,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		builder.setNegativeButton(context.getResources()
						.getString(R.string.apk_intall_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						com.transsion.analytics.EventTracker.getInstance().logFirebaseEvent("FileManager", "action_intall_cancel", "start", 0L);
					}
				});
		builder.show();
	}

	/**
	 * Maps total RAM in megabytes to a size threshold: up to 512 gives 50, up to 1024 gives 100,
	 * up to 2048 gives 300, and anything larger gives Long.MAX_VALUE. If ActivityManager is null,
	 * totalMem stays 0, so the threshold is 50.
	 */
	public static long getRemindAppSize(Context context) {
		long remindSize = Long.MAX_VALUE;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		if (manager != null) {
			manager.getMemoryInfo(outInfo);
		}

		int size = (int) (outInfo.totalMem / 1024 / 1024);

		if (size <= 512) {
			remindSize = 50;
		} else if (size <= 1024) {
			remindSize = 100;
		} else if (size <= 2048) {
			remindSize = 300;
		}

		FileLog.logDebug("Util", "getRemindAppSize() remindSize=" + remindSize + ",size=" + size);
		return remindSize;
	}

	/**
	 * Reads the top activity of the most recent running task, or returns null when no task is
	 * reported.
	 */
	public static String getForegroundPackageName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topApp = tasks.get(0).topActivity;
			return topApp.getPackageName();
		}
		return null;
	}

}
