// Stand-in for the itel crypto library (com.transsion.itel), which no registry serves.
package com.transsion.itel.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the itel crypto library's factory (com.transsion.itel.crypto.CrypterFactory, also
 * written as com.transsion.itel.cipher.CipherFactory.getCipher). The work is done by the JDK's
 * AES-128 (ECB, PKCS5 padding) with the caller's 16-character key. Encode types as the callers use
 * them: "0" passes the bytes through; "1" and "3" are AES; "2" (chosen for bodies over 200 bytes)
 * gzips before AES. Any other type is rejected.
 */
public final class CrypterFactory {
    private CrypterFactory() {
    }

    public static Crypter create(String type) {
        if ("0".equals(type)) {
            return new AesCrypter(false, false);
        } else if ("1".equals(type) || "3".equals(type)) {
            return new AesCrypter(true, false);
        } else if ("2".equals(type)) {
            return new AesCrypter(true, true);
        }
        throw new IllegalArgumentException("unknown encode type: " + type);
    }

    private static final class AesCrypter implements Crypter {
        private final boolean aes;
        private final boolean gzip;

        AesCrypter(boolean aes, boolean gzip) {
            this.aes = aes;
            this.gzip = gzip;
        }

        @Override
        public byte[] encrypt(byte[] data, String key) throws Exception {
            byte[] plain = gzip ? gzip(data) : data;
            return aes ? aes(Cipher.ENCRYPT_MODE, plain, key) : plain;
        }

        @Override
        public byte[] decrypt(byte[] data, String key) throws Exception {
            byte[] plain = aes ? aes(Cipher.DECRYPT_MODE, data, key) : data;
            return gzip ? gunzip(plain) : plain;
        }

        private static byte[] aes(int mode, byte[] data, String key) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"));
            return cipher.doFinal(data);
        }

        private static byte[] gzip(byte[] data) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream zip = new GZIPOutputStream(out);
            zip.write(data);
            zip.close();
            return out.toByteArray();
        }

        private static byte[] gunzip(byte[] data) throws IOException {
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        }
    }
}
