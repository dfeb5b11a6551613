/*
 * Turns a request's settings into an open HttpURLConnection: URL, optional socket factory, method,
 * timeouts and headers, then writes the body when there is one. The caller reads the response and
 * disconnects.
 */
package com.transsion.http.config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens the connection of a request and sends its headers and body.
 */
public class RequestFactory {
    private final HttpConfigHolder config;

    public RequestFactory(HttpConfigHolder config) {
        this.config = config;
    }

    public HttpURLConnection create() throws IOException {
        // '|' may not stand in a URL's request line: it goes out percent-encoded, which a server
        // decodes to the same value.
        HttpURLConnection connection = (HttpURLConnection) new URL(config.url.replace("|", "%7C")).openConnection();
        // Only an https connection takes the factory; a plain http URL ignores it.
        if (connection instanceof HttpsURLConnection && config.sslSocketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(config.sslSocketFactory);
        }
        connection.setRequestMethod(config.method);
        connection.setConnectTimeout(config.connectTimeout);
        connection.setReadTimeout(config.readTimeout);
        // Keeps the platform's own HTTP cache out of the way, leaving caching to the disk cache in
        // CacheLoader.
        connection.setUseCaches(false);
        for (Map.Entry<String, String> header : config.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (config.content != null) {
            byte[] body = config.content.getBytes(StandardCharsets.UTF_8);
            // The JSON type is only a default; a Content-Type header set by the builder is kept.
            if (!config.headers.containsKey("Content-Type")) {
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            }
            connection.setDoOutput(true);
            // The length is known up front, so the body is sent as one fixed-length stream;
            // writing a different number of bytes fails.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                // Closing the stream ends the body; the response is read later through the
                // returned connection.
                out.close();
            }
        }
        return connection;
    }
}
