/*
 * Downloads a fixed 64 KB random payload from a local mock server into a temporary folder, then
 * checks the written file, the progress reports and the hash check. The download helper starts the
 * task with a callback that records progress values, the error and completion. It then pumps the
 * main looper every 20 ms, for up to 10 seconds, until a success or error callback sets done. Each
 * test inspects those recorded fields afterward.
 */
package com.transsion.supernet.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.transsion.supernet.core.ClientConfigBuilder;
import com.transsion.supernet.core.HttpClient;
import com.transsion.supernet.core.HttpError;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    private final byte[] data = new byte[64 * 1024];
    private final List<Float> progress = new ArrayList<>();
    private Exception error;
    private boolean done;

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same bytes on every run, so the hash a test computes is stable.
        new Random(7).nextBytes(data);
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Slow enough for the 100 ms progress throttle to let at least one update through.
        server.enqueue(new MockResponse().setBody(new Buffer().write(data))
                .throttleBody(8 * 1024, 40, TimeUnit.MILLISECONDS));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private File download(String expectedHash) throws Exception {
        HttpClient client = new HttpClient(RuntimeEnvironment.getApplication(), new ClientConfigBuilder().build());
        File target = new File(folder.getRoot(), "file.bin");
        // Robolectric's StatFs reports no space until told otherwise.
        ShadowStatFs.registerStats(folder.getRoot(), 1000, 1000, 1000);
        new DownloadTask().setClient(client).setTargetFile(target).setExpectedHash(expectedHash)
                .setUrl(server.url("/file.bin").toString()).setCallback(new ProgressCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(float value) {
                        progress.add(value);
                    }

                    @Override
                    public void onSuccess() {
                        done = true;
                    }

                    @Override
                    public void onError(Exception e) {
                        error = e;
                        done = true;
                    }
                }).start();
        // The wait is bounded; if neither callback fires, assertTrue(done) fails instead of the
        // test hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done);
        return target;
    }

    @Test
    public void downloadWithMatchingMd5() throws Exception {
        // %032x pads the digest to 32 lowercase hex digits, and the signum 1 keeps the BigInteger
        // positive so no minus sign appears.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        File file = download(md5);

        assertEquals(null, error);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // Progress must be reported at least once, must start above zero and must end at no more
        // than 1, so values are fractions of the whole.
        assertTrue(!progress.isEmpty() && progress.get(0) > 0f && progress.get(progress.size() - 1) <= 1f);
    }

    @Test
    public void downloadWithWrongMd5Fails() throws Exception {
        // The given hash differs from the payload's MD5, so the task must end through onError with
        // the error asserted below.
        download("00000000000000000000000000000000");

        assertEquals(HttpError.LENGTH_NOT_MATCH, error);
    }
}
