/*
 * Checks that CoreManager keeps the Application it was given, that SpUtils stores and returns a
 * preference, and that DeviceInfo derives the Android id from the value in secure settings.
 * initCore is package-visible so that other tests can start from a fresh context too.
 */
package com.transsion.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.provider.Settings;

import com.transsion.core.device.DeviceInfo;
import com.transsion.core.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CoreManagerTest {

    /** CoreManager keeps its first context for the process: start each test from a fresh one. */
    static Application initCore() throws Exception {
        Field context = CoreManager.class.getDeclaredField("context");
        context.setAccessible(true);
        // Clearing the static first lets init accept this test's Application instead of one kept
        // from an earlier test.
        context.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        CoreManager.init(app);
        return app;
    }

    @Test
    public void initKeepsContextAndPrefsAndDeviceValuesWork() throws Exception {
        Application app = initCore();
        assertSame(app, CoreManager.getContext());

        SpUtils.getInstance("core_test").putString("k", "v");
        assertEquals("v", SpUtils.getInstance("core_test").getString("k", ""));

        // Robolectric's secure settings store the value, which getAndroidId reads back through the
        // Application that CoreManager holds.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        // the raw id is never handed out: its MD5
        assertEquals("e99a18c428cb38d5f260853678922e03", DeviceInfo.getAndroidId());
    }
}
