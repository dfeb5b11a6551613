/*
 * Checks that events tracked through EventTracker end up as rows in the statistics content
 * provider. The provider is registered and a package with the statistics name installed before
 * initialize. Ten events are then tracked, and the provider is queried directly for the stored
 * columns.
 */
package com.transsion.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.almetor.statistics.trackdata.TrackDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    @Test
    public void trackedEventsReachTheStatisticsProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TrackDataProvider provider = Robolectric.buildContentProvider(TrackDataProvider.class)
                .create(TrackDataProvider.AUTHORITY).get();
        PackageInfo statistics = new PackageInfo();
        statistics.packageName = "com.almetor.statistics";
        // Installs a package under that name so the package manager reports it as present to the
        // tracker.
        shadowOf(app.getPackageManager()).installPackage(statistics);

        EventTracker.initialize(app, "app-key");
        // Waiting on an empty task lets the tracker's background work queued so far run before the
        // test goes on. It is done again after the events so the batch write has finished before
        // the query.
        EventTracker.executor.submit(() -> { }).get();
        for (int i = 0; i < 10; i++) {
            EventTracker.getInstance().trackEvent("101310012", "file_00012", "default", "0",
                    Collections.<String, Object>singletonMap("count", i));
        }
        EventTracker.executor.submit(() -> { }).get();

        // the tenth event fills the cache, which goes to the provider in one batch
        Cursor rows = provider.query(Uri.parse("content://" + TrackDataProvider.AUTHORITY),
                new String[]{"event_id", "params", "app_key_p", "app_pkg"}, null, null, "_id");
        assertEquals(10, rows.getCount());
        // Rows are sorted by _id, so the last one is the tenth event; its count was 9, and its
        // params are stored as JSON.
        rows.moveToLast();
        assertEquals("101310012", rows.getString(0));
        assertEquals("{\"count\":9}", rows.getString(1));
        assertEquals("app-key", rows.getString(2));
        assertEquals(app.getPackageName(), rows.getString(3));
        rows.close();
    }
}
