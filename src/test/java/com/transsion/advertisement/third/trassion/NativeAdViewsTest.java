/*
 * Exercises the ad library's native, banner, folder, grid and rectangle views under Robolectric,
 * with every network answer coming from a StandInServer rooted in a temporary folder. setUp calls
 * startNativeStandIn, which clears the ad stack's statics, starts the server and registers answers
 * for the network configuration, one bid, its image and the silent-period check; only then are
 * CoreManager and AdManager initialized, ServerManager put in TEST mode and a host Activity built.
 * Each test attaches a view or calls load and show, then StandIn.await polls until children appear
 * and server.await looks up recorded requests by a text they contain. Some tests register their
 * own answers to replace the defaults, and tearDown stops the server.
 */
package com.transsion.advertisement.third.trassion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsion.advertisement.AdManager;
import com.transsion.advertisement.R;
import com.transsion.advertisement.StandIn;
import com.transsion.advertisement.viewv2.GridAdView;
import com.transsion.core.CoreManager;
import com.zero.common.widget.WrapTadView;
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

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/**
 * The native ad views as the file manager uses them (ad client and SSP SDK started by
 * AdManager.init), filled by the TAN source through mediation, all from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdViewsTest {
    /**
     * Base64 text decoded in startNativeStandIn into the bytes served for the bid's image URL.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * A fresh root per test, handed to StandIn.start and StandIn.answer; JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The statics are reset and the answers registered before the init calls below, so those
        // calls set up the ad stack afresh for this test.
        server = startNativeStandIn(folder.getRoot(), "Tan title", "Tan text");
        app = RuntimeEnvironment.getApplication();
        CoreManager.init(app);
        AdManager.getInstance().init(app, "fm_key", "gp", "1.0", "1", "1", "aid");
        ServerManager.setAppModle(ServerManager.TEST);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(server);
    }

    @Test
    public void multiMediaAdLoadsThenShowsNativeAd() throws Exception {
        final List<Integer> shown = new ArrayList<>();
        // A loaded result records the alliance id and a failed one its negative, so the final
        // check on 113 passes only after a successful load.
        NativeMultiMediaAD.load(activity, 113, new NativeMultiMediaAD.MultiMediaLoadListener() {
            @Override
            public void onAdResult(int allianceId, boolean isLoaded) {
                shown.add(isLoaded ? allianceId : -allianceId);
            }
        });
        // The view is built only once the SSP manager reports an ad ready for placement 113.
        StandIn.await(() -> com.transsion.sspadsdk.ads.AdManager.getInstance(app).canShowNativeAd(113));

        NativeMultiMediaAD view = new NativeMultiMediaAD(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itelID, "fm_music").build());
        activity.setContentView(view);
        view.show(113);

        StandIn.await(() -> view.getChildCount() > 0);
        TextView title = view.findViewById(com.transsion.sspadsdk.R.id.native_ad_title);
        assertEquals("Tan title", title.getText().toString());
        // A timeout of 0 looks only at requests already recorded; the silent-period check carried
        // the view's itelID value.
        assertTrue(server.await("isInSilentPeriod", 0).url.contains("place=fm_music"));
        StandIn.await(() -> shown.contains(113));
    }

    @Test
    public void bannerAndFolderViewsFillOnAttach() throws Exception {
        // Neither view is asked to load: attaching them to the window is what fills them, and the
        // folder gets a 600 px height so its pages can be laid out.
        NativeBannerAD banner = new NativeBannerAD(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.placementID, "114").addAttribute(R.attr.itelID, "fm_video").build());
        LauncherFoldView folder = new LauncherFoldView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.placementID, "115").addAttribute(R.attr.itelID, "fm_photo").build());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(banner, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        root.addView(folder, new LinearLayout.LayoutParams(MATCH_PARENT, 600));
        activity.setContentView(root);

        StandIn.await(() -> banner.getChildCount() > 0);
        TextView title = banner.findViewById(com.transsion.sspadsdk.R.id.native_ad_title);
        assertEquals("Tan title", title.getText().toString());
        RecyclerView pages = folder.findViewById(R.id.folder_ad_recycler_view);
        StandIn.await(() -> pages.getChildCount() > 0);
        TextView icon = pages.getChildAt(0).findViewById(com.transsion.sspadsdk.R.id.native_ad_title);
        assertEquals("Tan title", icon.getText().toString());
    }

    @Test
    public void pagerSettlesOnWholePages() {
        // Five pages that each fill a 400 by 300 content area, so page n starts at a scroll offset
        // of n × 400.
        RecyclerView pager = new RecyclerView(activity);
        pager.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(activity,
                android.support.v7.widget.LinearLayoutManager.HORIZONTAL, false));
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View page = new View(activity);
                page.setLayoutParams(new RecyclerView.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                return new RecyclerView.ViewHolder(page) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        activity.setContentView(pager, new ViewGroup.LayoutParams(400, 300));
        // The pager is laid out before the snap helper is attached.
        shadowOf(Looper.getMainLooper()).idle();
        com.transsion.advertisement.third.trassion.widget.PageSnapHelper snap =
                new com.transsion.advertisement.third.trassion.widget.PageSnapHelper();
        snap.attachToRecyclerView(pager);

        // Page 2 starts at 2 × 400 = 800 px.
        snap.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(800, pager.computeHorizontalScrollOffset());

        // A drag too slow to fling, lifted between two pages, snaps back.
        long start = android.os.SystemClock.uptimeMillis();
        // The finger moves 100 px left, a quarter page, in 200 ms steps and is lifted 1400 ms
        // after touching down, about 71 px per second.
        float[] xs = {300, 280, 250, 220, 200, 200, 200};
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start,
                android.view.MotionEvent.ACTION_DOWN, xs[0], 100, 0));
        for (int i = 1; i < xs.length; i++) {
            pager.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + i * 200,
                    android.view.MotionEvent.ACTION_MOVE, xs[i], 100, 0));
        }
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + xs.length * 200,
                android.view.MotionEvent.ACTION_UP, 200, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(800, pager.computeHorizontalScrollOffset());
    }

    @Test
    public void gridViewFillsItsFolderViewOnAttach() throws Exception {
        // The grid view fills its folder recycler on attach, with 115 given as
        // transsionPlacementID and its itelID sent with the silent-period check.
        GridAdView grid = new GridAdView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.placementID, "grid")
                .addAttribute(R.attr.transsionPlacementID, "115").addAttribute(R.attr.itelID, "fm_grid").build());
        activity.setContentView(grid, new ViewGroup.LayoutParams(MATCH_PARENT, 600));

        RecyclerView pages = grid.findViewById(R.id.folder_ad_recycler_view);
        StandIn.await(() -> pages.getChildCount() > 0);
        TextView icon = pages.getChildAt(0).findViewById(com.transsion.sspadsdk.R.id.native_ad_title);
        assertEquals("Tan title", icon.getText().toString());
        assertTrue(server.await("isInSilentPeriod", 0).url.contains("place=fm_grid"));
    }

    @Test
    public void silentPeriodHidesPlace() throws Exception {
        // This answer replaces the one from setUp, flipping success to true for the silent-period
        // check.
        StandIn.answer(folder.getRoot(), "ads-prod.example/advertisement-v2/control/isInSilentPeriod",
                "{\"code\":1200,\"success\":true}");
        NativeBannerAD banner = new NativeBannerAD(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.placementID, "116").addAttribute(R.attr.itelID, "fm_apk").build());
        activity.setContentView(banner);

        // Waits up to 5000 ms for the check that names this place.
        assertTrue(server.await("place=fm_apk", 5000) != null);
        // About two seconds of looper time and real time pass, giving any load a chance to happen.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(0, banner.getChildCount());
        // No bid was requested, so the place was hidden before asking for an ad.
        assertNull(server.await("/tad/v2", 0));
    }

    @Test
    public void mediumRectangleShowsBannerOfItsPool() throws Exception {
        // Both answers are replaced: the configuration names the pm_banner network and the bid
        // carries a 300 by 250 image instead of native assets.
        StandIn.answer(folder.getRoot(), "test.ads.example/svr/api/v1/network", "{\"code\":0,\"cid\":1,\"rid\":\"r2\","
                + "\"slotid\":\"ssp_banner_default\",\"adt\":1,\"adnum\":1,\"cwaittime\":3000,"
                + "\"network\":[{\"id\":1,\"pmid\":\"pm_banner\",\"priority\":1,\"cap\":1,\"ttl\":30}]}");
        StandIn.answer(folder.getRoot(), "dev.adserver.example/tad/v2", "{\"id\":\"r1\",\"bidid\":\"b1\",\"ext\":"
                + "{\"offline\":0},\"seatbid\":[{\"bid\":[{\"id\":\"8\",\"cid\":\"b1\",\"iurl\":"
                + "\"http://track.example:90/img/i.png\",\"w\":300,\"h\":250,\"ext\":{\"mat_type\":1,"
                + "\"landing_url\":\"http://track.example:90/landing\",\"webview\":1}}]}]}");
        MediumRectangleAD rectangle = new MediumRectangleAD(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.placementID, "117").addAttribute(R.attr.itelID, "fm_rect").build());
        activity.setContentView(rectangle);

        StandIn.await(() -> rectangle.getChildCount() > 0);
        assertTrue(rectangle.getChildAt(0) instanceof WrapTadView);
        assertEquals(1, ((WrapTadView) rectangle.getChildAt(0)).getChildCount());
    }

    /** One TAN native bid with icon, image, title and text. */
    /** Resets the ad stack's statics and starts the stand-in answering one TAN native ad. */
    public static StandInServer startNativeStandIn(File root, String title, String text) throws Exception {
        // Each string names a static field as class#field; clearing the ad stack's singletons,
        // configuration, database access and loader pools keeps objects built in one test from
        // being reused by the next in the same JVM.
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
        // The server must be started before answers are registered under the same root.
        StandInServer server = StandIn.start(root);
        StandIn.answer(root, "test.ads.example/svr/api/v1/network", "{\"code\":0,\"cid\":1,\"rid\":\"r1\","
                + "\"slotid\":\"ssp_native_default\",\"adt\":3,\"adnum\":1,\"cwaittime\":3000,"
                + "\"network\":[{\"id\":1,\"pmid\":\"pm_native\",\"priority\":1,\"cap\":1,\"ttl\":30}]}");
        StandIn.answer(root, "dev.adserver.example/tad/v2", bid(title, text));
        // The decoded bytes of PNG answer the image URL that both image assets of the bid use.
        StandIn.answer(root, "track.example/img/i.png", java.util.Base64.getDecoder().decode(PNG));
        // success false here lets places show; silentPeriodHidesPlace overrides it with true.
        StandIn.answer(root, "ads-prod.example/advertisement-v2/control/isInSilentPeriod",
                "{\"code\":1200,\"success\":false}");
        return server;
    }

    /**
     * Builds one native bid with two image assets, a title and a data value; title and text are
     * spliced into the JSON unescaped, so they must not contain double quotes or backslashes.
     */
    private static String bid(String title, String text) {
        String img = "http://track.example:90/img/i.png";
        return "{\"id\":\"r1\",\"bidid\":\"b1\",\"ext\":{\"offline\":0},\"seatbid\":[{\"bid\":[{\"id\":\"7\",\"cid\":\"c1\","
                + "\"ext\":{\"mat_type\":3,\"landing_url\":\"http://track.example:90/landing\",\"webview\":1},"
                + "\"native\":{\"ver\":\"1.1\",\"assets\":["
                + "{\"id\":1,\"img\":{\"url\":\"" + img + "\",\"w\":10,\"h\":10}},"
                + "{\"id\":2,\"img\":{\"url\":\"" + img + "\",\"w\":10,\"h\":10}},"
                + "{\"id\":4,\"title\":{\"text\":\"" + title + "\"}},"
                + "{\"id\":5,\"data\":{\"value\":\"" + text + "\",\"ext\":{\"type\":2}}}],"
                + "\"imptrackers\":[{\"url\":\"http://track.example:90/imp\"}],"
                + "\"link\":{\"url\":\"http://track.example:90/landing\",\"clicktrackers\":[]}}}]}]}";
    }
}
