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
        StandIn.reset("com.transsion.core.CoreManager#context", "com.transsion.core.util.SpUtils#mContext",
                "com.transsion.core.util.SpUtils#instances",
                "com.zero.mediation.config.TAdManager#appConfig", "com.zero.mediation.db.DatabaseManager#instance",
                "com.zero.mediation.db.ResponseBodyDaoProxy#instance",
                "com.zero.mediation.config2.ConfigDataServer#instance",
                "com.transsion.sspadsdk.util.AdConfigUtil#config", "com.transsion.sspadsdk.ads.AdManager#instance",
                "com.transsion.sspadsdk.ads.AdManager#adPoolIdMap",
                "com.transsion.sspadsdk.ads.AdManager#nativeAdLoaderPools",
                "com.transsion.sspadsdk.ads.AdManager#bannerAdLoaderPools",
                "com.transsion.sspadsdk.nativead.NativeAdManager#instance",
                "com.transsion.sspadsdk.rectangle.RectangleAdManager#instance",
                "com.transsion.advertisement.TokenStore#instance");
        File root = folder.getRoot();
        server = StandIn.start(root);
        StandIn.answer(root, "test.ads.example/svr/api/v1/network", "{\"code\":0,\"cid\":1,\"rid\":\"r1\","
                + "\"slotid\":\"ssp_native_default\",\"adt\":3,\"adnum\":1,\"cwaittime\":3000,"
                + "\"network\":[{\"id\":1,\"pmid\":\"pm_native\",\"priority\":1,\"cap\":1,\"ttl\":30}]}");
        String img = "http://track.example:90/img/i.png";
        StandIn.answer(root, "dev.adserver.example/tad/v2", "{\"id\":\"r1\",\"bidid\":\"b1\",\"ext\":{\"offline\":0},"
                + "\"seatbid\":[{\"bid\":[{\"id\":\"7\",\"cid\":\"c1\",\"ext\":{\"mat_type\":3,"
                + "\"landing_url\":\"http://track.example:90/landing\",\"webview\":1},\"native\":{\"ver\":\"1.1\",\"assets\":["
                + "{\"id\":1,\"img\":{\"url\":\"" + img + "\",\"w\":10,\"h\":10}},"
                + "{\"id\":2,\"img\":{\"url\":\"" + img + "\",\"w\":10,\"h\":10}},"
                + "{\"id\":4,\"title\":{\"text\":\"Song of the day\"}},"
                + "{\"id\":5,\"data\":{\"value\":\"Listen now\",\"ext\":{\"type\":2}}}],"
                + "\"imptrackers\":[{\"url\":\"http://track.example:90/imp\"}],"
                + "\"link\":{\"url\":\"http://track.example:90/landing\",\"clicktrackers\":[]}}}]}]}");
        StandIn.answer(root, "track.example/img/i.png", java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        StandIn.answer(root, "ads-prod.example/advertisement-v2/control/isInSilentPeriod",
                "{\"code\":1200,\"success\":false}");
        ServerManager.setAppModle(ServerManager.TEST);
        File phone = ShadowStorageVolumes.mountPhone();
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
        StandIn.await(() -> com.transsion.sspadsdk.ads.AdManager.getInstance(activity).canShowNativeAd(113));
        activity.onBackPressed();
        MainScreensTest.idle();
        grid.performItemClick(null, 0, 0);
        View card = activity.getFragment(1).getView().findViewById(R.id.card_view_music);
        StandIn.await(() -> card.getVisibility() == View.VISIBLE && ((android.view.ViewGroup) card).getChildCount() > 0);
        TextView title = card.findViewById(com.transsion.sspadsdk.R.id.native_ad_title);
        assertEquals("Song of the day", title.getText().toString());
    }
}
