/*
 * Static crypto helpers: AES-CBC decryption with PKCS5 padding and a fixed IV, and an MD5 digest
 * returned as lowercase hex. DeviceInfo and HttpClient use md5Hex to hash device values and to
 * derive the key.
 */
package com.transsion.supernet.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    /**
     * The same IV is used for every decryption.
     */
    private static String iv = "1020304050607080";

    public static String decrypt(byte[] data, String key) throws Exception {
        // The ASCII bytes of the key are used directly as the AES key, so it must be 16, 24 or 32
        // characters long; DeviceInfo.getKey produces 16.
        byte[] bytes = key.getBytes("ASCII");
        SecretKeySpec secretKey = new SecretKeySpec(bytes, "AES");


        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

        byte[] original = cipher.doFinal(data);
        return new String(original, "utf-8");
    }

    public static String md5Hex(String args) throws NoSuchAlgorithmException {
        if (args == null) {
            throw new IllegalArgumentException("args is null");
        } else {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            // Hashes the string's bytes in the platform default charset.
            messagedigest.update(args.getBytes());
            byte[] bytes = messagedigest.digest();
            StringBuilder stringbuffer = new StringBuilder();
            byte[] digestBytes = bytes;
            int length = bytes.length;

            for (int i = 0; i < length; ++i) {
                int j = digestBytes[i];
                // Turns the signed byte into the range 0 to 255; example: -1 becomes 255 and is
                // written as "ff".
                if (j < 0) {
                    j += 256;
                }

                // Pads values below 16 with a leading zero so every byte gives two hex digits, 32
                // characters in all; example: 10 becomes "0a".
                if (j < 16) {
                    stringbuffer.append("0");
                }

                stringbuffer.append(Integer.toHexString(j));
            }

            return stringbuffer.toString();
        }
    }
}
