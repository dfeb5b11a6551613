/*
 * Drives the HTTP client against a local mock server and checks both what goes out on the wire and
 * what the response exposes. Each test enqueues one canned reply, sends one request and inspects
 * the recorded request. The client is built fresh for every test, with a base url under /api and
 * one configured header. Blocking calls run on a worker thread through offMain, while enqueue
 * hands its result to a callback that the test waits for on a latch.
 */
package com.transsion.supernet.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.transsion.itel.crypto.CrypterFactory;

import java.io.IOException;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private final MockWebServer server = new MockWebServer();
    private HttpClient client;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and binding to the loopback address keeps the
        // server local.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        ClientConfig config = new ClientConfigBuilder()
                .setBaseUrl(server.url("/api").toString())
                .addHeader("appKey", "k1")
                .build();
        client = new HttpClient(RuntimeEnvironment.getApplication(), config);
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    // execute() refuses the main thread, which is the test thread under Robolectric.
    private static HttpResponse offMain(Callable<HttpResponse> job) throws Exception {
        // The 10 second bound turns a hung call into a TimeoutException instead of a stuck test.
        return Executors.newSingleThreadExecutor().submit(job).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void getSendsQueryAndDeviceHeaders() throws Exception {
        // With the reply's encode header at 0, the body is read as is, which the readBody
        // assertion relies on.
        server.enqueue(new MockResponse().setBody("ok").addHeader("itel-encode", "0"));
        final HttpRequest request = new HttpRequest.Builder().setUrl("/control/check")
                .addQuery("place", "home").addQuery("guid", "g1").setTimeout("1000").build();
        HttpResponse response = offMain(() -> client.newCall(request).execute());

        assertEquals(200, response.code);
        assertEquals("ok", response.readBody());
        RecordedRequest recorded = server.takeRequest();
        assertEquals("GET", recorded.getMethod());
        assertTrue(recorded.getPath().startsWith("/api/control/check?"));
        assertTrue(recorded.getPath().contains("place=home"));
        assertTrue(recorded.getPath().contains("guid=g1"));
        assertEquals("k1", recorded.getHeader("appKey"));
        // Apart from appKey, which came from the config, these headers are added by the client
        // itself; only their presence is checked where the value depends on the device.
        assertEquals("1.5.7", recorded.getHeader("suNet"));
        assertEquals("3", recorded.getHeader("itel-encode"));
        assertNotNull(recorded.getHeader("uuid"));
        assertNotNull(recorded.getHeader("fingerPrintId"));
        assertNotNull(recorded.getHeader("network"));
    }

    @Test
    public void postEncryptsBodyAndReadBodyDecrypts() throws Exception {
        // The loop builds a body of 100 comma-separated ids plus a trailing 0, which is far over
        // 200 bytes.
        StringBuilder json = new StringBuilder("{\"ids\":[");
        for (int i = 0; i < 100; i++) json.append(i).append(',');
        final String body = json.append("0]}").toString();
        // The reply body is encrypted with encode type 1 and the client's key, matching the
        // reply's encode header of 1, so readBody must decrypt it for the test to pass.
        byte[] reply = CrypterFactory.create("1").encrypt("{\"code\":1200}".getBytes(), HttpClient.key);
        // The token header is AES/CBC-encrypted with the client's key and a fixed IV and then
        // Base64-encoded, which getSecureHeader is expected to undo.
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HttpClient.key.getBytes(), "AES"),
                new IvParameterSpec("1020304050607080".getBytes()));
        String token = Base64.getEncoder().encodeToString(aes.doFinal("t-42".getBytes()));
        server.enqueue(new MockResponse().setBody(new Buffer().write(reply))
                .addHeader("itel-encode", "1").addHeader("token", token));
        final HttpRequest request = new HttpRequest.Builder().setUrl("/token/init")
                .setBody(body, "application/json").setTimeout("1000").build();
        HttpResponse response = offMain(() -> client.post(request).execute());

        assertEquals("{\"code\":1200}", response.readBody());
        assertEquals("t-42", response.getSecureHeader("token"));
        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        // Bodies over 200 bytes go out as encode type 2.
        assertEquals("2", recorded.getHeader("itel-encode"));
        byte[] sent = recorded.getBody().readByteArray();
        // Decrypting the captured bytes with type 2 and the same key must give back the original
        // body exactly.
        assertEquals(body, new String(CrypterFactory.create("2").decrypt(sent, HttpClient.key)));
    }

    @Test
    public void enqueueReachesCallback() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody(""));
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<HttpResponse> result = new AtomicReference<>();
        client.newCall(HttpRequest.create("/missing")).enqueue(new Callback() {
            @Override
            public void onResponse(HttpResponse response) {
                result.set(response);
                latch.countDown();
            }

            @Override
            public void onFailure(IOException e) {
                latch.countDown();
            }
        });
        // Both callbacks count the latch down, so a failure also ends the wait; result then stays
        // null, and the next line fails with a NullPointerException.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // A 404 reaches onResponse rather than onFailure, so HTTP error codes count as responses.
        assertEquals(404, result.get().code);
    }
}
