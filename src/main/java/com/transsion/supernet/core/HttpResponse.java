/*
 * Base type for a received response: subclasses fill the public code, headers, contentLength and
 * originRequest fields and supply the body readers. getHeader returns only the first value stored
 * under the exact key. getSecureHeader adds Base64 decoding and Crypto.decrypt with HttpClient.key
 * on top of it.
 */
package com.transsion.supernet.core;

import android.util.Base64;

import com.transsion.supernet.crypto.Crypto;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public abstract class HttpResponse {

    /**
     * origin request
     */
    public HttpRequest originRequest;

    /**
     * response code
     */
    public int code;

    /**
     * content-length， default 1
     */
    public long contentLength = 1L;

    /**
     * response headers
     */
    public Map<String, List<String>> headers;

    public abstract String readBody() throws IOException;

    public abstract void closeBody();

    public abstract InputStream openBody() throws IOException;

    /**
     * Requires headers to be set, and a key that is missing or mapped to an empty list gives null.
     */
    public String getHeader(String key) {
        List<String> value = headers.get(key);
        if (value == null || value.isEmpty()) {
            return null;
        }
        return value.get(0);
    }

    public String getSecureHeader(String key) {
        String value = getHeader(key);

        if (value == null) {
            return null;
        }

        // Decoding sits outside the try, so a value that is not valid Base64 throws instead of
        // returning null, while any decrypt failure returns null.
        byte[] result = Base64.decode(value, 0);

        try {
            return Crypto.decrypt(result, HttpClient.key);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "HttpResponse{" +
                "originRequest=" + originRequest +
                ", code=" + code +
                ", contentLength=" + contentLength +
                ", headers=" + headers +
                '}';
    }
}
