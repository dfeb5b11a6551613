/*
 * Exercises the advertising client end to end against a StandInServer that answers each request
 * from files under a temporary folder, written by answer and StandIn.answer. setUp resets the
 * client's static state, starts the server, and seeds a token and a three-ad list; it then runs
 * CoreManager.init and AdManager.init before any view or AdLoader exists. The tests attach banner,
 * card or group views to a bare activity, or call AdLoader directly, then poll with StandIn.await
 * until the views fill or the server has seen the expected requests. One test swaps the server for
 * a MockWebServer so that it can send response headers.
 */
package com.transsion.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.transsion.advertisement.model.AdBean2;
import com.transsion.advertisement.model.ListResponse;
import com.transsion.advertisement.presenter.AdLoader;
import com.transsion.advertisement.presenter.EmptyProgressListener;
import com.transsion.advertisement.service.UploadStatisticService;
import com.transsion.advertisement.view.AppAdViewGroup;
import com.transsion.advertisement.view.AppCardAdView;
import com.transsion.advertisement.view.BannerAdView;
import com.transsion.advertisement.view.WebActivity;
import com.transsion.core.CoreManager;
import com.transsion.itel.crypto.CrypterFactory;
import com.transsion.supernet.core.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import server.StandInServer;

/**
 * The ad list client and its views as the file manager uses them (AdManager.init, then the views
 * and AdLoader), against the stand-in server over HTTPS with the pinned asset server.crt.
 */
