package com.transsion.advertisement;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import server.StandInServer;

/** Test support: the stand-in server on its fixed ports, answer files, waiting, static resets. */
public final class StandIn {
    private StandIn() {
    }

    private static SSLContext defaultTls;
    private static SSLSocketFactory defaultFactory;

    /** Starts the stand-in (HTTP 90, HTTPS 443) trusted by the JVM; another run may hold the ports a while. */
    public static StandInServer start(File folder) throws Exception {
        // Saved before trustStandIn runs so that stop can restore them; a second start without a
        // stop would overwrite the saved values with whatever is current at that moment.
        defaultTls = SSLContext.getDefault();
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        for (int i = 0; ; i++) {
            try {
                StandInServer server = StandInServer.start(folder, 90, 443);
                StandInServer.trustStandIn();
                return server;
            } catch (BindException e) {
                // Binding is retried every 300 ms; after 600 sleeps, about 180 seconds, the 601st
                // BindException is rethrown.
                if (i == 600) throw e;
                Thread.sleep(300);
            }
        }
    }

    /** Stops it, gives the JVM its TLS defaults back and lets athena pick its cache dir afresh. */
    public static void stop(StandInServer server) throws Exception {
        server.stop();
        SSLContext.setDefault(defaultTls);
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        reset("com.transsion.athena.cache2.CacheManager#dirPath");
    }

    public static void answer(File folder, String path, String body) throws Exception {
        answer(folder, path, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void answer(File folder, String path, byte[] body) throws Exception {
        // The path is relative to the folder, host first and then the request path. mkdirs creates
        // any missing directories, and Files.write replaces an existing file, so a later answer
        // overrides an earlier one for the same path.
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    /** Runs the main looper until the condition holds (requests answer on pool threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any idling, so one that is already true returns at once.
        // Otherwise each round advances the main looper's clock by 20 ms and sleeps 20 ms of real
        // time for pool threads, up to a 15 second wall-clock deadline.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Sets static fields ("pkg.Class#field") back to null: the SDKs keep contexts in statics. */
    public static void reset(String... fields) throws Exception {
        for (String name : fields) {
            String[] parts = name.split("#");
            // getDeclaredField finds only fields declared by that class itself, not inherited
            // ones; a name without '#' fails on parts[1].
            Field f = Class.forName(parts[0]).getDeclaredField(parts[1]);
            f.setAccessible(true);
            Object value = f.get(null);
            // Maps and collections are emptied in place, so the same container object stays
            // referenced. Any other value, null included, is set to null, which a primitive field
            // would reject.
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (value instanceof java.util.Collection) {
                ((java.util.Collection<?>) value).clear();
            } else {
                f.set(null, null);
            }
        }
    }
}
