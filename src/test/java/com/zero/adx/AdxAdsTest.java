package com.zero.adx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsion.athena.cache2.CacheManager;
import com.transsion.core.CoreManager;
import com.transsion.core.util.SpUtils;
import com.zero.adx.report.AdEventReporter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.ad.TBannerAd;
import com.zero.mediation.ad.TInterstitialAd;
import com.zero.mediation.ad.TNativeAd;
import com.zero.ta.common.CommonResourceIds;
import com.zero.ta.common.activity.TAdActivity;
import com.zero.mediation.config.ServerManager;
import com.zero.mediation.config.TAdManager;
import com.zero.mediation.config2.ConfigDataServer;
import com.zero.mediation.db.DatabaseManager;
import com.zero.mediation.db.ResponseBodyDaoProxy;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * ADX ads through mediation (TAdManager, TNativeAd ...) as sspadsdk drives them, answered by the
 * stand-in server on the test host (http://test.ads.example:90).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AdxAdsTest {
    private static final String HOST = "http://test.ads.example:90";
    /**
     * Small image body served at both image paths, so the image loads of a native or image ad get
     * a real decodable response.
     */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR4nGNQnPb5PwgzwBgAWegKpQoU3SMAAAAASUVORK5CYII=");

    /**
     * TemporaryFolder gives each test a new folder and deletes it afterwards, so one test's
     * answers never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File answers;
    private StandInServer server;
    /**
     * Listener callbacks in arrival order: the strings "load", "show", "click" and "close", or the
     * TAdErrorCode object itself for an error. Tests compare whole lists, so order and repeats
     * matter.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        answers = tmp.newFolder("answers");
        // Started before TAdManager.init further down, so any request the init makes already finds
        // the server listening.
        server = StandInServer.start(answers, 90);
        // The SDK keeps its context (the first test's), preferences, database and config in
        // statics: empty them and drop the singletons, as the mediation tests do.
        CoreManager.init(RuntimeEnvironment.getApplication());
        Context context = CoreManager.getContext();
        // The preference file is cleared with commit, which writes synchronously, and SpUtils'
        // cached instance for the same name is dropped, so values from an earlier test cannot be
        // read back.
        context.getSharedPreferences("ZERO_AD_COMMON_NAME", Context.MODE_PRIVATE).edit().clear().commit();
        ((java.util.Map<?, ?>) field(SpUtils.class, "instances").get(null)).remove("ZERO_AD_COMMON_NAME");
        // Deleting the database removes slot configs stored by earlier tests, which a load would
        // otherwise reuse instead of asking the server.
        context.deleteDatabase("zero_mediation_database");
        // The static instance of each class is nulled so it is built again, against the database
        // just deleted.
        for (Class<?> clz : new Class<?>[]{DatabaseManager.class, ResponseBodyDaoProxy.class, ConfigDataServer.class}) {
            field(clz, "instance").set(null, null);
        }
        // appConfig is nulled so the init below builds a new config rather than keeping the
        // previous test's.
        field(TAdManager.class, "appConfig").set(null, null);
        TAdManager.init(new TAdManager.AdConfigBuilder().setAppId(1026).setAppToken("ssp-token")
                .setAdxAppId(1029).setAdxToken("adx-token").build());
        ServerManager.setAppModle(ServerManager.TEST);
    }

    @After
    public void tearDown() {
        // Stopping frees port 90 for the next test's setUp.
        server.stop();
    }

    /**
     * CacheManager keeps its directory path in a static. Nulling it after the class stops later
     * test classes, which swap CoreManager's context, from inheriting it.
     */
    @AfterClass
    public static void forgetAthenaCacheDir() throws Exception {
        field(CacheManager.class, "dirPath").set(null, null);
    }

    /**
     * getDeclaredField finds only fields declared on clz itself, private ones included, not
     * inherited ones. It throws NoSuchFieldException when the name is absent, which fails the
     * test.
     */
    private static java.lang.reflect.Field field(Class<?> clz, String name) throws Exception {
        java.lang.reflect.Field f = clz.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Text answers are stored as UTF-8 bytes.
     */
    private void answer(String path, String body) throws Exception {
        answer(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Parent folders are created as needed. An existing file is overwritten, which
     * pmidMismatchAndEmptyFillFail relies on when it calls answerAds a second time.
     */
    private void answer(String path, byte[] body) throws Exception {
        File file = new File(answers, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    /** The mediation answer naming ADX (source 4) with the given pmid, and an ADX answer. */
    private void answerAds(int adt, String pmid, String ads) throws Exception {
        // The network answer names one source, id 4, with the given pmid. The reqad answer embeds
        // the ads array unchanged, so a test can make the served ad's pmid differ from the
        // requested one. The tests pass adt 1 for banner, 2 for interstitial and 3 for native.
        answer("svr/api/v1/network", "{\"code\":0,\"cid\":7,\"adt\":" + adt + ",\"network\":[{\"id\":4,\"pmid\":\""
                + pmid + "\",\"priority\":1,\"cap\":1,\"ttl\":3600}]}");
        answer("svr/api/v1/reqad", "{\"code\":0,\"rid\":\"rid-1\",\"ads\":" + ads + "}");
        answer("img/main.png", PNG);
        answer("img/icon.png", PNG);
        // Trackers only need a successful reply; the tests check that the requests happened, not
        // what they returned.
        answer("track/imp", "ok");
        answer("track/clk", "ok");
    }

    /**
     * One native ad with impression and click trackers, a landing page, title, text, and a main
     * image and icon both sized 2 by 2. The pmid is a parameter so it can disagree with the
     * network answer.
     */
    private static String nativeAd(String pmid) {
        return "[{\"id\":1,\"pmid\":\"" + pmid + "\",\"adt\":3,\"imptk\":[\"" + HOST + "/track/imp\"],"
                + "\"clktk\":[\"" + HOST + "/track/clk\"],\"ldp\":\"http://landing.example/page\","
                + "\"native\":{\"title\":\"Adx Title\",\"desc\":\"Adx text\","
                + "\"image\":{\"img\":\"" + HOST + "/img/main.png\",\"w\":2,\"h\":2},"
                + "\"icon\":{\"img\":\"" + HOST + "/img/icon.png\",\"w\":2,\"h\":2}}}]";
    }

    /**
     * Both onAllianceLoad overloads record the same "load", so the tests do not tell the list and
     * no-list forms apart.
     */
    private TAdRequestBody body() {
        return new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(new TAdAllianceListener() {
            @Override
            public void onAllianceError(TAdErrorCode code) {
                events.add(code);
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
        }).showInterstitialAdByApk(true).build();
    }

    /** Whether the stand-in got a request whose url contains the part, idling the main looper meanwhile. */
    private boolean requested(String part) throws Exception {
        // Every request seen so far is scanned on each pass. The result is true as soon as one url
        // contains the part, or false once waitFor's 10 seconds run out.
        return waitFor(() -> {
            for (StandInServer.Request request : server.requests()) {
                if (request.url.contains(part)) return true;
            }
            return false;
        });
    }

    /**
     * Polls every 20 ms for at most 10 seconds of wall-clock time. The main looper is idled before
     * each check so callbacks posted from background threads run first. On timeout it returns
     * false instead of throwing, and callers assert on the result.
     */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The request body must be set before preLoadAd or the listener would hear nothing. Any first
     * event counts, an error object included, so the error tests load through here too.
     */
    private <T extends com.zero.mediation.ad.BaseAd2> T load(T ad) throws Exception {
        ad.setRequestBody(body());
        ad.preLoadAd();
        assertTrue("no answer: " + events, waitFor(() -> !events.isEmpty()));
        return ad;
    }

    private TNativeAd loadNative(String slot) throws Exception {
        return load(new TNativeAd(RuntimeEnvironment.getApplication(), slot));
    }

    /**
     * One image ad sized 320 by 50, with an impression tracker and a landing page but no click
     * tracker. adt is passed so the same shape serves banner (1) and interstitial (2).
     */
    private static String imageAd(String pmid, int adt) {
        return "[{\"id\":1,\"pmid\":\"" + pmid + "\",\"adt\":" + adt + ",\"imptk\":[\"" + HOST + "/track/imp\"],"
                + "\"ldp\":\"http://landing.example/page\",\"image\":\"" + HOST + "/img/main.png\",\"w\":320,\"h\":50}]";
    }

    /**
     * Registering the views alone is expected to send the impression. Clicking the registered
     * title should open the landing url, hit the click tracker and report "click".
     */
    @Test
    public void nativeAdLoadsAndReportsImpressionAndClick() throws Exception {
        answerAds(3, "adx-native", nativeAd("adx-native"));
        TNativeAd ad = loadNative("slot-native");
        assertEquals(Arrays.asList("load"), events);
        TAdNativeInfo info = ad.getTAdNativeInfo();
        assertNotNull(info);
        assertEquals("Adx Title", info.getTitle());
        assertEquals(HOST + "/img/main.png", info.getImageList().get(0).getUrl());

        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        TextView title = new TextView(RuntimeEnvironment.getApplication());
        container.addView(title);
        ad.registerViewForInteraction(container, Arrays.asList(title), info);
        assertTrue(requested("/track/imp"));

        title.performClick();
        // Robolectric records started activities instead of launching them. getNextStartedActivity
        // returns null if none was started, and the next line would then throw.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://landing.example/page", opened.getDataString());
        assertTrue(requested("/track/clk"));
        assertTrue(events.contains("click"));
    }

    /**
     * A served pmid that differs from the requested one should fail with 9011, and an empty ads
     * array with 9003. events is cleared between the halves so get(0) is the second load's first
     * event.
     */
    @Test
    public void pmidMismatchAndEmptyFillFail() throws Exception {
        answerAds(3, "adx-asked", nativeAd("adx-other"));
        loadNative("slot-mismatch");
        // The cast assumes the first event is an error; a "load" string there would throw
        // ClassCastException instead of failing the assertion.
        assertEquals(9011, ((TAdErrorCode) events.get(0)).getErrorCode());

        events.clear();
        answerAds(3, "adx-empty", "[]");
        loadNative("slot-empty");
        assertEquals(9003, ((TAdErrorCode) events.get(0)).getErrorCode());
    }

    /**
     * Showing into a WrapTadView should add a visible ViewGroup whose first child is an ImageView,
     * and send the impression.
     */
    @Test
    public void bannerIsShownInItsContainer() throws Exception {
        answerAds(1, "adx-banner", imageAd("adx-banner", 1));
        TBannerAd ad = load(new TBannerAd(RuntimeEnvironment.getApplication(), "slot-banner", 1));
        assertEquals(Arrays.asList("load"), events);
        WrapTadView container = new WrapTadView(RuntimeEnvironment.getApplication());
        ad.show(container);
        ViewGroup banner = (ViewGroup) container.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof android.widget.ImageView);
        assertTrue(requested("/track/imp"));
    }

    /**
     * show() only records an intent for TAdActivity. The test builds the activity from that
     * intent, and setup() runs create, start and resume. After that the impression and "show" are
     * expected, and clicking the close image should report "close" and finish the activity.
     */
    @Test
    public void interstitialIsShownAndClosed() throws Exception {
        answerAds(2, "adx-inter", imageAd("adx-inter", 2));
        TInterstitialAd ad = load(new TInterstitialAd(RuntimeEnvironment.getApplication(), "slot-inter"));
        assertEquals(Arrays.asList("load"), events);
        ad.show();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TAdActivity.class.getName(), started.getComponent().getClassName());

        TAdActivity activity = Robolectric.buildActivity(TAdActivity.class, started).setup().get();
        assertTrue(requested("/track/imp"));
        assertTrue(waitFor(() -> events.contains("show")));
        activity.findViewById(CommonResourceIds.ViewIds.close_image).performClick();
        assertTrue(waitFor(() -> events.contains("close")));
        assertTrue(activity.isFinishing());
    }

    /**
     * Carries no assertion: it passes as long as reportEvent with the name "preload" returns
     * without throwing.
     */
    @Test
    public void unknownEventNameIsReportedUnderTheAdxTracker() {
        // used to end in the tracker's appId check with id 0
        AdEventReporter.reportEvent("preload", AdEventReporter.buildCommonParams("adx-native", "rid-1", 3));
    }
}
