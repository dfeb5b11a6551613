// Stand-in for the itel crypto library (com.transsion.itel), which no registry serves.
package com.transsion.itel.crypto;

/**
 * Stand-in for the itel crypto library's body cipher (com.transsion.itel.crypto.Crypter, also
 * written as com.transsion.itel.cipher.Cipher: one type). Implementations come from
 * {@link CrypterFactory}.
 */
public interface Crypter {
    byte[] encrypt(byte[] data, String key) throws Exception;

    byte[] decrypt(byte[] data, String key) throws Exception;
}
