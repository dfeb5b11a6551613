/*
 * Exercises HttpFactory's request builders against a local MockWebServer: plain and cached GETs,
 * cache expiry, POST bodies, byte downloads and connection failures. Each test passes a handler
 * that writes into the shared result array. A sync handler writes it on the calling thread; the
 * other goes through the main looper, which the test then has to idle. setUp resets CoreManager's
 * static context so init takes this test's Application, and starts the server on a free loopback
 * port.
 */
package com.transsion.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.transsion.core.CoreManager;
import com.transsion.http.callback.AsyncResponseHandler;
import com.transsion.http.callback.ByteResponseHandler;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpFactoryTest {
    private final MockWebServer server = new MockWebServer();
    private Application app;

    /** What a string handler received: [status, body, error]. */
    private final Object[] result = new Object[3];

    private AsyncResponseHandler textHandler(boolean sync) {
        // With a sync handler the tests read the result as soon as execute returns; with the
        // looper handler they must idle the main looper first.
        return sync ? new TextHandler(true) : new TextHandler(Looper.getMainLooper());
    }

    private class TextHandler extends AsyncResponseHandler {
        TextHandler(boolean sync) {
            super(sync);
        }

        TextHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void onSuccess(int statusCode, String responseBody) {
            result[0] = statusCode;
            result[1] = responseBody;
        }

        @Override
        public void onFailure(int statusCode, String responseBody, Throwable error) {
            result[0] = statusCode;
            result[2] = error;
        }
    }

    @Before
    public void setUp() throws Exception {
        Field context = CoreManager.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
        app = RuntimeEnvironment.getApplication();
        CoreManager.init(app);
        // Port 0 lets the OS choose a free port, which server.url then builds URLs with.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void getOnMainLooperThenCachedGetWithoutServer() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        String url = server.url("/config").toString();
        HttpFactory.newDelivery().url(url).useCache(true).addHeader("User-Agent", "test")
                .build().execute(textHandler(false));
        // the request runs in the background and answers on the main looper
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(200, result[0]);
        assertEquals("hello", result[1]);
        assertEquals("test", server.takeRequest().getHeader("User-Agent"));

        // With the server shut down, the second GET can only succeed from the cache written by the
        // first.
        server.shutdown();
        result[0] = result[1] = null;
        HttpFactory.newDelivery().url(url).useCache(true).build().execute(textHandler(true));
        assertEquals("hello", result[1]);
    }

    @Test
    public void cacheEntryOlderThanMaxAgeGoesBackToServer() throws Exception {
        server.enqueue(new MockResponse().setBody("old"));
        server.enqueue(new MockResponse().setBody("new"));
        String url = server.url("/expiring").toString();
        HttpFactory.newDelivery().url(url).useCache(true).build().execute(textHandler(true));
        // Backdates every cached file by 241 hours, which the test expects to be past the cache's
        // maximum age. The second GET must therefore fetch again and receive the second queued
        // body.
        File[] files = new File(app.getCacheDir(), "http_cache").listFiles();
        for (File file : files) {
            file.setLastModified(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(241));
        }
        HttpFactory.newDelivery().url(url).useCache(true).build().execute(textHandler(true));
        assertEquals("new", result[1]);
    }

    @Test
    public void postSendsBody() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        // Setting content makes this a POST, as the recorded request confirms.
        HttpFactory.newCacheProvider().sslSocketFactory(null).content("{\"pid\":\"1\"}")
                .connectTimeout(5000).readTimeout(5000).url(server.url("/ad").toString())
                .build().execute(textHandler(true));
        assertEquals("{\"code\":0}", result[1]);
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("{\"pid\":\"1\"}", request.getBody().readUtf8());
    }

    @Test
    public void byteDownload() throws Exception {
        // These bytes are not valid text, so the array comparison shows that readBytes passes the
        // raw body through unchanged.
        final byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        final byte[][] got = new byte[1][];
        HttpFactory.newHttpStack(app).useCache(false).readBytes(true).url(server.url("/img.png").toString())
                .build().execute(new ByteResponseHandler(true) {
                    @Override
                    public void onSuccess(int statusCode, byte[] data) {
                        got[0] = data;
                    }
                });
        assertArrayEquals(png, got[0]);
    }

    @Test
    public void closedPortReachesOnFailure() throws Exception {
        // Binding port 0 and then closing the socket yields a port nobody listens on, so the
        // connection is refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        HttpFactory.newDelivery().url("http://127.0.0.1:" + port + "/x").build().execute(textHandler(true));
        // A failure without any HTTP response reports status 0.
        assertEquals(0, result[0]);
        assertNotNull(result[2]);
        assertTrue(result[1] == null);
    }
}
