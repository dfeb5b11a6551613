/*
 * Wraps one AES/CBC/PKCS5Padding cipher for encryption and one for decryption, both initialised
 * once with the same key and a fixed IV. Every failure becomes a null result after the stack trace
 * is printed.
 */
package com.transsion.athena.cache;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    private Cipher aesDecryptCipher;
    private Cipher aesEncryptCipher;

    /**
     * Mode 1 is Cipher.ENCRYPT_MODE and 2 is Cipher.DECRYPT_MODE. If init throws, for example on a
     * key of invalid AES length, later encrypt and decrypt calls return null.
     */
    public AesCipher(byte[] pwd) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(pwd, "AES");
            this.aesEncryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.aesEncryptCipher.init(1, keySpec, new IvParameterSpec("abcdefghijk1mnop".getBytes()));
            SecretKeySpec keySpec2 = new SecretKeySpec(pwd, "AES");
            this.aesDecryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.aesDecryptCipher.init(2, keySpec2, new IvParameterSpec("abcdefghijk1mnop".getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * doFinal resets the cipher to its initialised state, so one instance can encrypt message
     * after message.
     */
    public final byte[] encrypt(String msg) {
        if (this.aesEncryptCipher != null) {
            try {
                return this.aesEncryptCipher.doFinal(msg.getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public final byte[] decrypt(byte[] msg) {
        if (this.aesDecryptCipher != null) {
            try {
                return this.aesDecryptCipher.doFinal(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
