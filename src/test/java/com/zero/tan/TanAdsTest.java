package com.zero.tan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.transsion.core.CoreManager;
import com.transsion.json.JsonUtil;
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
import com.zero.mediation.bean.ResponseBody;
import com.zero.common.utils.SensitiveUtil;
import com.zero.mediation.config.MediaSync;
import com.zero.mediation.config.ServerManager;
import com.zero.mediation.config.TAdManager;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * The TAN source through mediation (TAdManager, TNativeAd, ...) against the stand-in server, whose
 * answers each test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class TanAdsTest {

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    @Rule
    public TemporaryFolder answers = new TemporaryFolder();

    private StandInServer server;
    private Application app;

    /** What the alliance listener of the mediation request body heard. */
    private final List<String> events = new ArrayList<>();
    private TAdErrorCode error;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = startServer();
        StandInServer.trustStandIn();
        answer("track.example/img/i.png", Base64.getDecoder().decode(PNG));
        answer("config-test.ads.example/common/conf/v1/ssp/ad", "{\"ad_flag\":1,\"msg\":{\"other\":\"forbiddenword\"}}");
        CoreManager.init(app);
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
        ad.registerViewForInteraction(frame, Collections.<View>singletonList(button), info);
        StandInServer.Request imp = server.await("/imp?ts=", 5000);
        assertTrue(imp.url, imp.url.matches(".*/imp\\?ts=\\d+.*"));
        button.performClick();
        StandInServer.Request clk = server.await("/clk?ts=", 5000);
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
        assertEquals(3, infos.size());
        assertEquals("Two", infos.get(1).getTitle());
    }

    @Test
    public void bannerShownReportsItsImpression() throws Exception {
        slot("tan_banner", 1, 1, "pm_banner");
        answer("dev.adserver.example/tad/v2?sid=pm_banner", response(imageBid("b1", "bimp")));
        TBannerAd ad = new TBannerAd(app, "tan_banner", 0);
        ad.setRequestBody(requestBody());
        ad.loadAd();
        waitFor(() -> events.contains("load"));
        WrapTadView container = new WrapTadView(app);
        ad.show(container);
        assertEquals(1, container.getChildCount());
        assertTrue(server.await("/bimp?ts=", 5000).url.matches(".*/bimp\\?ts=\\d+.*"));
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
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TAdActivity.class.getName(), intent.getComponent().getClassName());
        TAdActivity activity = Robolectric.buildActivity(TAdActivity.class, intent).setup().get();
        waitFor(() -> events.contains("show"));
        activity.findViewById(CommonResourceIds.ViewIds.interstitial_img).performClick();
        waitFor(() -> events.contains("click"));
        assertTrue(server.await("/clk?ts=", 5000).url.matches(".*/clk\\?ts=\\d+.*"));
    }

    @Test
    public void sensitiveKeywordOfTheMediaConfigDropsTheAd() throws Exception {
        MediaSync.sync();
        waitFor(() -> SensitiveUtil.isSensitive("forbiddenword"));
        slot("tan_sensitive", 3, 1, "pm_sensitive");
        answer("dev.adserver.example/tad/v2?sid=pm_sensitive", response(bid("c2", "A forbiddenword offer", "text")));
        TNativeAd ad = new TNativeAd(app, "tan_sensitive");
        ad.setRequestBody(requestBody());
        ad.preLoadAd();
        waitFor(() -> events.contains("error"));
        assertEquals(TAdErrorCode.SENSITIVE_ERROR.getErrorCode(), error.getErrorCode());
    }

    // ---- helpers

    /** The ports are the ones the code's settings name; other test classes may hold them a while. */
    private StandInServer startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return StandInServer.start(answers.getRoot(), 90, 443, 2443);
            } catch (java.net.BindException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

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

    private void answer(String path, byte[] bytes) throws Exception {
        File file = new File(answers.getRoot(), path.replace("?", "?"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /** Runs the main looper until the condition holds (background threads post back to it). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
