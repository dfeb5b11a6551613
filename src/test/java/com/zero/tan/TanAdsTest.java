/*
 * Drives the SDK's ad types (native, banner, interstitial, splash and entirety ads) end to end
 * under Robolectric, against a local HTTP server that answers from files in a temporary folder. A
 * test typically seeds a mediation slot in the database with slot(), writes the server's answer
 * for the placement with answer(), loads the ad, and pumps the main looper with waitFor() until a
 * listener records an event. The listeners built in requestBody() write into the shared events
 * list and error field. request() waits until the server has logged a hit whose URL is then
 * checked. setUp resets the SDKs' static state before every test so no test sees another's
 * objects.
 */
package com.zero.tan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.transsion.athena.config.EventParams;
import com.transsion.core.CoreManager;
import com.transsion.core.util.SpUtils;
import com.transsion.json.JsonUtil;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.interfacz.TAdMediationListener;
import com.zero.common.widget.WrapTadView;
import com.zero.common.bean.EntiretyAdsize;
import com.zero.mediation.ad.TBannerAd;
import com.zero.mediation.ad.TEntiretyAd;
import com.zero.mediation.ad.TInterstitialAd;
import com.zero.mediation.ad.TNativeAd;
import com.zero.ta.common.CommonResourceIds;
import com.zero.ta.common.activity.TAdActivity;
import com.zero.ta.common.activity.TAdExposureActivity;
import com.zero.ta.common.widget.CountTimeView;
import com.zero.tan.config.AdConfig;
import com.zero.tan.data.impl.AdDataInterface;
import com.zero.tan.data.impl.TanAthenaTracker;
import com.zero.tan.service.SplashAdLoadServer;
import com.zero.tanlibrary.excuter.TanSplash;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.config.ServerManager;
import com.zero.mediation.config.TAdManager;
import com.zero.mediation.config2.ConfigDataServer;
import com.zero.mediation.db.DatabaseManager;
import com.zero.mediation.db.ResponseBodyDaoProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/**
 * The TAN source through mediation (TAdManager, TNativeAd, ...) against the stand-in server, whose
 * answers each test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class TanAdsTest {

    /**
     * Base64 text decoded once in setUp and served as the image that every bid's image URL points
     * at, so image fetches in the ads get real bytes.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * Root of the server's file tree: answer() writes each reply at root/path. JUnit makes a fresh
     * folder per test, so answers never carry over between tests.
     */
    @Rule
    public TemporaryFolder answers = new TemporaryFolder();

    /**
     * Null if start failed in setUp, which is why tearDown checks it.
     */
    private StandInServer server;
    private Application app;

    /** What the alliance listener of the mediation request body heard. */
    private final List<String> events = new ArrayList<>();
    /**
     * Last code passed to either error callback; each error overwrites it, so assertions read the
     * most recent one.
     */
    private TAdErrorCode error;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The ports are the ones the code's settings name.
        server = StandInServer.start(answers.getRoot(), 90, 443, 2443);
        // Called after start and before any ad or config request is made.
        StandInServer.trustStandIn();
        // Every bid built by bid() and imageBid() points its image at this path.
        answer("track.example/img/i.png", Base64.getDecoder().decode(PNG));
        // The SDKs keep context, preferences, database and config in statics: start afresh (as the
        // mediation tests do).
        field(CoreManager.class, "context").set(null, app);
        // The SDKs keep the context in statics, so the Robolectric application of this test
        // replaces the one left by an earlier test.
        SpUtils.setContext(app);
        ((java.util.Map<?, ?>) field(SpUtils.class, "instances").get(null)).clear();
        // TAdManager keeps its state in appConfig and the other three in a field named instance;
        // each is nulled so no object built in an earlier test is reused.
        for (Class<?> c : new Class<?>[] {TAdManager.class, DatabaseManager.class, ResponseBodyDaoProxy.class,
                ConfigDataServer.class}) {
            field(c, c == TAdManager.class ? "appConfig" : "instance").set(null, null);
        }
        // Runs only after the reset above, so init sees the cleared statics.
        TAdManager.init(new TAdManager.AdConfigBuilder().setDebug(true).build());
        ServerManager.setAppModle(ServerManager.TEST);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void nativeAdLoadsAndReportsImpressionAndClick() throws Exception {
        slot("tan_native", 3, 1, "pm_native");
        // The answer's file name carries the sid query, so each placement gets its own reply and
        // tests don't read one another's bids.
        answer("dev.adserver.example/tad/v2?sid=pm_native", response(bid("c1", "Tan title", "Tan text")));
        TNativeAd ad = new TNativeAd(app, "tan_native");
        ad.setRequestBody(requestBody());
        ad.preLoadAd();
        waitFor(() -> events.contains("load"));
        TAdNativeInfo info = ad.getTAdNativeInfo();
        assertEquals("Tan title", info.getTitle());

        FrameLayout frame = new FrameLayout(app);
        Button button = new Button(app);
        frame.addView(button);
        // Registering the view is what triggers the impression tracker, so the imp request is
        // awaited right after it.
        ad.registerViewForInteraction(frame, Collections.<View>singletonList(button), info);
        StandInServer.Request imp = request("/imp?ts=");
        // The bid's tracker URL holds the __TS__ macro; matching digits after ts= shows it was
        // replaced before sending, for example imp?ts= followed by a millisecond count.
        assertTrue(imp.url, imp.url.matches(".*/imp\\?ts=\\d+.*"));
        button.performClick();
        StandInServer.Request clk = request("/clk?ts=");
        assertTrue(clk.url, clk.url.matches(".*/clk\\?ts=\\d+.*"));
        assertTrue(events.toString(), events.contains("show") && events.contains("click"));
    }

    @Test
    public void nativeGroupOfThree() throws Exception {
        slot("tan_group", 3, 3, "pm_group");
        answer("dev.adserver.example/tad/v2?sid=pm_group", response(bid("g1", "One", "a"), bid("g2", "Two", "b"), bid("g3", "Three", "c")));
        TNativeAd ad = new TNativeAd(app, "tan_group");
        ad.setRequestBody(requestBody());
        ad.preLoadAd();
        waitFor(() -> events.contains("load"));
        List<TAdNativeInfo> infos = ad.getTAdNativeInfos(3);
        Set<String> titles = new HashSet<>();
        for (TAdNativeInfo info : infos) {
            titles.add(info.getTitle());
        }
        // Titles are compared as a set because the order of the returned infos is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("One", "Two", "Three")), titles);

        // The second ad's click opens the landing page for the group's placement.
        FrameLayout frame = new FrameLayout(app);
        Button button = new Button(app);
        frame.addView(button);
        ad.registerViewForInteraction(frame, Collections.<View>singletonList(button), infos.get(1));
        button.performClick();
        waitFor(() -> events.contains("click"));
        // The click starts the landing activity; its extras must name the group's placement and
        // not a single bid.
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(TAdExposureActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("pm_group", landing.getStringExtra("placementId"));
    }

    @Test
    public void bannerShownReportsItsImpression() throws Exception {
        slot("tan_banner", 1, 1, "pm_banner");
        answer("dev.adserver.example/tad/v2?sid=pm_banner", response(imageBid("b1", "bimp")));
        // The third constructor argument is passed as given.
        TBannerAd ad = new TBannerAd(app, "tan_banner", 0);
        ad.setRequestBody(requestBody());
        ad.loadAd();
        waitFor(() -> events.contains("load"));
        WrapTadView container = new WrapTadView(app);
        ad.show(container);
        // Showing adds exactly one child view to the container.
        assertEquals(1, container.getChildCount());
        // The banner bid's impression path is bimp rather than imp, so a match proves this bid's
        // tracker fired.
        assertTrue(request("/bimp?ts=").url.matches(".*/bimp\\?ts=\\d+.*"));
        assertTrue(events.contains("show"));
    }

    @Test
    public void interstitialShownAndClickedThroughTAdActivity() throws Exception {
        slot("tan_inter", 2, 1, "pm_inter");
        answer("dev.adserver.example/tad/v2?sid=pm_inter", response(imageBid("i1", "iimp")));
        TInterstitialAd ad = new TInterstitialAd(app, "tan_inter");
        ad.setRequestBody(requestBody());
        ad.loadAd();
        waitFor(() -> events.contains("load"));
        ad.show();
        // The intent is captured right after show, before a second interstitial is loaded.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A second interstitial loaded after it keeps its own item.
        slot("tan_inter2", 2, 1, "pm_inter2");
        answer("dev.adserver.example/tad/v2?sid=pm_inter2", response(imageBid("i3", "iimp")));
        events.clear();
        // Loaded with a different cid (i3) so that, if it overwrote the first ad's item, the
        // landing below would carry i3 instead of i1.
        TInterstitialAd other = new TInterstitialAd(app, "tan_inter2");
        other.setRequestBody(requestBody());
        other.loadAd();
        waitFor(() -> events.contains("load"));
        assertEquals(TAdActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the first ad's intent only now, after the second load, and
        // setup drives its lifecycle to resumed.
        TAdActivity activity = Robolectric.buildActivity(TAdActivity.class, intent).setup().get();
        waitFor(() -> events.contains("show"));
        activity.findViewById(CommonResourceIds.ViewIds.interstitial_img).performClick();
        waitFor(() -> events.contains("click"));
        assertTrue(request("/clk?ts=").url.matches(".*/clk\\?ts=\\d+.*"));
        Intent landing = shadowOf(app).getNextStartedActivity();
        // The landing must still carry cid i1 of the first ad.
        assertEquals("i1", landing.getStringExtra("cId"));
    }

    @Test
    public void interstitialErrorFromTAdActivityKeepsItsCodeAndMessage() throws Exception {
        slot("tan_inter_err", 2, 1, "pm_inter_err");
        answer("dev.adserver.example/tad/v2?sid=pm_inter_err", response(imageBid("i2", "iimp")));
        TInterstitialAd ad = new TInterstitialAd(app, "tan_inter_err");
        ad.setRequestBody(requestBody());
        ad.loadAd();
        waitFor(() -> events.contains("load"));
        // The intent started by this load carries an InterstitialBean whose prefix names the
        // broadcasts the ad listens for.
        String prefix = ((com.zero.ta.common.bean.InterstitialBean) shadowOf(app).getNextStartedActivity()
                .getSerializableExtra("InterstitialBean")).getBroadCastPrefix();
        // Sends prefix plus _error, limited to the app's own package, with code 42 and a message;
        // the listener must receive both unchanged.
        app.sendBroadcast(new Intent(prefix + "_error").setPackage(app.getPackageName())
                .putExtra("error_code", 42).putExtra("error_msg", "render failed"));
        waitFor(() -> events.contains("error"));
        assertEquals(42, error.getErrorCode());
        assertEquals("render failed", error.getErrorMessage());
    }

    @Test
    public void splashPrefetchedByTheServiceThenShownFromCacheWithCountdown() throws Exception {
        answer("dev.adserver.example/tad/v2?sid=pm_splash", response(bid("s1", "Splash", "s")));
        // The first load for an uncached placement starts SplashAdLoadServer; no listener event is
        // awaited here.
        TanSplash first = new TanSplash(app, "1", "pm_splash", null);
        first.setRequestBody(requestBody());
        first.loadAd();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SplashAdLoadServer.class.getName(), start.getComponent().getClassName());
        // Robolectric records the service start without running it, so the test creates the
        // service and delivers the captured intent itself.
        Robolectric.buildService(SplashAdLoadServer.class, start).create().startCommand(0, 1);
        // Polls the splash cache until the service has stored an item for pm_splash.
        waitFor(() -> AdDataInterface.getInstance().getSplash().getSplashItem("pm_splash") != null);

        // A second splash for the same placement loads from the cache the service filled.
        TanSplash second = new TanSplash(app, "1", "pm_splash", null);
        second.setRequestBody(requestBody());
        second.loadAd();
        waitFor(() -> events.contains("load"));
        WrapTadView container = new WrapTadView(app);
        second.show(container);
        // The show event is awaited only after the container is attached to an activity's window.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(container);
        waitFor(() -> events.contains("show"));
        assertTrue(request("/imp?ts=").url.matches(".*/imp\\?ts=\\d+.*"));
        CountTimeView countdown = find(container, CountTimeView.class);
        // The countdown starts at 3, the bid's wait_time, and one second of main looper time takes
        // it to 2.
        assertEquals("Skip 3", countdown.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Skip 2", countdown.getText().toString());
    }

    @Test
    public void entireAdShownFromTheOfflineCache() throws Exception {
        slot("tan_entire", 5, 1, "pm_entire");
        answer("dev.adserver.example/tad/v2?sid=pm_entire", response(imageBid("e1", "eimp")));
        TEntiretyAd first = new TEntiretyAd(app, "tan_entire", new EntiretyAdsize());
        first.setRequestBody(requestBody());
        // The first load only fetches the image; no listener event fires, as the empty list
        // confirms.
        first.loadAd();
        request("/img/i.png");
        assertTrue(events.isEmpty());

        TEntiretyAd second = new TEntiretyAd(app, "tan_entire", new EntiretyAdsize());
        second.setRequestBody(requestBody());
        // The second load of the same slot is the one that reports load.
        second.loadAd();
        waitFor(() -> events.contains("load"));
        WrapTadView container = new WrapTadView(app);
        second.show(container);
        assertTrue(request("/eimp?ts=").url.matches(".*/eimp\\?ts=\\d+.*"));
        assertNotNull(find(container, CountTimeView.class));
        // A click opens the landing page under the ad's placement.
        find(container, android.widget.ImageView.class).performClick();
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(TAdExposureActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("pm_entire", landing.getStringExtra("placementId"));
    }

    @Test
    public void noFillAndNoNetworkReachTheListenerAsErrors() throws Exception {
        slot("tan_nofill", 3, 1, "pm_nofill");
        // A response with nbr and no seatbid: the nbr value 9003 must reach the listener as the
        // error code.
        answer("dev.adserver.example/tad/v2?sid=pm_nofill", "{\"id\":\"r2\",\"nbr\":9003,\"customdata\":\"no fill\"}");
        TNativeAd ad = new TNativeAd(app, "tan_nofill");
        ad.setRequestBody(requestBody());
        ad.preLoadAd();
        waitFor(() -> events.contains("error"));
        assertEquals(9003, error.getErrorCode());

        events.clear();
        // With no active network, the next load must fail with NETWORK_ERROR, reusing the same
        // slot.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TInterstitialAd inter = new TInterstitialAd(app, "tan_nofill");
        inter.setRequestBody(requestBody());
        inter.loadAd();
        waitFor(() -> events.contains("error"));
        assertEquals(TAdErrorCode.NETWORK_ERROR.getErrorCode(), error.getErrorCode());
    }

    /**
     * Has no assertions: it passes as long as tracking an event name outside the known set does
     * not throw.
     */
    @Test
    public void unknownEventNameIsTrackedUnderTheTanId() {
        // used to end in the tracker's appId check with id 0
        TanAthenaTracker.getInstance().track("preload", new EventParams().putString("pid", "pm"));
    }

    @Test
    public void sensitiveKeywordOfTheMediaConfigDropsTheAd() throws Exception {
        answer("test3.adhost.example/index.php", "{\"suc\":1,\"ad_flag\":1,\"data\":{\"msg\":[{\"other\":\"forbiddenword\"}]}}");
        // The request runs off the main thread, so the test waits for the keyword list to take
        // effect.
        AdConfig.requestMediaConfig();
        waitFor(() -> AdConfig.isSensitive("forbiddenword"));
        // The config request must carry control_params, and a timestamp above 0 must be saved in
        // preferences afterwards.
        assertTrue(request("r=media-config").url.contains("control_params="));
        assertTrue(SpUtils.getInstance("ta_sdk_tan").getLong("config_last_time", 0) > 0);
        slot("tan_sensitive", 3, 1, "pm_sensitive");
        // The bid's title contains the configured keyword, so the load must end in SENSITIVE_ERROR
        // instead of load.
        answer("dev.adserver.example/tad/v2?sid=pm_sensitive", response(bid("c2", "A forbiddenword offer", "text")));
        TNativeAd ad = new TNativeAd(app, "tan_sensitive");
        ad.setRequestBody(requestBody());
        ad.preLoadAd();
        waitFor(() -> events.contains("error"));
        assertEquals(TAdErrorCode.SENSITIVE_ERROR.getErrorCode(), error.getErrorCode());
    }

    // ---- helpers

    private static Field field(Class<?> clz, String name) throws Exception {
        Field f = clz.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Both listeners write into the same events list and error field, so a test need not know
     * which layer reported. Mediation load and start-load are ignored, so "load" comes only from
     * the alliance callbacks.
     */
    private TAdRequestBody requestBody() {
        return new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(new TAdAllianceListener() {
            @Override
            public void onAllianceError(TAdErrorCode code) {
                error = code;
                events.add("error");
            }

            @Override
            public void onAllianceLoad() {
                events.add("load");
            }

            @Override
            public void onAllianceLoad(List<TAdNativeInfo> infos) {
                events.add("load");
            }

            @Override
            public void onShow() {
                events.add("show");
            }

            @Override
            public void onClicked() {
                events.add("click");
            }

            @Override
            public void onClosed() {
                events.add("close");
            }
        }).setMediationListener(new TAdMediationListener() {
            @Override
            public void onMediationError(TAdErrorCode code) {
                error = code;
                events.add("error");
            }

            @Override
            public void onMediationLoad(int type) {
            }

            @Override
            public void onMediationStartLoad() {
            }

            @Override
            public void onTimeOut() {
                events.add("timeout");
            }
        }).build();
    }

    /** A mediation slot served by the TAN source (network id 1) with the given placement. */
    private static void slot(String slotId, int adt, int cap, String pmid) {
        ResponseBody body = JsonUtil.fromJson("{\"code\":0,\"cid\":1,\"slotid\":\"" + slotId + "\",\"adt\":" + adt
                + ",\"adnum\":1,\"cwaittime\":3000,\"network\":[{\"id\":1,\"pmid\":\"" + pmid
                + "\",\"priority\":1,\"cap\":" + cap + ",\"ttl\":30}]}", ResponseBody.class);
        body.setRid(slotId);
        body.setLastLoadTime(System.currentTimeMillis());
        ResponseBodyDaoProxy.getInstance().insertAll(body);
    }

    /** A response holding the given bids. */
    private static String response(String... bids) {
        return "{\"id\":\"r1\",\"bidid\":\"b1\",\"ext\":{\"offline\":0},\"seatbid\":[{\"bid\":["
                + String.join(",", bids) + "]}]}";
    }

    /** One image bid (material type 1); its ext trackers carry the ts macro. */
    private static String imageBid(String cid, String impPath) {
        return "{\"id\":\"8\",\"cid\":\"" + cid + "\",\"iurl\":\"http://track.example:90/img/i.png\",\"w\":320,\"h\":50,"
                + "\"ext\":{\"mat_type\":1,\"landing_url\":\"http://track.example:90/landing\",\"webview\":1,"
                + "\"imptrackers\":[{\"url\":\"http://track.example:90/" + impPath + "?ts=__TS__\",\"tags\":[{\"key\":\"ts\",\"value\":\"__TS__\"}]}],"
                + "\"clicktrackers\":[{\"url\":\"http://track.example:90/clk?ts=__TS__\",\"tags\":[{\"key\":\"ts\",\"value\":\"__TS__\"}]}]}}";
    }

    /** One native bid with icon, image, title and text; its trackers carry the ts macro. */
    private static String bid(String cid, String title, String text) {
        String img = "http://track.example:90/img/i.png";
        return "{\"id\":\"7\",\"cid\":\"" + cid + "\",\"iurl\":\"" + img + "\",\"w\":10,\"h\":10,"
                + "\"ext\":{\"mat_type\":3,\"wait_time\":3,\"landing_url\":\"http://track.example:90/landing\",\"webview\":1},"
                + "\"native\":{\"ver\":\"1.1\",\"assets\":["
                + "{\"id\":1,\"img\":{\"url\":\"" + img + "\",\"w\":10,\"h\":10}},"
                + "{\"id\":2,\"img\":{\"url\":\"" + img + "\",\"w\":10,\"h\":10}},"
                + "{\"id\":4,\"title\":{\"text\":\"" + title + "\"}},"
                + "{\"id\":5,\"data\":{\"value\":\"" + text + "\",\"ext\":{\"type\":2}}}],"
                + "\"imptrackers\":[{\"url\":\"http://track.example:90/imp?ts=__TS__\",\"tags\":[{\"key\":\"ts\",\"value\":\"__TS__\"}]}],"
                + "\"link\":{\"url\":\"http://track.example:90/landing\",\"clicktrackers\":[{\"url\":\"http://track.example:90/clk?ts=__TS__\","
                + "\"tags\":[{\"key\":\"ts\",\"value\":\"__TS__\"}]}]}}}";
    }

    private void answer(String path, String text) throws Exception {
        answer(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * mkdirs creates the host and path folders first; an existing answer at the same path is
     * overwritten, which tests may do between loads.
     */
    private void answer(String path, byte[] bytes) throws Exception {
        File file = new File(answers.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /** The first request the stand-in got whose url holds the part, waiting for it. */
    private StandInServer.Request request(String urlPart) throws Exception {
        // A one-element array holds the match, since the lambda can't assign a local variable.
        final StandInServer.Request[] found = new StandInServer.Request[1];
        waitFor(() -> {
            // Scans the server's logged requests in order, so the first match wins; waitFor throws
            // if none appears within its timeout.
            for (StandInServer.Request r : server.requests()) {
                if (r.url.contains(urlPart)) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Pre-order depth-first search: the view itself is returned if it has the type, then children
     * in index order; null if nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (background threads post back to it). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline; each pass idles the main looper first, so callbacks posted from
        // background threads run before the condition is checked.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            // Short pause to let background threads make progress between passes.
            Thread.sleep(20);
        }
        // Reached only if the condition never held before the deadline, which fails the calling
        // test.
        throw new AssertionError("timed out");
    }
}
