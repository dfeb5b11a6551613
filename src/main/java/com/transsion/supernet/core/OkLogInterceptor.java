/*
 * Logs each request and its response through a Logger at a chosen detail level. NONE passes the
 * call straight through, BASIC logs start and end lines, HEADERS adds the headers, and BODY adds
 * the bodies. JSON and plain-text bodies are decrypted with the crypter named by the request's
 * itel-encode header and HttpClient.key, so the log shows plaintext while the encrypted bytes go
 * over the network. Bodies are read from separate or cloned buffers, so the request and response
 * still pass through unchanged. The level is volatile and read once per exchange, so setLevel may
 * be called while requests are running.
 */
package com.transsion.supernet.core;

import android.util.Log;

import com.transsion.itel.crypto.Crypter;
import com.transsion.itel.crypto.CrypterFactory;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

/**
 * Logs requests and responses; JSON and plain text bodies are decrypted before they are logged.
 */
public final class OkLogInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset ISO88591 = Charset.forName("ISO8859-1");

    private final Logger logger;

    /**
     * Starts at NONE, so a new interceptor logs nothing until setLevel is called.
     */
    private volatile Level level = Level.NONE;

    public OkLogInterceptor() {
        this(Logger.DEFAULT);
    }

    public OkLogInterceptor(Logger logger) {
        this.logger = logger;
    }

    private boolean hasEncodedBody(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // Any Content-Encoding other than identity or gzip counts as encoded, and request body
        // logging then stops at a summary line.
        return contentEncoding != null && !"identity".equalsIgnoreCase(contentEncoding) && !"gzip".equalsIgnoreCase(contentEncoding);
    }

    public OkLogInterceptor setLevel(Level level) {
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Read once into a local, so a concurrent setLevel cannot change the level partway through
        // one exchange.
        Level level = this.level;

        Request request = chain.request();

        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        boolean logBody = level == Level.BODY;
        // BODY implies HEADERS, so body logging always includes the header lines.
        boolean logHeaders = logBody || level == Level.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        String requestStartMessage =
                "--> " + request.method() + ' ' + request.url() + (connection != null ? " " + connection.protocol() : "");
        // Without header logging, the body size goes on the start line instead; contentLength may
        // be -1 when the size is unknown.
        if (!logHeaders && hasRequestBody) {
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        logger.log(requestStartMessage);

        if (logHeaders) {
            if (hasRequestBody) {
                // Log the content headers of the request body itself.
                if (requestBody.contentType() != null) {
                    logger.log("Content-Type: " + requestBody.contentType());
                }
                // -1 means the length is unknown, so the line is skipped.
                if (requestBody.contentLength() != -1) {
                    logger.log("Content-Length: " + requestBody.contentLength());
                }
            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    logger.log(name + ": " + headers.value(i));
                }
            }

            if (!logBody || !hasRequestBody) {
                logger.log("--> END " + request.method());
            } else if (hasEncodedBody(request.headers())) {
                logger.log("--> END " + request.method() + " (encoded body omitted)");
            } else {
                Buffer buffer = new Buffer();
                // Writes the body into a local buffer used only for logging; the request passed on
                // to proceed is not changed.
                requestBody.writeTo(buffer);

                logger.log("");
                Charset charset = UTF8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    contentType.charset(UTF8);
                }


                String typeName;
                if (contentType != null) {
                    typeName = contentType.type() + "/" + contentType.subtype();
                } else {
                    typeName = "unknown type";
                }


                // Only JSON and plain text are decrypted; type and subtype are compared without
                // parameters such as charset.
                if ("application/json".equalsIgnoreCase(typeName) || "text/plain".equalsIgnoreCase(typeName)) {
                    try {
                        // Uses the encode type the request was encrypted with. Any decryption
                        // error is ignored, so logging never fails the request.
                        Crypter crypter = CrypterFactory.create(request.header("itel-encode"));
                        byte[] bytes = crypter.decrypt(buffer.clone().readByteArray(), HttpClient.key);
                        logger.log(new String(bytes));
                    } catch (Exception e) {
                        // ignore
                    }
                    logger.log("--> END " + request.method() + " (" + requestBody.contentLength() + "-byte body)");
                } else {
                    logger.log("--> END " + request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)");
                }
            }
        }


        // Times only the rest of the chain, not the logging above.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // Logs the failure and rethrows it, so the caller still sees the original exception.
            logger.log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        // A contentLength of -1 is shown as unknown-length.
        String  bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        logger.log("<-- "
                + response.code()
                + (response.message().isEmpty() ? "" : ' ' + response.message())
                + ' ' + response.request().url()
                + " (" + tookMs + "ms"
                + (!logHeaders ? ", " + bodySize + " body" : "")
                + ')');

        if (logHeaders) {
            Headers headers = response.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                logger.log(headers.name(i) + ": " + headers.value(i));
            }

            MediaType contentType = responseBody.contentType();

            String type = null;
            if(contentType != null) {
                type = contentType.toString();
                // Drops parameters, so "application/json; charset=utf-8" compares as
                // "application/json".
                if (type.contains(";")) {
                    type = type.substring(0, type.indexOf(";"));
                }
            }

            // Responses that cannot carry a body get only the end line.
            if (!logBody || !HttpHeaders.hasBody(response)) {
                logger.log("<-- END HTTP");
            } else if (contentType == null) {
                logger.log("<-- END HTTP, unknown content-type, omitted");
            } else if (!"application/json".equals(type)
                    && !"text/plain".equals(type)) {
                logger.log("<-- END HTTP (encoded body omitted)");
            } else {
                Charset charset = UTF8;

                BufferedSource source = responseBody.source();
                // Loads the whole body into the source's own buffer, which is only cloned below
                // and never consumed, so the caller can still read every byte.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();

                Long gzippedLength = null;
                // headers here are the response headers read above.
                if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
                    gzippedLength = buffer.size();
                    GzipSource gzippedResponseBody = null;
                    try {
                        // Decompresses a clone so the source keeps the compressed bytes for the
                        // caller; buffer then holds the decompressed bytes.
                        gzippedResponseBody = new GzipSource(buffer.clone());
                        buffer = new Buffer();
                        buffer.writeAll(gzippedResponseBody);
                    } finally {
                        if (gzippedResponseBody != null) {
                            gzippedResponseBody.close();
                        }
                    }
                }

                // Checks the body after any decompression, so binary data is neither decrypted nor
                // printed.
                if (!isPlaintext(buffer)) {
                    logger.log("");
                    logger.log("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                    return response;
                }

                // An unknown length (-1) still enters this branch; only a declared zero-length
                // body skips decryption.
                if (contentLength != 0) {
                    logger.log("");
                    try {
                        // The response is decrypted with the encode type taken from the request
                        // header.
                        Crypter crypter = CrypterFactory.create(request.header("itel-encode"));
                        byte[] bytes = crypter.decrypt(buffer.clone().readByteArray(), HttpClient.key);
                        logger.log(new String(bytes));
                    } catch (Exception e) {
                        // Decryption failures go to the Android log rather than the configured
                        // logger, and the response is still returned.
                        Log.e("[SUPER NET]", e.toString(), e);
                    }
                }



                if (gzippedLength != null) {
                    logger.log("<-- END HTTP (" + buffer.size() + "-byte"
                            + ", " + gzippedLength + "-gzipped-byte body)");
                } else {
                    logger.log("<-- END HTTP (" + buffer.size() + "-byte body)");
                }
            }
        }

        return response;
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    static boolean isPlaintext(Buffer buffer) {
        // Samples at most 64 bytes and 16 code points. Example: a body starting with a NUL byte
        // returns false, while text containing tabs or newlines passes because whitespace is
        // allowed.
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    /**
     * Ordered from least to most output; intercept treats BODY as including HEADERS, and HEADERS
     * as including the BASIC lines.
     */
    public enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }
}
