/*
 * Stand-in for every ad, config and tracking server the code calls (all hosts are `*.example`
 * placeholders, mapped to 127.0.0.1 by stubs/hosts). Not the real servers: it answers each request
 * with a file from a folder and logs every request it gets.
 *
 * Answer files, first found wins (the query part has '/' written as %2F; a folder stands for its
 * file "index"):
 *   <folder>/<host>/<path>?<query>, <folder>/<host>/<path>, <folder>/<path>?<query>, <folder>/<path>
 * No file: 404. A file "<answer>.status" beside an answer holds another status code to send.
 *
 * HTTPS uses stubs/server/standin.p12 (password "standin"): a certificate for *.example and
 * *.ads.example, *.adserver.example, *.adhost.example, ... signed by the CA in standin-ca.crt.
 * Clients trust it through {@link #clientSslContext()} or {@link #trustStandIn()}.
 *
 * Start: java -Djdk.net.hosts.file=stubs/hosts -cp target/classes server.StandInServer
 *            [folder (stubs/answers)] [httpPort (90)] [httpsPort (443)...]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {

    private static final char[] PASSWORD = "standin".toCharArray();

    /** One logged request. */
    public static class Request {
        public final String method;
        public final String url;
        public final Map<String, String> headers;
        public final String body;
        /** The body's bytes as sent (an encrypted body does not survive as text). */
        public final byte[] raw;
        public final int status;

        Request(String method, String url, Map<String, String> headers, byte[] raw, int status) {
            this.method = method;
            this.url = url;
            this.headers = headers;
            this.body = new String(raw, StandardCharsets.UTF_8);
            this.raw = raw;
            this.status = status;
        }

        @Override
        public String toString() {
            return method + " " + url + " -> " + status + (body.isEmpty() ? "" : " body=" + body);
        }
    }

    private final File folder;
    private final List<HttpServer> servers = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });

    private StandInServer(File folder) {
        this.folder = folder.getAbsoluteFile();
    }

    /**
     * Starts plain HTTP on httpPort and HTTPS on each httpsPort (a port of 0 or less is left out).
     * While another run holds a port, waits for it up to a minute.
     */
    public static StandInServer start(File folder, int httpPort, int... httpsPorts) throws IOException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return tryStart(folder, httpPort, httpsPorts);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    private static StandInServer tryStart(File folder, int httpPort, int... httpsPorts) throws IOException {
        StandInServer s = new StandInServer(folder);
        try {
            if (httpPort > 0) {
                s.listen(HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0), "http");
            }
            for (int port : httpsPorts) {
                if (port <= 0) continue;
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(serverSslContext()));
                s.listen(https, "https");
            }
        } catch (IOException | RuntimeException e) {
            s.stop();
            throw e;
        }
        return s;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        executor.shutdownNow();
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Waits up to timeoutMs for a request whose URL contains urlPart; null if none came. */
    public Request await(String urlPart, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (requests) {
            while (true) {
                for (Request r : requests) {
                    if (r.url.contains(urlPart)) return r;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                requests.wait(left);
            }
        }
    }

    private void listen(HttpServer server, String scheme) {
        server.createContext("/", exchange -> handle(exchange, scheme));
        server.setExecutor(executor);
        server.start();
        servers.add(server);
    }

    private void handle(HttpExchange exchange, String scheme) throws IOException {
        try {
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            String host = hostHeader == null ? "localhost" : hostHeader.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey(), String.join(",", e.getValue()));
            }
            byte[] raw = readAll(exchange.getRequestBody());
            if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding")) && raw.length > 0) {
                raw = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(raw)));
            }
            File answer = findAnswer(host, path, query);
            int status = answer == null ? 404 : statusOf(answer);
            byte[] out = answer == null ? new byte[0] : Files.readAllBytes(answer.toPath());

            String url = scheme + "://" + (hostHeader == null ? host : hostHeader) + path
                    + (query == null ? "" : "?" + query);
            Request request = new Request(exchange.getRequestMethod(), url,
                    Collections.unmodifiableMap(headers), raw, status);
            System.out.println("[stand-in] " + request);
            synchronized (requests) {
                requests.add(request);
                requests.notifyAll();
            }

            exchange.getResponseHeaders().set("Content-Type", contentType(answer, out));
            boolean noBody = out.length == 0 || "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(status, noBody ? -1 : out.length);
            if (!noBody) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private File findAnswer(String host, String path, String query) throws IOException {
        String q = query == null ? null : "?" + query.replace("/", "%2F");
        String[] candidates = {
                q == null ? null : host + path + q, host + path,
                q == null ? null : path + q, path};
        for (String name : candidates) {
            if (name == null) continue;
            File f = new File(folder, name).getCanonicalFile();
            if (f.isDirectory()) f = new File(f, "index");
            if (f.isFile() && f.getPath().startsWith(folder.getCanonicalPath())) return f;
        }
        return null;
    }

    private static int statusOf(File answer) throws IOException {
        File status = new File(answer.getPath() + ".status");
        if (!status.isFile()) return 200;
        return Integer.parseInt(new String(Files.readAllBytes(status.toPath()),
                StandardCharsets.UTF_8).trim());
    }

    private static String contentType(File answer, byte[] out) {
        String name = answer == null ? "" : answer.getName();
        String start = new String(out, 0, Math.min(out.length, 16), StandardCharsets.UTF_8).trim();
        if (name.endsWith(".json") || start.startsWith("{") || start.startsWith("[")) {
            return "application/json; charset=utf-8";
        }
        if (name.endsWith(".html") || start.startsWith("<")) return "text/html; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        return "text/plain; charset=utf-8";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    /** stubs/server/standin.p12: system property standin.keystore, else beside the build. */
    static File keystoreFile() {
        String set = System.getProperty("standin.keystore");
        if (set != null) return new File(set);
        File here = new File("stubs/server/standin.p12");
        if (here.isFile()) return here;
        try {
            File classes = new File(StandInServer.class.getProtectionDomain().getCodeSource()
                    .getLocation().toURI());
            return new File(classes, "../../stubs/server/standin.p12");
        } catch (Exception e) {
            return here;
        }
    }

    private static KeyStore keystore() {
        try (InputStream in = new FileInputStream(keystoreFile())) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASSWORD);
            return ks;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in keystore " + keystoreFile(), e);
        }
    }

    private static SSLContext serverSslContext() {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keystore(), PASSWORD);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The CA that signed the stand-in's certificate (the one in standin-ca.crt). */
    public static Certificate caCertificate() {
        try {
            Certificate[] chain = keystore().getCertificateChain("standin");
            return chain[chain.length - 1];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A client-side TLS context trusting only the stand-in's CA. */
    public static SSLContext clientSslContext() {
        try {
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            trust.load(null, null);
            trust.setCertificateEntry("standin-ca", caCertificate());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            return ctx;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes this JVM's default TLS (HttpsURLConnection, SSLContext.getDefault) trust the stand-in. */
    public static void trustStandIn() {
        SSLContext ctx = clientSslContext();
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "stubs/answers");
        int http = args.length > 1 ? Integer.parseInt(args[1]) : 90;
        int[] https = {443};
        if (args.length > 2) {
            https = new int[args.length - 2];
            for (int i = 2; i < args.length; i++) https[i - 2] = Integer.parseInt(args[i]);
        }
        start(folder, http, https);
        System.out.println("[stand-in] serving " + folder.getAbsolutePath() + " on http " + http
                + ", https " + java.util.Arrays.toString(https) + " (Ctrl-C stops)");
        Thread.currentThread().join();
    }
}
