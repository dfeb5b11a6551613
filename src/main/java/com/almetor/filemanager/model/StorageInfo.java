/*
 * Finds the phone, SD card and USB storage roots by calling hidden StorageManager, VolumeInfo and
 * DiskInfo methods through reflection, and caches them in one shared static map under the keys
 * "disk_phone", "disk_sd" and "disk_usb". updateStorageVolumes must run before the getters and
 * path checks, because those only read that map. When a refresh replaces a non-empty map with
 * different contents, it sends a local STORAGE_CHANGED broadcast. promptForgetPrivateVolumes works
 * on its own: it walks the saved volume records and opens the system Settings forget screen for
 * each private volume that is absent or not mounted writable.
 */
package com.almetor.filemanager.model;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.almetor.filemanager.util.FileLog;
import com.almetor.filemanager.util.PlatformUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageInfo {

    // VolumeInfo.STATE_MOUNTED
    private static final int STATE_MOUNTED = 2;
    // VolumeInfo.TYPE_EMULATED
    private static final int TYPE_EMULATED = 2;

    /**
     * Shared cache of storage roots. It is rebuilt inside the StorageInfo.class lock by
     * updateStorageVolumes and read by every getter. A key is present only while that kind of
     * storage was found, except "disk_phone", which a successful refresh always fills.
     */
    private static HashMap<String, String> volumePaths = new HashMap<>();

    /**
     * Clears and refills the cache from the current volume list, then returns the live static map
     * itself rather than a copy. If a reflective call throws partway through, the exception is
     * printed and the map is returned as it stands, which can mean cleared or only partly
     * refilled.
     */
    public static HashMap<String, String> updateStorageVolumes(@NonNull Context context) {
        try {
            //UserId
            Method myUserIdMethod = UserHandle.class.getDeclaredMethod("myUserId");
            // myUserId is static, so it is invoked with a null receiver. The id selects each
            // volume's per-user path and also builds the fallback phone path.
            int userId = (Integer) myUserIdMethod.invoke(null);
            FileLog.logInfo("StorageInfo", "userId=" + userId);
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumesMethod = StorageManager.class.getDeclaredMethod("getVolumes");
            List<Object> volumes = (List<Object>) getVolumesMethod.invoke(storageManager);
            FileLog.logInfo("StorageInfo", "getVolumes.size()=" + volumes.size());
            // The class lock keeps the clear, refill and compare steps atomic with respect to
            // getStoragePaths, which takes the same lock.
            synchronized (StorageInfo.class) {
                HashMap<String, String> lastVolumePaths = null;
                // Takes a copy of the old contents before clearing so they can be compared
                // afterwards. When the map was empty, as on the first call, lastVolumePaths stays
                // null and no change broadcast is sent.
                if (volumePaths != null && volumePaths.size() > 0) {
                    lastVolumePaths = new HashMap<>();
                    lastVolumePaths.putAll(volumePaths);
                    volumePaths.clear();
                }
                for (Object volumeInfo : volumes) {
                    FileLog.logInfo("StorageInfo", "volumeInfo=" + volumeInfo);
                    Method getPathForUserMethod = volumeInfo.getClass().getDeclaredMethod("getPathForUser", int.class);
                    Object resultFile = getPathForUserMethod.invoke(volumeInfo, userId);
                    String path;
                    // Volumes that have no path for this user are skipped and never classified.
                    if (null == resultFile) {
                        continue;
                    }
                    path = ((File) resultFile).getAbsolutePath();
                    //是否完全挂载
                    Method isMountedWritableMethod = volumeInfo.getClass().getDeclaredMethod("isMountedWritable");
                    boolean isMountedWritable = (boolean) isMountedWritableMethod.invoke(volumeInfo);
                    FileLog.logDebug("StorageInfo", "isMountedWritable=" + isMountedWritable);
                    Method getStateMethod = volumeInfo.getClass().getDeclaredMethod("getState");
                    int state = (int) getStateMethod.invoke(volumeInfo);
                    FileLog.logDebug("StorageInfo", "getVolumePaths()  state=" + state);
                    boolean isSd = false;
                    boolean isUsb = false;
                    Method getDiskMethod = volumeInfo.getClass().getDeclaredMethod("getDisk");
                    Object diskInfo = getDiskMethod.invoke(volumeInfo);
                    FileLog.logDebug("StorageInfo", "getVolumePaths()  volumeInfo=" + volumeInfo);
                    FileLog.logDebug("StorageInfo", "getVolumePaths()  diskInfo=" + diskInfo);

                    // When getDisk returns null, isSd and isUsb stay false, so such a volume can
                    // only match the emulated-type branch below.
                    if (null != diskInfo) {
                        Class<?> diskInfoClass = Class.forName("android.os.storage.DiskInfo");
                        isSd = (boolean) diskInfoClass.getDeclaredMethod("isSd").invoke(diskInfo);
                        isUsb = (boolean) diskInfoClass.getDeclaredMethod("isUsb").invoke(diskInfo);
                    }
                    FileLog.logDebug("StorageInfo", "getVolumePaths()  isSd=" + isSd);
                    FileLog.logDebug("StorageInfo", "getVolumePaths()  isUsb=" + isUsb);

                    Method getTypeMethod = volumeInfo.getClass().getDeclaredMethod("getType");
                    int type = (int) getTypeMethod.invoke(volumeInfo);
                    FileLog.logDebug("StorageInfo", "getVolumePaths()  type=" + type);

                    FileLog.logDebug("StorageInfo", "getVolumePaths()  STATE_MOUNTED=" + STATE_MOUNTED);
                    FileLog.logDebug("StorageInfo", "getVolumePaths()  TYPE_EMULATED=" + TYPE_EMULATED);

                    // Only the disk kind, the state and the type decide the key; isMountedWritable
                    // is only logged. SD is tested before USB. If two volumes fall into the same
                    // class, the later one overwrites the earlier entry.
                    if (null != diskInfo && isSd && state == STATE_MOUNTED) {
                        FileLog.logInfo("StorageInfo", "sdcardPath=" + path + ", isMountedWritable=" + isMountedWritable + ", state=" + state);
                        volumePaths.put("disk_sd", path);
                    } else if (null != diskInfo && isUsb && state == STATE_MOUNTED) {
                        FileLog.logInfo("StorageInfo", "usbPath=" + path + ", isMountedWritable=" + isMountedWritable + ", state=" + state);
                        volumePaths.put("disk_usb", path);
                    } else if (type == TYPE_EMULATED && state == STATE_MOUNTED) {
                        FileLog.logInfo("StorageInfo", "phonePath=" + path + ", isMountedWritable=" + isMountedWritable + ", state=" + state);
                        volumePaths.put("disk_phone", path);
                    }
                }
                // 如果手机存储路径为空，则按 userId 构造一个
                if (volumePaths == null || TextUtils.isEmpty(volumePaths.get("disk_phone"))) {
                    FileLog.logWarn("StorageInfo", "phonePath is empty, so construct one");
                    volumePaths.put("disk_phone", "/storage/emulated" +
                            File.separator + userId);
                }
                if (lastVolumePaths != null && volumePaths != null) {
                    // Sends one local broadcast when any key was added, removed or now maps to a
                    // different path. Listeners must be registered with LocalBroadcastManager on
                    // the application context to receive it.
                    if (isStorageChanged(lastVolumePaths, volumePaths)) {
                        Intent intent =
                                new Intent("com.almetor.filemanager.action.STORAGE_CHANGED");
                        LocalBroadcastManager.getInstance(
                                context.getApplicationContext()).sendBroadcast(intent);
                    }
                }
            }
        } catch (NoSuchMethodException | ClassNotFoundException |
                InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return volumePaths;
    }


    /**
     * @return 返回当前可用存储（手机、sd卡、u盘）的路径列表
     */
    public static List<String> getStoragePaths() {
        // Returns the roots in a fixed order: phone first, then SD, then USB. It throws a
        // RuntimeException when no phone path is cached, for example when updateStorageVolumes has
        // never completed its scan.
        synchronized (StorageInfo.class) {
            String phoneStorage = volumePaths.get("disk_phone");
            String sdcardStorage = volumePaths.get("disk_sd");
            String usbStorage = volumePaths.get("disk_usb");

            if (TextUtils.isEmpty(phoneStorage)) {
                throw new RuntimeException("Can not get phone storage path.");
            }
            List<String> paths;
            // The four branches cover every present or absent combination of SD and USB. For
            // instance, SD set and USB unset gives [phone, sd].
            if (!TextUtils.isEmpty(sdcardStorage) && !TextUtils.isEmpty(usbStorage)) {
                paths = new ArrayList<>(3);
                paths.add(phoneStorage);
                paths.add(sdcardStorage);
                paths.add(usbStorage);
            } else if (!TextUtils.isEmpty(sdcardStorage) && TextUtils.isEmpty(usbStorage)) {
                paths = new ArrayList<>(2);
                paths.add(phoneStorage);
                paths.add(sdcardStorage);
            } else if (TextUtils.isEmpty(sdcardStorage) && !TextUtils.isEmpty(usbStorage)) {
                paths = new ArrayList<>(2);
                paths.add(phoneStorage);
                paths.add(usbStorage);
            } else {
                paths = new ArrayList<>(1);
                paths.add(phoneStorage);
            }
            return paths;
        }
    }


    /**
     * Unlike getStoragePaths, this never throws. When no phone entry is cached, it falls back to
     * "/storage/emulated/0".
     */
    public static String getPhonePath() {
        String phonePath = volumePaths.get("disk_phone");
        return TextUtils.isEmpty(phonePath) ? "/storage/emulated/0" : phonePath;
    }

    /**
     * Returns null, and logs a warning, when no SD root is cached.
     */
    public static String getSdcardPath() {
        String sdcardPath = volumePaths.get("disk_sd");
        if (!TextUtils.isEmpty(sdcardPath)) {
            return sdcardPath;
        }
        FileLog.logWarn("StorageInfo", "Sdcard maybe not mounted!");
        return null;
    }

    /**
     * Returns null, and logs a warning, when no USB root is cached.
     */
    public static String getUsbPath() {
        String usbPath = volumePaths.get("disk_usb");
        if (!TextUtils.isEmpty(usbPath)) {
            return usbPath;
        }
        FileLog.logWarn("StorageInfo", "OTG U-disk not mounted!");
        return null;
    }

    /**
     * 获取当前传入路径path所在的存储根目录（SD卡或者U盘），若path为手机目录，返回null
     */
    public static String getVolumeRootOf(String path) {
        String path_sd = volumePaths.get("disk_sd");
        String path_otg = volumePaths.get("disk_usb");
        // Matches with contains rather than a prefix test, and checks SD before USB. For example,
        // with sd root "/storage/X", the path "/storage/X/Music" returns "/storage/X"; a phone
        // path matches neither root and returns null.
        if (!TextUtils.isEmpty(path_sd) && path.contains(path_sd)) {
            return path_sd;
        } else if (!TextUtils.isEmpty(path_otg) && path.contains(path_otg)) {
            return path_otg;
        }
        return null;
    }

    /**
     * Also returns true whenever the PlatformUtils platform check holds, regardless of the
     * external storage state.
     */
    public static boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || PlatformUtils.isSpreadtrumPlatform();
    }

    /**
     * True only for an exact match with one of the roots, so a sub-folder returns false. Any
     * exception from getStoragePaths propagates to the caller.
     */
    public static boolean isStoragePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            for (String string : StorageInfo.getStoragePaths()) {
                if (TextUtils.equals(string, path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Prefix test against each root: "/storage/emulated/0/DCIM" is valid when the phone root is
     * "/storage/emulated/0". An empty or null path returns false without consulting the cache.
     */
    public static boolean isValidPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            for (String storagePath : StorageInfo.getStoragePaths()) {
                if (path.startsWith(storagePath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 弹出对话框，询问用户是否移除未挂载的私有空间
     */
    public static void promptForgetPrivateVolumes(@NonNull Context context) {
        FileLog.logWarn("StorageInfo", "updateMissingPrivateVolumes()");
        StorageManager storageManager = (StorageManager)
                context.getSystemService(Context.STORAGE_SERVICE);
        Method getVolumeRecordsMethod;
        Method findVolumeByUuidMethod;
        List<Object> volumeRecords;
        Method getTypeMethod;
        Method isMountedWritableMethod;
        Method isSnoozedMethod;
        Method getFsUuidMethod;
        // For each record whose type equals VolumeInfo.TYPE_PRIVATE, it looks up the live volume
        // by its filesystem UUID. A record counts as present only if that volume exists and is
        // mounted writable. Snoozed records are skipped. Each remaining record starts the Settings
        // forget activity once, so several missing volumes start the activity several times.
        try {
            getVolumeRecordsMethod = StorageManager.class.getDeclaredMethod("getVolumeRecords");
            findVolumeByUuidMethod = StorageManager.class.getDeclaredMethod("findVolumeByUuid", String.class);
            Class<?> volumeRecordClass = Class.forName("android.os.storage.VolumeRecord");
            volumeRecords = (List<Object>) getVolumeRecordsMethod.invoke(storageManager);
            for (Object volumeRecord : volumeRecords) {
                getTypeMethod = volumeRecord.getClass().getDeclaredMethod("getType");
                int type = (int) getTypeMethod.invoke(volumeRecord);
                Class<?> volumeInfoClass = Class.forName("android.os.storage.VolumeInfo");
                // The constant is read reflectively from VolumeInfo on every record instead of
                // being hard-coded like STATE_MOUNTED and TYPE_EMULATED.
                int typePrivate = volumeInfoClass.getField("TYPE_PRIVATE").getInt(null);
                if (null != volumeRecord && type == typePrivate) {
                    getFsUuidMethod = volumeRecordClass.getDeclaredMethod("getFsUuid");
                    String fsUuid = (String) getFsUuidMethod.invoke(volumeRecord);
                    Object volume =
                            findVolumeByUuidMethod.invoke(storageManager, fsUuid);
                    isMountedWritableMethod = volumeInfoClass.getDeclaredMethod("isMountedWritable");
                    boolean volumeMounted = null != volume && (boolean) isMountedWritableMethod.invoke(volume);
                    isSnoozedMethod = volumeRecordClass.getDeclaredMethod("isSnoozed");
                    boolean volumeRecordSnoozed = (boolean) isSnoozedMethod.invoke(volumeRecord);
                    // The extra's key name comes from VolumeRecord's static EXTRA_FS_UUID field,
                    // so the Settings activity receives the UUID under the key it defines.
                    String extraFsUuid = (String) volumeRecordClass.getField("EXTRA_FS_UUID").get(null);
                    if (null == volume || !volumeMounted) {
                        if (volumeRecordSnoozed) {
                            continue;
                        }
                        Intent intent;
                        intent = new Intent();
                        intent.setClassName("com.android.settings",
                                "com.android.settings.Settings$PrivateVolumeForgetActivity");
                        intent.putExtra(extraFsUuid, fsUuid);
                        // SINGLE_TOP and REORDER_TO_FRONT make a repeated start bring an already
                        // running forget screen forward rather than stack a new copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                    }
                }
            }
        } catch (NoSuchMethodException | NoSuchFieldException | ClassNotFoundException |
                InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the sizes differ. Otherwise it compares each old key's value against the
     * new map, where a missing key reads as null. For example, {phone:A, sd:B} against {phone:A,
     * usb:B} has equal sizes, but "disk_sd" maps to null in the new map, so the result is true.
     */
    private static boolean isStorageChanged(@NonNull HashMap<String, String> oldItems,
                                            @NonNull HashMap<String, String> newItems) {
        if (oldItems.size() != newItems.size()) {
            return true;
        }
        boolean changed = false;

        for (Map.Entry<String, String> entry : oldItems.entrySet()) {
            if (!TextUtils.equals(entry.getValue(), newItems.get(entry.getKey()))) {
                changed = true;
                break;
            }
        }
        return changed;
    }
}
