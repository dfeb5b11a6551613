/*
 * Turns file paths into Android intents for viewing and sharing. openFile gets a MIME type from
 * the category helper or else the file extension, and asks the user for one when none is known. It
 * then sends matching zip update packages to a system update activity, APKs through openWithApp,
 * other zips to a no-app toast, and everything else to buildViewIntent. buildViewIntent and
 * buildSendIntent both look up a media-store content URI by matching the _data column to the path
 * and fall back to getFileUri. On API 24+ both grant URI read/write permission to each resolving
 * activity.
 */
package com.almetor.filemanager.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.widget.Toast;

import com.almetor.filemanager.R;
import com.almetor.filemanager.control.FileCategoryHelper;
import com.almetor.filemanager.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileIntentBuilder {

    /**
     * The type comes from the category helper first, then the extension. An empty or wildcard type
     * shows a four-choice picker and returns, so everything after that block runs only for a
     * concrete type.
     */
    public static void openFile(final Context context, final String filePath) {
        String mimeType = FileCategoryHelper.queryMimeType(context, filePath);
        if (null == mimeType) {
            mimeType = FileUtil.getMimeType(filePath);
        }
        FileLog.logDebug("IntentBuilder", "MimeType=" + mimeType + ", filePath=" + filePath);
        if (TextUtils.isEmpty(mimeType) || TextUtils.equals(mimeType, "*/*")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.dialog_select_type);
            // The item order must match the switch in onClick below: index 0 is text, 1 audio, 2
            // video and 3 image.
            CharSequence[] items = new CharSequence[4];
            items[0] = context.getString(R.string.dialog_type_text);
            items[1] = context.getString(R.string.dialog_type_audio);
            items[2] = context.getString(R.string.dialog_type_video);
            items[3] = context.getString(R.string.dialog_type_image);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String type;
                    switch (which) {
                        case 0:
                            type = "text/plain";
                            break;

                        case 1:
                            type = "audio/*";
                            break;

                        case 2:
                            type = "video/*";
                            break;

                        case 3:
                            type = "image/*";
                            break;

                        // Reached only if which falls outside 0..3; the view intent then carries a
                        // wildcard type.
                        default:
                            type = "*/*";
                            break;
                    }

                    // A missing handler is logged here, as in the catch further down.
                    Intent intent = buildViewIntent(context, filePath, type);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        FileLog.logError("IntentBuilder", "e=" + e.toString());
                    }
                }
            });

            builder.show();
            return;
        }

        // A file counts as an update package only when its parent directory is exactly one of the
        // three storage roots, not a subfolder. Its name must also contain both "OTA" and the
        // release string read from the system property (default "V001"), and its type must be
        // application/zip. For example, OTA_V002.zip in the phone root on a V002 system qualifies,
        // but the same file one folder deeper does not.
        boolean isOTAUpdating = false;
        String curVersionNo = FileUtil.getSystemProperty("ro.itel.version.release", "V001");
        String phonePath = com.almetor.filemanager.model.StorageInfo.getPhonePath();
        String SDPath = com.almetor.filemanager.model.StorageInfo.getSdcardPath();
        String otgPath = com.almetor.filemanager.model.StorageInfo.getUsbPath();
        final FileInfo fileInfo = FileInfo.fromPath(filePath);
        // FileInfo.fromPath may return null; then nothing is opened and no message is shown.
        if (!TextUtils.isEmpty(filePath) && fileInfo != null) {
            File file = new File(fileInfo.filePath);
            String fileParentPath = file.getParent();
            if ((TextUtils.equals(fileParentPath, phonePath) || TextUtils.equals(fileParentPath, SDPath)
                    || TextUtils.equals(fileParentPath, otgPath))
                    && fileInfo.fileName.contains("OTA") && fileInfo.fileName.contains(curVersionNo)
                    && TextUtils.equals(mimeType, "application/zip")) {
                isOTAUpdating = true;
            } else {
                isOTAUpdating = false;
            }
            FileLog.logDebug("IntentBuilder", "isOTAUpdating = " + isOTAUpdating);
            try {
                // If the update activity cannot be resolved, a qualifying zip falls through to the
                // next branch and gets the same no-app toast as any other zip.
                if (isOTAUpdating && isOtaAppInstalled(context)) {
                    FileLog.logDebug("IntentBuilder", "isSupportOTA...");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setComponent(new ComponentName("com.transsion.systemupdate",
                            "com.transsion.systemupdate.UpdateActivity"));
                    // NEW_TASK lets this start from a non-activity context; the update activity
                    // gets the path in the file_path extra.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("file_path", filePath);
                    context.startActivity(intent);
                } else if (TextUtils.equals(mimeType, "application/zip")) {
                    Toast.makeText(context, R.string.error_no_app_to_open, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(mimeType, "application/vnd.android.package-archive")) {
                    // An APK on external storage opens directly only when the per-volume
                    // preference (keyed by the volume root path) is true. Otherwise API 27+ runs
                    // the storage permission check instead of opening, and older releases open
                    // anyway.
                    if (FileUtil.isOnExternalStorage(filePath)) {
                        String volumeDir = com.almetor.filemanager.model.StorageInfo.getVolumeRootOf(filePath);
                        if (PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean(volumeDir, false)) {
                            openWithApp(context, fileInfo, mimeType);
                        } else if (SdkVersion.isApi27OrAbove()) {
                            FileUtil.checkExternalStoragePermission(context, filePath);
                        } else {
                            openWithApp(context, fileInfo, mimeType);
                        }
                    } else {
                        openWithApp(context, fileInfo, mimeType);
                    }
                } else {
                    context.startActivity(buildViewIntent(context, fileInfo.filePath, mimeType));
                }
            } catch (ActivityNotFoundException e) {
                FileLog.logError("IntentBuilder", "e=" + e.toString());
                e.printStackTrace();
            }
        }

    }

    /**
     * Size is in decimal megabytes with integer division, so 25,999,999 bytes gives 25. At or
     * above the configured reminder size, the intent goes to the install confirmation dialog
     * instead of starting directly.
     */
    public static void openWithApp(Context context, FileInfo fileInfo, String mimeType) {
        Intent intent = buildViewIntent(context, fileInfo.filePath, mimeType);
        long mb = fileInfo.fileSize / 1000 / 1000;
        if (mb >= FileUtil.getRemindAppSize(context)) {
            FileUtil.showInstallConfirmDialog(intent, context);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Builds a share chooser for every non-directory entry in the map. Returns null when nothing
     * is left, as with an empty map or directories only. mineType is overwritten for each file, so
     * with a single file it ends up as that file's type.
     */
    public static Intent buildSendIntent(Context context, Map<String, FileInfo> fileInfoMap) {
        String mineType = "*/*";
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (FileInfo fileInfo : fileInfoMap.values()) {
            if (fileInfo.isDirectory) {
                continue;
            }
            Uri uri = null;
            File file = new File(fileInfo.filePath);
                // Audio files are looked up in the audio table, so their shared URI is an audio
                // content URI and the row's mime_type becomes the send type.
                if (ToneSetting.isAudioFile(context, fileInfo)) {
                    Cursor cursor = context.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            null,
                            "_data= ?",
                            new String[] {
                                fileInfo.filePath
                            },
                            null);
                    if (null != cursor) {
                        if (cursor.moveToFirst()) {
                            uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    cursor.getLong(cursor.getColumnIndex("_id")));
                            mineType = cursor.getString(cursor.getColumnIndex("mime_type"));
                        }
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } else {
                    Cursor cursor = context.getContentResolver().query(
                            MediaStore.Files.getContentUri("external"),
                            null,
                            "_data= ?",
                            new String[] {
                                fileInfo.filePath
                            },
                            null);
                    if (null != cursor) {
                        if (cursor.moveToFirst()) {
                            uri = ContentUris
                                    .withAppendedId(
                                            MediaStore.Files.getContentUri("external"),
                                            cursor.getLong(cursor.getColumnIndex("_id")));
                            mineType = cursor.getString(cursor.getColumnIndex("mime_type"));
                            FileLog.logDebug("IntentBuilder", "buildSendFile(), uri = " + uri + ",mimeType = " + mineType);
                            // A files-table row can have no mime_type; the extension-based type
                            // fills in.
                            if (null == mineType) {
                                mineType = FileUtil.getMimeType(fileInfo.filePath);
                                FileLog.logDebug("IntentBuilder", "buildSendFile(), mimeType = " + mineType);
                            }
                        }
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
            // Files not found in the media store are shared through getFileUri
            // with an extension-based type.
            if (null == uri) {

                mineType = FileUtil.getMimeType(fileInfo.filePath);
                uri = getFileUri(context, file);
                FileLog.logDebug("IntentBuilder", "buildSendFile() , buildUri = " + uri + ",mimeType = " + mineType);
            }
            uris.add(uri);
        }

        if (uris.size() == 0) {
            return null;
        }

        Intent intent = null;
        if (uris.size() > 1) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mineType);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }

        // The chooser wraps the send intent; the exclusions and flags below go on the wrapper,
        // while grants are made directly per package.
        Intent inent = Intent.createChooser(intent, context.getString(R.string.title_share_with));
        if (SdkVersion.isApi24OrAbove()) {
            PackageManager packageManager = context.getPackageManager();
            // On API 24+ each URI is granted to every activity that can take the send intent, plus
            // the Bluetooth package, because content URIs from getFileUri must be granted before
            // other apps can read them.
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
            for (int i = 0; i < uris.size(); i++) {
                Uri uri = (Uri) uris.get(i);
                FileLog.logDebug("IntentBuilder", "buildSendFile() uri=" + uri);
                for (ResolveInfo resolveInfo : resolveInfos) {
                    context.grantUriPermission(resolveInfo.activityInfo.packageName,
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                context.grantUriPermission("com.android.bluetooth",
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // Two specific share activities from other apps are removed from the chooser list,
            // only on API 24+.
            ArrayList<ComponentName> packageNames = new ArrayList<>();
            packageNames.add(new ComponentName("com.facebook.lite",
                    "com.facebook.lite.composer.activities.ShareIntentDefaultAlias"));
            packageNames.add(new ComponentName("com.google.android.apps.messaging",
                    "com.google.android.apps.messaging.ui.conversationlist.VideoShareIntentActivity"));
            inent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS,
                    (Parcelable[]) packageNames.toArray(new ComponentName[packageNames.size()]));
        }

        inent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        inent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return inent;
    }

    public static Uri getFileUri(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (SdkVersion.isApi24OrAbove()) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(),
                    "com.almetor.filemanager.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * mimeType must be non-null because startsWith is called on it. The prefix picks the
     * media-store table, and the row whose _data equals the path supplies _id, which is column 0
     * in the three media projections. Rows from the general files table, BMP images and paths with
     * no row get the getFileUri result instead.
     */
    private static Intent buildViewIntent(Context context, String filePath, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = null;
            Cursor cursor = null;
            if (mimeType.startsWith("audio/")) {
                cursor = context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[] {
                                "_id", "mime_type"
                        },
                        "_data= ?",
                        new String[] {
                            filePath
                        },
                        null);
            } else if (mimeType.startsWith("image/")) {
                cursor = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {
                                "_id", MediaStore.Images.ImageColumns.MIME_TYPE
                        },
                        "_data= ?",
                        new String[] {
                            filePath
                        },
                        null);
            } else if (mimeType.startsWith("video/")) {
                cursor = context.getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[] {
                                "_id", MediaStore.Video.VideoColumns.MIME_TYPE
                        },
                        "_data= ?",
                        new String[] {
                            filePath
                        },
                        null);
            } else {
                cursor = context.getContentResolver().query(
                        MediaStore.Files.getContentUri("external"), null,
                        "_data= ?", new String[] {
                            filePath
                        }, null);
            }
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    if (mimeType.startsWith("audio/")) {
                        uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                cursor.getLong(0));
                    } else if (mimeType.startsWith("image/")) {
                        // image/x-ms-bmp skips the media-store URI and uses the file URI even when
                        // a row exists.
                        if (mimeType.equals("image/x-ms-bmp")) {
                            uri = getFileUri(context, new File(filePath));
                        } else {
                            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    cursor.getLong(0));
                        }
                    } else if (mimeType.startsWith("video/")) {
                        uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                cursor.getLong(0));
                    } else {
                        uri = getFileUri(context, new File(filePath));
                    }
                    FileLog.logDebug("IntentBuilder", "uri=" + uri);
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            // For an APK on external storage whose archive the package manager cannot parse from
            // the plain path, uri is set to the tree URI from FileUtil. The DocumentFile lookup
            // that follows only logs.
            if (TextUtils.equals(mimeType, "application/vnd.android.package-archive")
                    && FileUtil.isOnExternalStorage(filePath)) {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                if (null == pi) {
                    uri = FileUtil.getTreeUri(context, filePath);
                    DocumentFile df = DocumentFile.fromTreeUri(context, uri);
                    FileLog.logDebug("IntentBuilder", "uri=" + uri);
                    if (null != df) {
                        String docPath = df.getUri().getPath();
                        FileLog.logDebug("IntentBuilder", "docPath=" + docPath + ",info=" + pm.getPackageArchiveInfo(docPath, PackageManager.GET_ACTIVITIES));
                    }
                }
            }
        // Covers a null cursor, an empty result, and any branch above that set no URI.
        if (null == uri) {
            uri = getFileUri(context, new File(filePath));
        }
        // Normalizing lower-cases the URI scheme and MIME type, so "Image/JPEG" becomes
        // "image/jpeg".
        intent.setDataAndTypeAndNormalize(uri, mimeType);
        if (SdkVersion.isApi24OrAbove()) {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // With no default-category handler, a toast is shown here. The intent is still
            // returned, and openFile starts it and catches the resulting
            // ActivityNotFoundException.
            if (null != resolveInfos && resolveInfos.size() > 0) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    context.grantUriPermission(resolveInfo.activityInfo.packageName,
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } else {
                Toast.makeText(context, R.string.error_no_app_to_open, Toast.LENGTH_SHORT).show();
            }
            context.grantUriPermission("com.android.bluetooth",
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Grant flags on the intent itself extend access to whichever activity finally receives
        // it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * True when the system update activity that openFile targets can be resolved on this device.
     */
    private static boolean isOtaAppInstalled(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(
                "com.transsion.systemupdate",
                "com.transsion.systemupdate.UpdateActivity");
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
