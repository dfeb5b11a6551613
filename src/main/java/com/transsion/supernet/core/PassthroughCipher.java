/*
 * Crypter that ignores the key and returns the given array itself from both encrypt and decrypt.
 */
package com.transsion.supernet.core;

import com.transsion.itel.crypto.Crypter;

public class PassthroughCipher implements Crypter {
    @Override
    public byte[] encrypt(byte[] data, String key) throws Exception {
        return data;
    }

    @Override
    public byte[] decrypt(byte[] data, String key) throws Exception {
        return data;
    }
}
