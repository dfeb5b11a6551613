package com.transsion.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Encodes a device id (IMEI, ANDROID_ID) so the raw id is never kept or sent: its MD5 in
     * lower-case hex.
     */
    public static String encode(String value) {
        return hash(value, "MD5");
    }

    /**
     * Lower-case hex digest of the UTF-8 bytes with the given algorithm ("MD5", "SHA-1"). A null
     * value or an unknown algorithm gives "".
     */
    public static String hash(String value, String algorithm) {
        if (value == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[2 * i] = HEX[(digest[i] >> 4) & 0xf];
                out[2 * i + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * The cache key of a name (a placement id, a URL): 32 lower-case hex characters, also valid
     * as a DiskLruCache key. Writers and readers of the same entries call this one function.
     */
    public static String toHashKey(String key) {
        return hash(key, "MD5");
    }
}
