package com.almetor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.almetor.filemanager.app.FileOperationService;
import com.almetor.filemanager.database.FavoriteUtils;
import com.transsion.analytics.EventTracker;
import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.model.StorageInfo;
import com.almetor.filemanager.operation.FileOperationController;
import com.almetor.filemanager.operation.OperationListener;
import com.almetor.filemanager.operation.ProgressInfo;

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
 * File operations as the screens start them: FileOperationController sends the request to
 * FileOperationService, which runs the matching FileOperationTask; the result code reaches the
 * controller's listener and the files on disk change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStorageVolumes.class)
public class FileOperationsTest {
    private Application app;
    private FileOperationController controller;
    private File phone;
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
        instance.set(null, null);
    }

    /** Runs the service request the controller just sent and waits for the task's result. */
    private int runService() throws InterruptedException {
        Intent intent = shadowOf(app).getNextStartedService();
        result = null;
        Robolectric.buildService(FileOperationService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 500 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    private Map<String, FileInfo> selection(File... files) {
        Map<String, FileInfo> map = new HashMap<>();
        for (File f : files) {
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
    public void createFolderAndItsNameChecks() throws Exception {
        controller.createFolder(app, phone.getPath(), "Docs");
        assertEquals(100, runService());
        assertTrue(new File(phone, "Docs").isDirectory());
        controller.createFolder(app, phone.getPath(), "Docs");
        assertEquals(-5, runService());
        controller.createFolder(app, phone.getPath(), " ");
        assertEquals(-3, runService());
    }

    @Test
    public void zipWithPasswordThenUnzip() throws Exception {
        File a = write(new File(phone, "in/a.txt"), "alpha");
        File zip = new File(phone, "in.zip");
        controller.compress(app, selection(a.getParentFile()), zip.getPath(), "secret");
        assertEquals(800, runService());
        assertTrue(zip.length() > 0);

        File out = new File(phone, "out");
        out.mkdirs();
        controller.uncompress(app, selection(zip), out.getPath(), null);
        assertEquals(-902, runService());
        controller.uncompress(app, selection(zip), out.getPath(), "wrong");
        assertEquals(-903, runService());
        controller.uncompress(app, selection(zip), out.getPath(), "secret");
        assertEquals(900, runService());
        assertEquals("alpha", new String(Files.readAllBytes(new File(out, "in/a.txt").toPath()), "UTF-8"));
        assertFalse(controller.isTaskRunning());
    }

    @Test
    public void copyMoveRenameDelete() throws Exception {
        File a = write(new File(phone, "a.txt"), "a");
        File dest = new File(phone, "Dest");
        dest.mkdirs();
        controller.startCopy(selection(a));
        controller.executeCopy(app, dest.getPath());
        assertEquals(300, runService());
        assertTrue(new File(dest, "a.txt").exists() && a.exists());

        controller.startMove(selection(a));
        controller.executeMove(app, new File(phone, "Dest").getPath());
        assertEquals(400, runService());
        // The name was taken in Dest, so the moved file gets a numbered name.
        assertFalse(a.exists());
        assertEquals(2, dest.list().length);

        controller.rename(app, new File(dest, "a.txt").getPath(), "b.txt");
        assertEquals(200, runService());
        assertTrue(new File(dest, "b.txt").exists());

        controller.delete(app, selection(dest));
        assertEquals(500, runService());
        assertFalse(dest.exists());
    }

    @Test
    public void favoriteAddAndRemove() throws Exception {
        File folder = new File(phone, "Fav");
        folder.mkdirs();
        controller.favorite(app, selection(folder));
        assertEquals(600, runService());
        assertTrue(FavoriteUtils.isFavorite(app, folder.getPath()));
        controller.unfavorite(app, selection(folder));
        assertEquals(700, runService());
        assertFalse(FavoriteUtils.isFavorite(app, folder.getPath()));
    }
}
