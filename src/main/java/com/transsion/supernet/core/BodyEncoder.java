/*
 * Encrypts an outgoing request body in place and records the encode type it applied in the
 * itel-encode header, choosing that type from the request's timeout string. A null or empty body
 * is never encrypted and only gets type "3". Encryption uses the static HttpClient.key, so a
 * client must have been constructed first for the key to be set. Any failure while choosing or
 * running the crypter is rethrown as an unchecked HttpEncDncException.
 */
package com.transsion.supernet.core;

import android.util.Log;

import com.transsion.itel.crypto.Crypter;
import com.transsion.itel.crypto.CrypterFactory;

import java.util.Objects;

public class BodyEncoder {
    public static void encode(HttpRequest request) {
        // Taken before the body is replaced, so the log line can compare the original size with
        // the encrypted size.
        int originLen = 0;
        if (request.body != null) {
            originLen = request.body.length;
        }

        if (request.body == null || request.body.length == 0) {
            request.headers.put("itel-encode", "3");
            return;
        }

        String encodeType = null;

        boolean log;
        int afterEncodeLen;
        try {
            Crypter crypter;

            // Logging is on for timeout "2", and also for large bodies in the "1000" branch below.
            log = Objects.equals(request.timeout, "2");
            if (Objects.equals(request.timeout, "1000")) {
                // Example: with timeout "1000", a 201-byte body gets type "2" and is logged, while
                // a 200-byte body gets type "3".
                if (request.body.length > 200) {
                    encodeType = "2";
                    request.headers.put("itel-encode", encodeType);
                    log = true;
                    crypter = CrypterFactory.create("2");
                } else {
                    encodeType = "3";
                    request.headers.put("itel-encode", encodeType);
                    crypter = CrypterFactory.create("3");
                }
            } else if (Objects.equals(request.timeout, "0")) {
                request.headers.put("itel-encode", "0");
                crypter = new PassthroughCipher();
                encodeType = "0";
            } else {
                // Any other timeout value is passed straight through as both the header value and
                // the crypter type.
                encodeType = request.timeout;
                request.headers.put("itel-encode", request.timeout);
                crypter = CrypterFactory.create(request.timeout);
            }
            // Replaces the body array, so the caller's request holds the encrypted bytes
            // afterwards.
            request.body = crypter.encrypt(request.body, HttpClient.key);
            afterEncodeLen = request.body.length;
        } catch (Exception e) {
            throw new HttpError.HttpEncDncException("supernet 加密错误", e);
        }

        if (log) {
            Log.i("[SUPER NET]", "origin: " + originLen + ", afterEncode: " + afterEncodeLen + ", encodeType: " + encodeType);
        }
    }
}
