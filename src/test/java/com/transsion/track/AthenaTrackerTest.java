/*
 * Exercises the event tracker under Robolectric. Tracking writes an encrypted record file per tid
 * in a per-user folder, a background queue uploads it, and a config fetched from the server
 * decides which tids are kept or sent. Tests that need a server start a local HTTPS mock with a
 * self-signed certificate and let the queue fetch the config before they track anything. idle runs
 * the queued work so that each assertion sees its effect, and tearDown restores the socket factory
 * that setUp saved.
 */
package com.transsion.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.transsion.athena.cache.FileCrypto;
import com.transsion.athena.cache.RecordFile;
import com.transsion.athena.config.Config;
import com.transsion.athena.config.EventParams;
import com.transsion.athena.entry.config.ConfigSettings;
import com.transsion.athena.entry.event.EventData;
import com.transsion.core.CoreManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AthenaTrackerTest {
    /** Server config of the tids below: 1236 is sampled out (ur -1), 1237 uploads on Wi-Fi only. */
    private static final String TID_CONFIG = "{\"12350001\":{\"cv\":0,\"ur\":100,\"iw\":0,\"ct\":1},"
            + "\"12360001\":{\"cv\":0,\"ur\":-1,\"iw\":0,\"ct\":1},"
            + "\"12370001\":{\"cv\":0,\"ur\":100,\"iw\":1,\"ct\":1}}";

    private MockWebServer server;
    private SSLSocketFactory defaultFactory;
    /**
     * This is the dispatcher's answer to event uploads; it is volatile because the server thread
     * reads it while a test changes it.
     */
    private volatile String eventAnswer = "{\"code\":0}";
    /**
     * Holds every request that isn't a config fetch, in arrival order; copy-on-write because the
     * server thread adds entries while the test thread reads them.
     */
    private final List<RecordedRequest> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AthenaTracker.init(app, "TEST", 1234, false);
        AthenaTracker.setEnabled(true);
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    @After
    public void tearDown() throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        AthenaTracker.setDebugEnabled(false);
        if (server != null) {
            server.shutdown();
        }
    }

    @Test
    public void trackedEventLandsInEncryptedRecordFile() throws Exception {
        AthenaTracker.getInstance(1234).track("open", new EventParams().putString("page", "home"), 12340001);
        idle();

        File record = recordFile(12340001);
        assertNotNull(record);
        // The record file decrypts to one JSON event, with the event name, the params as top-level
        // keys, and the tid.
        JSONObject event = new JSONObject(new RecordFile(record.getPath()).readAll());
        assertEquals("open", event.getString("event"));
        assertEquals("home", event.getString("page"));
        assertEquals(12340001, event.getInt("tid"));

        // A tid whose digits stand inside another tid's file name gets a file of its own.
        AthenaTracker.getInstance(12345).track("open", new EventParams(), 123450001);
        // recordFile matches the prefix f_23450001-, which the file for 123450001 doesn't start
        // with, so this lookup finds the second event's own file.
        AthenaTracker.getInstance(2345).track("close", new EventParams(), 23450001);
        idle();
        assertEquals("close", new JSONObject(new RecordFile(recordFile(23450001).getPath()).readAll()).getString("event"));
    }

    @Test
    public void uploadDeletesFileOnCodeZeroAndKeepsItOnError() throws Exception {
        startServerAndFetchConfig();
        AthenaTracker.getInstance(1235).track("open", new EventParams().putInt("n", 1), 12350001);
        idle();
        // The first event post carries its tid in the record-id header and the event JSON in its
        // body.
        RecordedRequest post = events.get(0);
        assertEquals("12350001", post.getHeader("record-id"));
        assertTrue(post.getBody().readUtf8().contains("\"event\":\"open\""));
        // A reply with code 0 removes the record file after upload.
        assertNull(recordFile(12350001));

        eventAnswer = "{\"code\":1}";
        AthenaTracker.getInstance(1235).track("open", new EventParams().putInt("n", 2), 12350001);
        idle();
        // The second event is still posted, so events grows to two, but the nonzero code keeps the
        // file.
        assertEquals(2, events.size());
        assertNotNull(recordFile(12350001));
    }

    @Test
    public void configFetchSamplesOutTid() throws Exception {
        startServerAndFetchConfig();
        AthenaTracker.getInstance(1236).track("open", new EventParams(), 12360001);
        idle();
        // Tid 12360001 has ur -1 in the fetched config, so its event is dropped before any file is
        // written.
        assertNull(recordFile(12360001));
    }

    @Test
    public void addEventsAreMerged() throws Exception {
        // A value of the form number&add is summed into the shift file for this tid and event
        // rather than stored as a record, so 2 + 3 gives 5.
        AthenaTracker.getInstance(1238).track("count", new EventParams().putString("n", "2&add"), 12380001);
        AthenaTracker.getInstance(1238).track("count", new EventParams().putString("n", "3&add"), 12380001);
        idle();
        String shift = FileCrypto.readDecrypted(new File(EventData.getShiftFilePath(12380001, "count")));
        assertEquals(5, new JSONObject(shift).getLong("n"));
    }

    @Test
    public void optOutClearsCache() throws Exception {
        AthenaTracker.getInstance(1239).track("open", new EventParams(), 12390001);
        idle();
        assertNotNull(recordFile(12390001));
        // Turning tracking off deletes the cached record files at once, without waiting for idle.
        AthenaTracker.setEnabled(false);
        assertNull(recordFile(12390001));
    }

    @Test
    public void wifiOnlyTidKeepsFileOnMobile() throws Exception {
        startServerAndFetchConfig();
        ConnectivityManager cm = (ConnectivityManager) CoreManager.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking Wi-Fi as disconnected leaves the Wi-Fi-only tid's upload pending.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        AthenaTracker.getInstance(1237).track("open", new EventParams(), 12370001);
        idle();
        assertNotNull(recordFile(12370001));
        assertTrue(events.isEmpty());
    }

    /** Runs what the tracker's background queue holds. */
    private static void idle() {
        // Idles the looper of the queue's handler, running what has been posted to it on the test
        // thread.
        shadowOf(TrackQueue.getInstance().handler.getLooper()).idle();
    }

    private static File recordFile(int tid) {
        // Record files sit in a folder named Config.userId under the app's files folder, named f_
        // followed by the tid and a dash; listFiles returns null when that folder is absent, which
        // counts as no file.
        File[] files = new File(CoreManager.getContext().getFilesDir(), Config.userId).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith("f_" + tid + "-")) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Starts an HTTPS server on 127.0.0.1, makes it the test host and lets the queue's check fetch
     * the config from it.
     */
    private void startServerAndFetchConfig() throws Exception {
        SSLContext tls = selfSignedContext();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        server = new MockWebServer();
        server.useHttps(tls.getSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Requests for the two config paths get canned bodies and are not recorded;
                // everything else counts as an event upload.
                if (path.equals(Config.setStartUrl)) {
                    return new MockResponse().setBody(TID_CONFIG);
                } else if (path.equals(Config.setUploadUrl)) {
                    return new MockResponse().setBody("{\"cv\":12,\"threshold\":150,\"once\":1}");
                }
                events.add(request);
                return new MockResponse().setBody(eventAnswer);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Config.setTestHost = "127.0.0.1:" + server.getPort();
        AthenaTracker.setDebugEnabled(true);
        ConfigSettings.getInstance().setLastPushTime(-1); // no fetch yet: one is due
        // flushIfOnline queues the check and idle runs it, so the config is in place before the
        // test tracks an event.
        AthenaTracker.flushIfOnline();
        idle();
    }

    private static SSLContext selfSignedContext() throws Exception {
        File store = File.createTempFile("athena", ".p12");
        // Only the unique path is kept; the file itself is removed so that keytool creates the
        // keystore at that path.
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, "secret".toCharArray());
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Using the same keystore for trust makes the client accept the server's self-signed
        // certificate.
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }
}
