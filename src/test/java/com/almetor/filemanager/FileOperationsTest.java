/*
 * Drives a move through FileOperationController and plays the system's part by building
 * FileOperationService from the intent the controller sent. The listener set in setUp records the
 * completion code, and runService polls the main looper until that code appears. EventTracker is
 * started before each test and reset after it, because the operations report to it. resetTracker
 * is also used by the screen tests.
 */
package com.almetor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.almetor.filemanager.app.FileOperationService;
import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.model.StorageInfo;
import com.almetor.filemanager.operation.FileOperationController;
import com.almetor.filemanager.operation.OperationListener;
import com.almetor.filemanager.operation.ProgressInfo;
import com.transsion.analytics.EventTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The operation service on its own: FileOperationController sends the request to
 * FileOperationService, which runs the matching FileOperationTask; the result code reaches the
 * controller's listener. (The screens' operations are in OperationScreensTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStorageVolumes.class)
public class FileOperationsTest {
    private Application app;
    private FileOperationController controller;
    private File phone;
    /**
     * Null until onComplete reports; runService resets it before each run so a code from an
     * earlier run is never read.
     */
    private Integer result;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // MainActivity starts the tracker the operations report to.
        EventTracker.initialize(app, "filemanager");
        phone = ShadowStorageVolumes.mountPhone();
        ShadowStatFs.registerStats(phone, 1 << 20, 1 << 19, 1 << 19);
        StorageInfo.updateStorageVolumes(app);
        controller = FileOperationController.getInstance();
        // The controller is a singleton, so whatever an earlier test left in it is cleared first.
        controller.clear();
        controller.setListener(new OperationListener() {
            @Override
            public void onProgress(int what, ProgressInfo progressInfo) {
            }

            @Override
            public void onComplete(int what, int errorCode) {
                result = errorCode;
            }

            @Override
            public void onError(int what) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        resetTracker();
    }

    /** The tracker is a process-wide singleton: later tests start their own. */
    static void resetTracker() throws Exception {
        Field instance = EventTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null through reflection leaves no tracker from this test in
        // it.
        instance.set(null, null);
    }

    /** Runs the service request the controller just sent and waits for the task's result. */
    private int runService() throws InterruptedException {
        Intent intent = shadowOf(app).getNextStartedService();
        result = null;
        Robolectric.buildService(FileOperationService.class, intent).create().startCommand(0, 1);
        // Polls up to 500 times with 10 ms pauses, about five seconds, running main-looper posts
        // so the result can arrive.
        for (int i = 0; i < 500 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If no code arrives in time, unboxing the null result throws a NullPointerException and
        // fails the test.
        return result;
    }

    private Map<String, FileInfo> selection(File... files) {
        Map<String, FileInfo> map = new HashMap<>();
        for (File f : files) {
            // Keyed by path, so passing the same file twice selects it once.
            map.put(f.getPath(), FileInfo.fromFile(f));
        }
        return map;
    }

    private File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void moveOntoATakenNameNumbersTheFile() throws Exception {
        File a = write(new File(phone, "a.txt"), "moved");
        File dest = new File(phone, "Dest");
        write(new File(dest, "a.txt"), "kept");
        controller.startMove(selection(a));
        controller.executeMove(app, dest.getPath());
        // 400 is the completion code this move reports. Afterwards the source is gone and Dest
        // holds two entries: the kept a.txt, unchanged, and the moved file under another name.
        assertEquals(400, runService());
        assertFalse(a.exists());
        assertEquals(2, dest.list().length);
        assertEquals("kept", new String(Files.readAllBytes(new File(dest, "a.txt").toPath()), "UTF-8"));
    }
}
