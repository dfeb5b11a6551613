package com.transsion.supernet.core;

import com.transsion.itel.cipher.Cipher;

public class PassthroughCipher implements Cipher {
    @Override
    public byte[] encrypt(byte[] data, String key) throws Exception {
        return data;
    }

    @Override
    public byte[] decrypt(byte[] data, String key) throws Exception {
        return data;
    }
}
