package com.zero.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.transsion.athena.cache2.CacheManager;
import com.transsion.core.CoreManager;
import com.transsion.core.util.SpUtils;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdMediationListener;
import com.zero.common.utils.SensitiveUtil;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.ad.TNativeAd;
import com.zero.mediation.bean.ResponseBody;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import server.StandInServer;

/**
 * The mediation SDK as sspadsdk drives it (TAdManager.init, TNativeAd), against the stand-in
 * server in test mode: media config https://config-test.ads.example, slot config
 * http://test.ads.example:90/svr/api/v1/network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TAdManagerTest {
    /**
     * Answer paths under the folder root: the host name as the first directory, then the request
     * path.
     */
    private static final String MEDIA_CONFIG = "config-test.ads.example/common/conf/v1/ssp/ad";
    private static final String SLOT_CONFIG = "test.ads.example/svr/api/v1/network";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    /**
     * Captured in setUp before trustStandIn replaces the defaults, and put back in tearDown so
     * later classes get the JVM's normal TLS settings.
     */
    private SSLContext defaultTls;
    private SSLSocketFactory defaultFactory;
    /**
     * Entries such as "load 1", "error N" and "timeout", built by the listener below.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Start-of-load callbacks are ignored. By the assertions in
     * slotConfigIsFetchedStoredAndReused, the load type is 1 after the slot config was fetched and
     * 0 when a stored config was reused.
     */
    private final TAdMediationListener listener = new TAdMediationListener() {
        @Override
        public void onMediationError(TAdErrorCode code) {
            events.add("error " + code.getErrorCode());
        }

        @Override
        public void onMediationLoad(int type) {
            events.add("load " + type);
        }

        @Override
        public void onMediationStartLoad() {
        }

        @Override
        public void onTimeOut() {
            events.add("timeout");
        }
    };

    @Before
    public void setUp() throws Exception {
        // The SDK keeps its context (the first test's, as for every SDK of the JVM), preferences and
        // database in statics: empty them and drop the SDK's singletons so each test starts afresh.
        CoreManager.init(RuntimeEnvironment.getApplication());
        context().getSharedPreferences("ZERO_AD_COMMON_NAME", Context.MODE_PRIVATE).edit().clear().commit();
        ((java.util.Map<?, ?>) field(SpUtils.class, "instances").get(null)).remove("ZERO_AD_COMMON_NAME");
        context().deleteDatabase("zero_mediation_database");
        reset(TAdManager.class, "appConfig");
        reset(DatabaseManager.class, "instance");
        reset(ResponseBodyDaoProxy.class, "instance");
        reset(ConfigDataServer.class, "instance");
        defaultTls = SSLContext.getDefault();
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Port 443 serves the HTTPS media config and port 90 the HTTP slot config.
        server = StandInServer.start(folder.getRoot(), 90, 443);
        StandInServer.trustStandIn();
        ServerManager.setAppModle(ServerManager.TEST);
    }

    @After
    public void tearDown() {
        server.stop();
        SSLContext.setDefault(defaultTls);
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
    }

    /**
     * Athena keeps its cache directory from the context of its first event; later test classes
     * that swap CoreManager's context expect it unset.
     */
    @AfterClass
    public static void forgetAthenaCacheDir() throws Exception {
        reset(CacheManager.class, "dirPath");
    }

    /**
     * The media config turns ads on and sets offdur 24, per-source switches and the sensitive
     * words "casino,bet". Loading a native ad is expected to fetch and store all of it. The last
     * assertion shows sensitive matching ignores case: "Casino" matches "casino".
     */
    @Test
    public void initAndLoadSyncMediaConfig() throws Exception {
        answer(MEDIA_CONFIG, "{\"ad_flag\":1,\"offdur\":24,\"ad_config\":{\"fan\":0,\"admob\":1,"
                + "\"tan\":1,\"adx\":1},\"msg\":{\"other\":\"casino,bet\"}}");
        init();
        new TNativeAd(context(), "slot_sync").loadAd();

        // The config is stored asynchronously. The test waits for the keywords and asserts the
        // other values only after they appear.
        await(() -> !SpUtil.getInstance().getString("sensitive_keywords", "").isEmpty());
        assertEquals(0, SpUtil.getInstance().getInt("fan", -1));
        assertEquals(24, SpUtil.getInstance().getInt("config_offdur_time", -1));
        assertTrue(SensitiveUtil.isSensitive("Best Casino in town"));
    }

    /**
     * The first load fetches the slot config ("load 1") and stores a non-expired row whose first
     * network has id 1. The second load reuses that row ("load 0"). The fetch's request body must
     * carry the slot id and the app token.
     */
    @Test
    public void slotConfigIsFetchedStoredAndReused() throws Exception {
        answer(SLOT_CONFIG, slotConfig("slot_a"));
        init();
        TNativeAd ad = nativeAd("slot_a", 0);
        ad.loadAd();

        await(() -> events.contains("load 1"));
        ResponseBody stored = ResponseBodyDaoProxy.getInstance().getAdMsgById("slot_a");
        assertNotNull(stored);
        assertEquals(1, stored.getNetwork().get(0).getId());
        assertFalse(stored.isExpires());

        ad.loadAd();
        await(() -> events.contains("load 0"));
        // Exactly one slot-config request across two loads proves the second load read the stored
        // row.
        assertEquals(1, count("/svr/api/v1/network"));
        // Index 0 is the first request on that path, the one the first load made.
        String body = server.await("/svr/api/v1/network", 0).body;
        assertTrue(body.contains("\"slotid\":\"slot_a\"") && body.contains("\"token\":\"token\""));
    }

    /**
     * No answer is written at all. init alone is expected to seed a row for "ssp_native_default"
     * whose rid ends with that id and which already reads as expired.
     */
    @Test
    public void assetSeedsEmptyDatabase() throws Exception {
        init();

        await(() -> ResponseBodyDaoProxy.getInstance().getAdMsgById("ssp_native_default") != null);
        ResponseBody seeded = ResponseBodyDaoProxy.getInstance().getAdMsgById("ssp_native_default");
        assertTrue(seeded.getRid().endsWith("_ssp_native_default"));
        assertTrue(seeded.isExpires());
    }

    /**
     * With schedule time 500, the slot config loads ("load 1") but no answer exists for its
     * source. Idling 600 ms passes the 500 ms limit, so "timeout" fires and the ad stays unloaded.
     * idleFor advances Robolectric's looper clock, not wall time.
     */
    @Test
    public void nativeLoadWithNoSourceTimesOut() throws Exception {
        answer(SLOT_CONFIG, slotConfig("slot_t"));
        init();
        TNativeAd ad = nativeAd("slot_t", 500);
        ad.preLoadAd();

        await(() -> events.contains("load 1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(events.contains("timeout"));
        assertFalse(ad.isLoaded());
        assertNull(ad.getTAdNativeInfo());
    }

    /**
     * The first load fetches a media config with ad_flag 0. Once that is stored, a load must fail
     * with MEDIATION_CLOSE_ERROR. Clearing the active network must then fail a load with
     * NETWORK_ERROR.
     */
    @Test
    public void adFlagOffAndNoNetworkReportErrors() throws Exception {
        answer(MEDIA_CONFIG, "{\"ad_flag\":0,\"offdur\":24}");
        answer(SLOT_CONFIG, slotConfig("slot_e"));
        init();
        TNativeAd ad = nativeAd("slot_e", 0);
        ad.loadAd();
        await(() -> SpUtil.getInstance().getInt("ad_flag", 1) == 0);

        ad.loadAd();
        // Asserted right after loadAd with no await, so the close error must be reported during
        // the loadAd call itself.
        assertTrue(events.contains("error " + TAdErrorCode.MEDIATION_CLOSE_ERROR.getErrorCode()));

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The previous network info is put back in finally even if loadAd throws.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            ad.loadAd();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        assertTrue(events.contains("error " + TAdErrorCode.NETWORK_ERROR.getErrorCode()));
    }

    /**
     * Only token and app id are set; the token "token" is what slotConfigIsFetchedStoredAndReused
     * finds in the request body.
     */
    private void init() {
        TAdManager.init(new TAdManager.AdConfigBuilder().setAppToken("token").setAppId(1026)
                .build());
    }

    /**
     * A schedule time of 0 is used by most tests; nativeLoadWithNoSourceTimesOut passes 500 to get
     * a timeout.
     */
    private TNativeAd nativeAd(String slotId, int scheduleTime) {
        TNativeAd ad = new TNativeAd(context(), slotId);
        ad.setRequestBody(new TAdRequestBody.AdRequestBodyBuild().setMediationListener(listener)
                .setScheduleTime(scheduleTime).build());
        return ad;
    }

    /**
     * One network, id 1, pmid "pm1", ttl 30, with cwaittime 1000 and offdur 24; the slot id is
     * echoed so the stored row is found under it.
     */
    private static String slotConfig(String slotId) {
        return "{\"code\":0,\"cid\":7,\"rid\":\"r1\",\"slotid\":\"" + slotId + "\",\"adt\":3,"
                + "\"offdur\":24,\"cwaittime\":1000,\"network\":[{\"id\":1,\"pmid\":\"pm1\","
                + "\"priority\":1,\"cap\":1,\"ttl\":30}]}";
    }

    private void answer(String path, String body) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Counts every request whose url contains the part, repeats included.
     */
    private int count(String urlPart) {
        int n = 0;
        for (StandInServer.Request r : server.requests()) {
            if (r.url.contains(urlPart)) n++;
        }
        return n;
    }

    /** Runs the main looper until the condition holds (requests answer on pool threads). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Unlike AdxAdsTest's waitFor, the condition is checked before the first idle, and a
        // timeout fails through the assertion rather than returning false.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static Context context() {
        return CoreManager.getContext();
    }

    private static Field field(Class<?> clz, String name) throws Exception {
        Field f = clz.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Field.set with a null target works only for static fields; on an instance field it would
     * throw NullPointerException.
     */
    private static void reset(Class<?> clz, String name) throws Exception {
        field(clz, name).set(null, null);
    }
}
