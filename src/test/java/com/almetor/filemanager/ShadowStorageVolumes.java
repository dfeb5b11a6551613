/*
 * Replaces StorageManager in tests with a shadow backed by one static list of VolumeInfo objects,
 * which mountPhone and mountSdCard fill and getVolumes reads. mountPhone empties the list first,
 * so the phone volume is always entry 0, which is where getAllocatableBytes looks; SD cards are
 * appended after it. Each mount marks its volume mounted and recreates an empty folder under
 * target. The Resetter empties the list so that no volume outlives a test.
 */
package com.almetor.filemanager;

import android.os.Environment;
import android.os.StatFs;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The device's storage volumes for the tests: Robolectric's StorageManager has no volume service,
 * so the hidden getVolumes answers the emulated phone volume the test makes in a temp folder, and
 * the volume's free space is what StatFs reports for it.
 */
@Implements(StorageManager.class)
public class ShadowStorageVolumes extends ShadowStorageManager {
    private static final List<VolumeInfo> volumes = new ArrayList<>();

    /**
     * Mounts an emulated volume, as the only volume, and returns its path for user 0 (the phone
     * path), emptied. The volume stays at one place for the whole run, because the app keeps
     * paths built from it in static fields (the default favorites).
     */
    public static File mountPhone() {
        // Clearing first makes the phone the only volume and puts it at index 0.
        volumes.clear();
        File root = new File("target/fm-storage").getAbsoluteFile();
        VolumeInfo volume = new VolumeInfo("emulated", VolumeInfo.TYPE_EMULATED, null, null);
        volume.state = VolumeInfo.STATE_MOUNTED;
        volume.path = root.getPath();
        volumes.add(volume);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File phone = new File(root, "0");
        // The user-0 folder is deleted and recreated so each test starts with it empty; the volume
        // root above it is not emptied.
        delete(phone);
        phone.mkdirs();
        return phone;
    }

    /** Mounts an SD card volume (a public volume on an SD disk) named uuid; returns its path. */
    public static File mountSdCard(String uuid) {
        File sd = new File("target/fm-storage-sd", uuid).getAbsoluteFile();
        // The public volume gets a DiskInfo flagged FLAG_SD; unlike mountPhone, this neither
        // clears the list nor sets the external storage state, so it must come after mountPhone.
        VolumeInfo volume = new VolumeInfo("public:" + uuid, VolumeInfo.TYPE_PUBLIC,
                new DiskInfo("disk:" + uuid, DiskInfo.FLAG_SD), null);
        volume.state = VolumeInfo.STATE_MOUNTED;
        volume.path = sd.getPath();
        volumes.add(volume);
        delete(sd);
        sd.mkdirs();
        return sd;
    }

    /**
     * Depth first: children are deleted before their folder, since File.delete does not remove a
     * non-empty directory; listFiles gives null for a plain file or a missing path, which then
     * just reaches the final delete.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @Implementation
    protected UUID getUuidForPath(File path) {
        // Every path maps to the default UUID, whichever volume it lies on.
        return StorageManager.UUID_DEFAULT;
    }

    /** What StatFs reports free on the phone volume. */
    @Implementation
    protected long getAllocatableBytes(UUID storageUuid) {
        // Only the user-0 folder of the first volume is measured, so the answer is whatever StatFs
        // has registered for that path, and 0 when no volume is mounted.
        return volumes.isEmpty() ? 0 : new StatFs(volumes.get(0).path + "/0").getAvailableBytes();
    }

    @Implementation
    protected List<VolumeInfo> getVolumes() {
        // A copy is returned, so callers cannot change the shadow's list.
        return new ArrayList<>(volumes);
    }

    @Resetter
    public static void clearVolumes() {
        volumes.clear();
    }
}