@RunWith(RobolectricTestRunner.class)
public class AdListTest {
    /**
     * Path prefix shared by every API answer file these tests write.
     */
    private static final String API = "ads-prod.example/advertisement-v2";
    /**
     * Base64 image bytes served at the cover image URL that every ad from list carries.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private Context app;
    private Activity activity;
    /**
     * Filled by the callback that load sets, one entry per delivered ListResponse, in arrival
     * order.
     */
    private final List<ListResponse> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The named static fields, given as Class#field, are reset before each test, so a token, a
        // cached task result or a context left by an earlier test is not reused.
        StandIn.reset("com.transsion.advertisement.TokenStore#instance", "com.transsion.task.CachedTask#cache",
                "com.transsion.core.CoreManager#context", "com.transsion.core.util.SpUtils#mContext");
        server = StandIn.start(folder.getRoot());
        // The token answer is in place before AdManager.init, and every later list request is
        // checked for tok1; the list answer holds ads a0 to a2.
        answer(API + "/token/init", "{\"code\":1200,\"data\":\"tok1\"}");
        answer(API + "/ad/list", list(3));
        StandIn.answer(folder.getRoot(), "ads-prod.example/img/1.png", java.util.Base64.getDecoder().decode(PNG));
        app = RuntimeEnvironment.getApplication();
        CoreManager.init(app);
        // AdManager is set up after CoreManager and before any view, because every test builds its
        // views or loaders on top of it.
        AdManager.getInstance().init(app, "fm_key", "gp", "1.0", "1", "1", "aid");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(server);
    }

    @Test
    public void bannerPagesAdListInALoop() throws Exception {
        BannerAdView banner = new BannerAdView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.placeId, "fm_banner").build());
        activity.setContentView(banner, new LinearLayout.LayoutParams(600, 300));

        // drawn comes first in the condition so that each poll draws a frame, which is what makes
        // the banner fill itself; the pager must then have an adapter.
        StandIn.await(() -> drawn() && banner.findViewById(R.id.ad_view_pager) != null
                && ((ViewPager) banner.findViewById(R.id.ad_view_pager)).getAdapter() != null);
        ViewPager pager = banner.findViewById(R.id.ad_view_pager);
        // The three ads of list(3) give five pages, and the pager starts on page 1; five seconds
        // of main-looper time then move it on to page 2.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, banner.findViewById(R.id.ad_dot_indicator).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, pager.getCurrentItem());
        // Index 0 picks the first /ad/list request; its query must name the place, and its token
        // header must carry the token from setUp's answer.
        assertTrue(server.await("/ad/list", 0).url.contains("place=fm_banner"));
        assertEquals("tok1", server.await("/ad/list", 0).headers.get("token"));
    }

    @Test
    public void cardAndGroupFilledAndStatsJobScheduled() throws Exception {
        AppCardAdView card = new AppCardAdView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.placeId, "fm_card").build());
        AppAdViewGroup group = new AppAdViewGroup(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adPlaceId, "fm_group").addAttribute(R.attr.viewCount, "2")
                .addAttribute(R.attr.pageCount, "2").build());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(card, new LinearLayout.LayoutParams(600, 200));
        root.addView(group, new LinearLayout.LayoutParams(600, 300));
        activity.setContentView(root);

        // The card shows the first ad, whose apkName in list is App 0.
        StandIn.await(() -> drawn() && card.findViewById(R.id.ad_app_name) != null
                && "App 0".contentEquals(((TextView) card.findViewById(R.id.ad_app_name)).getText()));
        ViewPager pages = group.findViewById(R.id.ad_container);
        StandIn.await(() -> pages.getAdapter() != null);
        // With viewCount 2, three ads at two per page need two pages.
        assertEquals(2, pages.getAdapter().getCount());

        // An advertised app that is already installed leaves the pages.
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "com.example.a2";
        installed.applicationInfo = new android.content.pm.ApplicationInfo();
        installed.applicationInfo.packageName = "com.example.a2";
        // Registering com.example.a2, the package of ad a2, makes that app count as installed for
        // views built after this point.
        shadowOf(app.getPackageManager()).installPackage(installed);
        AppAdViewGroup fewer = new AppAdViewGroup(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adPlaceId, "fm_group").addAttribute(R.attr.viewCount, "2")
                .addAttribute(R.attr.pageCount, "2").build());
        root.addView(fewer, new LinearLayout.LayoutParams(600, 300));
        ViewPager fewerPages = fewer.findViewById(R.id.ad_container);
        StandIn.await(() -> fewerPages.getAdapter() != null);
        // Only a0 and a1 remain, and they fill a single page of two.
        assertEquals(1, fewerPages.getAdapter().getCount());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Once the views have loaded, the scheduler must hold a pending job with this id.
        assertNotNull(jobs.getPendingJob(99888984));
    }

    @Test
    public void statisticsJobSendsTheCountsOnce() throws Exception {
        // Ids of this test's own, as the counts are process-wide.
        answer(API + "/ad/list", list(3).replace("\"adId\":\"a", "\"adId\":\"s"));
        BannerAdView banner = new BannerAdView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.placeId, "fm_stats").build());
        activity.setContentView(banner, new LinearLayout.LayoutParams(600, 300));
        StandIn.await(() -> drawn() && banner.findViewById(R.id.ad_view_pager) != null
                && ((ViewPager) banner.findViewById(R.id.ad_view_pager)).getAdapter() != null);
        activity.setContentView(new View(activity));
        // A click on s1 is recorded through handleClick, with a listener that ignores progress.
        new AdLoader(activity, "fm_stats").handleClick(ad("{\"adId\":\"s1\"}"), new EmptyProgressListener());

        // A refused send keeps the counts for the next run.
        answer(API + "/ad/statistics", "{\"code\":1500}");
        // The .status file makes the server answer with status 500 alongside the refusal body;
        // deleting it below restores the normal status.
        answer(API + "/ad/statistics.status", "500");
        UploadStatisticService job = Robolectric.buildService(UploadStatisticService.class).create().get();
        // onStartJob is called directly with no JobParameters; each call starts one send, which
        // shows up as one more /ad/statistics request.
        job.onStartJob(null);
        StandIn.await(() -> count("/ad/statistics") == 1);
        // The pause lets the refused send finish before its answers are replaced.
        Thread.sleep(1000);
        new File(folder.getRoot(), API + "/ad/statistics.status").delete();
        // The normal statistics answer is copied from stubs/answers, so the second run is
        // accepted.
        answer(API + "/ad/statistics", new String(Files.readAllBytes(new File("stubs/answers/" + API + "/ad/statistics").toPath()), "UTF-8"));
        job.onStartJob(null);
        StandIn.await(() -> count("/ad/statistics") == 2);
        StandInServer.Request post = server.requests().get(server.requests().size() - 1);
        assertEquals("POST", post.method);
        assertEquals("tok1", post.headers.get("token"));
        // The body arrives encrypted: a crypter is chosen by a request header and decrypts the
        // body with DeviceInfo's key into the JSON array of counts.
        String sent = new String(CrypterFactory.create(post.headers.get("itel-encode")).decrypt(post.raw, DeviceInfo.getKey()), "UTF-8");
        // click/exposure of each of this test's ads: the shown page is exposed, one ad clicked.
        Map<Object, Object> counts = new java.util.HashMap<>();
        // Gson reads untyped numbers as Double, so each value prints like 0.0/1.0, as
        // click/exposure.
        for (Map<?, ?> r : new Gson().fromJson(sent, Map[].class)) {
            if (((String) r.get("adId")).startsWith("s")) counts.put(r.get("adId"), r.get("click") + "/" + r.get("exposure"));
        }
        // TreeMap sorts the ids: s0 was exposed as the page on show, s1 has only its click, and s2
        // has neither.
        assertEquals("{s0=0.0/1.0, s1=1.0/0.0, s2=0.0/0.0}", new java.util.TreeMap<>(counts).toString());

        // What the server took is gone: the next run sends nothing.
        Thread.sleep(1000);
        // There is no request to wait for, so the fixed pauses around this run give it time to
        // send if it were going to; the count must stay at 2.
        job.onStartJob(null);
        Thread.sleep(1000);
        assertEquals(2, count("/ad/statistics"));
    }

    @Test
    public void apkClickDownloadsAndVerifiesFile() throws Exception {
        byte[] apk = "not really an apk".getBytes("UTF-8");
        StandIn.answer(folder.getRoot(), "ads-prod.example/files/app.apk", apk);
        // BigInteger with signum 1 keeps the digest positive, and %032x pads it to 32 hex digits,
        // so a digest that starts with a zero byte still matches a 32-character md5.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        File cacheDir = AdManager.getInstance().getCacheDir();
        // Registers free space for the cache folder before any download starts.
        ShadowStatFs.registerStats(cacheDir, 1000, 1000, 1000);
        AdLoader loader = new AdLoader(activity, "fm_apk");
        final List<String> events = new ArrayList<>();
        EmptyProgressListener listener = new EmptyProgressListener() {
            @Override
            public void onDownloadFailed(String errorMsg) {
                events.add("failed");
            }

            @Override
            public void onDownloadFinished() {
                events.add("finished");
            }
        };

        // A wrong md5 must end in onDownloadFailed and leave no file named after the package.
        loader.handleClick(apkAd("0123456789abcdef0123456789abcdef"), listener);
        StandIn.await(() -> events.contains("failed"));
        File file = new File(cacheDir, "com.example.game.apk");
        assertTrue(!file.exists());

        // With the same loader and the right md5, the file is kept and holds the served bytes.
        loader.handleClick(apkAd(md5), listener);
        StandIn.await(() -> events.contains("finished"));
        assertEquals(new String(apk, "UTF-8"), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void webClickOpensWebActivity() throws Exception {
        // The content parameter of the web scheme is URL-encoded; WebActivity must load it
        // decoded.
        new AdLoader(activity, "fm_web").handleClick(ad("{\"adId\":\"w1\",\"url\":\"web://page?content="
                + "https%3A%2F%2Fads-prod.example%2Fpage.html\"}"), new EmptyProgressListener());

        // No looper idling comes before this read, so handleClick must start the activity at once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        ViewGroup content = web.findViewById(android.R.id.content);
        assertEquals("https://ads-prod.example/page.html", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void tokenFetchedAndTagHeaderStored() throws Exception {
        // The StandIn server is stopped to free the port for a MockWebServer, whose Dispatcher can
        // add the tag header.
        server.stop();
        MockWebServer https = new MockWebServer();
        https.useHttps(standInSsl().getSocketFactory(), false);
        https.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("/token/init")) {
                    return new MockResponse().setBody("{\"code\":1200,\"data\":\"tok2\"}");
                }
                // Every request other than the token fetch gets two ads and a tag header of 7.
                return new MockResponse().setBody(list(2)).addHeader("tag", "7");
            }
        });
        // Port 443 may stay taken for a while after the stop; binding is retried every 300 ms, 601
        // tries in all (about 180 s), and the last BindException is thrown.
        for (int i = 0; ; i++) {
            try {
                https.start(java.net.InetAddress.getByName("127.0.0.1"), 443);
                break;
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(300);
            }
        }
        try {
            load("fm_tag");
            StandIn.await(() -> !results.isEmpty());
            assertEquals(2, results.get(0).getItems().size());
            // The tag header is stored for the place, and the fresh token is cached in
            // TokenConfig.
            assertEquals(7, new PlaceTagStore(app).getTag("fm_tag"));
            assertEquals("tok2", app.getSharedPreferences("TokenConfig", 0).getString("latest_cache_token", null));
            // The first request taken is the token fetch; the second, the list, must carry the new
            // token.
            https.takeRequest();
            assertEquals("tok2", https.takeRequest().getHeader("token"));
        } finally {
            https.shutdown();
        }
    }

    @Test
    public void emptyListFallsBackToCachedCopyAndToken1401FailsTheLoad() throws Exception {
        load("fm_err");
        StandIn.await(() -> results.size() == 1);
        // The second load gets an empty item list; resetting the task cache makes it reach the
        // server instead of reusing the first result.
        answer(API + "/ad/list", "{\"code\":1200,\"items\":[]}");
        StandIn.reset("com.transsion.task.CachedTask#cache");
        load("fm_err");
        StandIn.await(() -> results.size() == 2);
        // The three ads come from the copy kept by the first load.
        assertEquals(3, results.get(1).getItems().size());

        // Clearing TokenConfig drops the cached token, so the next load must fetch one and
        // receives the 1401 answer.
        app.getSharedPreferences("TokenConfig", 0).edit().clear().commit();
        answer(API + "/token/init", "{\"code\":1401,\"message\":\"bad app key\"}");
        load("fm_err2");
        // Waits for the fifth /token/init request counted over the whole test, then idles the main
        // looper so that any pending callback runs; the result count must still be 2.
        StandIn.await(() -> count("/token/init") == 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
        assertNull(app.getSharedPreferences("TokenConfig", 0).getString("latest_cache_token", null));
    }

    /** A frame drawn, as the device does after layout: the views fill themselves on draw. */
    private boolean drawn() {
        // Always returns true, so it can lead an await condition; it draws one frame only once the
        // decor view has a width.
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0) {
            root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                    root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        }
        return true;
    }

    private void load(String place) {
        // Asks for 3 ads at the place; each result reaches the results list through the callback.
        AdManager.getInstance().createAdLoader(activity, place, 3).setCallback(new AdLoader.AdCallback() {
            @Override
            public void onAdResult(ListResponse result) {
                results.add(result);
            }
        });
    }

    private int count(String urlPart) {
        // Counts every request recorded since the server started whose URL contains urlPart.
        int n = 0;
        for (StandInServer.Request r : server.requests()) {
            if (r.url.contains(urlPart)) n++;
        }
        return n;
    }

    private static AdBean2 ad(String json) {
        return new Gson().fromJson(json, AdBean2.class);
    }

    private static AdBean2 apkAd(String md5) {
        return ad("{\"adId\":\"k1\",\"packageName\":\"com.example.game\",\"md5\":\"" + md5 + "\",\"url\":"
                + "\"apk://com.example.game?content=https%3A%2F%2Fads-prod.example%2Ffiles%2Fapp.apk\"}");
    }

    private static String list(int n) {
        // Builds a list answer with n ads numbered from a0: ad i has package com.example.ai, name
        // App i and the shared cover image URL, so list(2) holds a0 and a1.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < n; i++) {
            items.append(i == 0 ? "" : ",").append("{\"adId\":\"a").append(i).append("\",\"url\":\"app://x?content=com.example.a")
                    .append(i).append("\",\"packageName\":\"com.example.a").append(i).append("\",\"apkName\":\"App ")
                    .append(i).append("\",\"appSizeText\":\"12\",\"sizeUnit\":\"MB\",\"desc\":\"Ad ").append(i)
                    .append("\",\"category\":\"tools\",\"coverImage\":{\"url\":\"https://ads-prod.example/img/1.png\"}}");
        }
        return "{\"code\":1200,\"items\":[" + items + "]}";
    }

    private void answer(String path, String body) throws Exception {
        StandIn.answer(folder.getRoot(), path, body);
    }

    /** The stand-in's own certificate (stubs/server/standin.p12), for a server that sends headers. */
    private static SSLContext standInSsl() throws Exception {
        // The key store is loaded so that the MockWebServer presents this certificate; null trust
        // managers fall back to the platform defaults.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server/standin.p12")) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
