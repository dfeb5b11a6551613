/*
 * Starts the native-ad server from NativeAdViewsTest with a known title and button text, points
 * ServerManager at its test mode and mounts a half-free phone volume. It then opens MainActivity
 * and the Music page twice, until the card shows that title. The first-enter flag is cleared so no
 * privacy notice is started. After each test the server is stopped and the EventTracker singleton
 * is reset, since MainActivity starts it.
 */
package com.almetor.filemanager;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.almetor.filemanager.activity.MainActivity;
import com.almetor.filemanager.util.FirstEnterPrefs;
import com.transsion.advertisement.StandIn;
import com.zero.mediation.config.ServerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import server.StandInServer;

/** The ad card on a category page, filled by the ad stack MainActivity starts, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStorageVolumes.class)
public class AdCardTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = com.transsion.advertisement.third.trassion.NativeAdViewsTest.startNativeStandIn(
                folder.getRoot(), "Song of the day", "Listen now");
        ServerManager.setAppModle(ServerManager.TEST);
        File phone = ShadowStorageVolumes.mountPhone();
        // 1 << 20 blocks in all, with 1 << 19 free and available, so the volume reports half its
        // space free.
        ShadowStatFs.registerStats(phone, 1 << 20, 1 << 19, 1 << 19);
        FirstEnterPrefs.setFirstEnter(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(server);
        FileOperationsTest.resetTracker();
    }

    @Test
    public void musicPageShowsItsAdCardOnceLoaded() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainScreensTest.idle();
        GridView grid = activity.findViewById(R.id.category_grid_view);
        // The first visit asks for the card's ad; the next visit shows it.
        grid.performItemClick(null, 0, 0);
        // Polls until canShowNativeAd(113) holds; only then does leaving and reopening the page
        // have an ad to place.
        StandIn.await(() -> com.transsion.sspadsdk.ads.AdManager.getInstance(activity).canShowNativeAd(113));
        activity.onBackPressed();
        MainScreensTest.idle();
        grid.performItemClick(null, 0, 0);
        View card = activity.getFragment(1).getView().findViewById(R.id.card_view_music);
        // The card is filled after the page opens, so the check waits for it to be visible and to
        // hold the ad view.
        StandIn.await(() -> card.getVisibility() == View.VISIBLE && ((android.view.ViewGroup) card).getChildCount() > 0);
        TextView title = card.findViewById(com.transsion.sspadsdk.R.id.native_ad_title);
        assertEquals("Song of the day", title.getText().toString());
    }
}
