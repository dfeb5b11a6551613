/*
 * Hex digests of strings. encode and toHashKey both run hash with MD5, so the same input always
 * gives the same 32-character result, 16 digest bytes at two hex digits each.
 */
package com.transsion.core.util;

import com.transsion.http.util.Md5Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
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
            // Hashing the UTF-8 bytes keeps results the same whatever the device's default charset
            // is.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
            return Md5Utils.toHexString(digest);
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
