/*
 * Renders MainActivity's first screen to a PNG after a full start. The StandIn server is started
 * on the stubs/answers folder, a phone volume with fixed StatFs figures is mounted through
 * ShadowStorageVolumes, and the first-enter flag is cleared before the activity is built. Native
 * graphics mode makes draw produce real pixels, and tearDown stops the server and resets the file
 * tracker shared with FileOperationsTest.
 */
package com.almetor.filemanager;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.almetor.filemanager.activity.MainActivity;
import com.almetor.filemanager.util.FirstEnterPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The README's start: the stand-in server (answers from stubs/answers), then MainActivity on this
 * host; its home screen is saved as target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStorageVolumes.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private server.StandInServer server;

    @After
    public void tearDown() throws Exception {
        com.transsion.advertisement.StandIn.stop(server);
        FileOperationsTest.resetTracker();
    }

    @Test
    public void homeScreenPng() throws Exception {
        server = com.transsion.advertisement.StandIn.start(new File("stubs/answers"));
        // A phone volume of 8 GB with 3 GB free.
        org.robolectric.shadows.ShadowStatFs.registerStats(ShadowStorageVolumes.mountPhone(), 2 << 20, 3 << 18, 3 << 18);
        FirstEnterPrefs.setFirstEnter(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted during start-up so the screen has its content before it is drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows from the 360 by 640 dp
        // qualifiers at xhdpi's scale of 2.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect; the check below only proves
            // that some bytes were written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}
