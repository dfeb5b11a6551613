/*
 * Encrypts an event string into a file and reads one back, using AES/CBC with
 * Config.compressedBuffer as the key. The two static ciphers are built lazily on first use and
 * shared by every later call, so the key passed on later calls is not looked at. Encryption
 * failures give an empty array and read failures give an empty string; errors are logged or
 * printed, not thrown.
 */
package com.transsion.athena.cache;

import android.util.Log;

import com.transsion.athena.config.Config;
import com.transsion.athena.util.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class FileCrypto {
    private static Cipher aesDecryptCipher;
    private static Cipher aesEncryptCipher;

    private static byte[] encryptBytes(byte[] pwd, String content) throws GeneralSecurityException {
        if (aesEncryptCipher == null) {
            SecretKeySpec keySpec = new SecretKeySpec(pwd, "AES");
            aesEncryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aesEncryptCipher.init(1, keySpec, new IvParameterSpec("abcdefghijk1mnop".getBytes()));
        }
        // Returned when doFinal fails, so the caller gets zero bytes rather than an exception.
        byte[] result = new byte[0];
        try {
            return aesEncryptCipher.doFinal(content.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    private static byte[] decryptBytes(byte[] pwd, byte[] data) throws GeneralSecurityException {
        if (aesDecryptCipher == null) {
            SecretKeySpec keySpec = new SecretKeySpec(pwd, "AES");
            aesDecryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aesDecryptCipher.init(2, keySpec, new IvParameterSpec("abcdefghijk1mnop".getBytes()));
        }
        byte[] result = new byte[0];
        try {
            return aesDecryptCipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    public static void saveEncrypted(String dirPath, String event) {
        // With no key loaded, the event is dropped and no file is written.
        if (Config.compressedBuffer != null) {
            byte[] bytes;
            try {
                bytes = encryptBytes(Config.compressedBuffer, event);
            } catch (Exception e3) {
                e3.printStackTrace();
                return;
            }
            NetworkUtils.logger.info("bufferSave ".concat(String.valueOf(dirPath)));
            try {
                // An empty array from a failed encryption still reaches here and leaves an empty
                // file at dirPath. Any existing file at that path is replaced.
                FileOutputStream outputStream = new FileOutputStream(dirPath);
                outputStream.write(bytes);
                outputStream.close();
            } catch (Exception e2) {
                NetworkUtils.logger.error(Log.getStackTraceString(e2));
            }
        }
    }

    public static String readDecrypted(File file) {
        if (!file.exists()) {
            return "";
        }
        try {
            FileInputStream inputStream = new FileInputStream(file);
            // Sizes the buffer from available() and does a single read, so the whole file is
            // expected to arrive in one call.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();
            // A decryption failure yields an empty array, which decodes to an empty string.
            return new String(decryptBytes(Config.compressedBuffer, bytes));
        } catch (Exception e) {
            NetworkUtils.logger.error(Log.getStackTraceString(e));
            return "";
        }
    }
}
