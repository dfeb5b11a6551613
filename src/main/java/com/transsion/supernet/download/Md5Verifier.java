/*
 * Accumulates MD5 over the downloaded bytes and compares the final digest, written as lowercase
 * hex, with the expected string by exact equality.
 */
package com.transsion.supernet.download;

import java.security.MessageDigest;

class Md5Verifier implements Verifier {
    private MessageDigest digest;

    Md5Verifier(MessageDigest digest) {
        this.digest = digest;
    }

    @Override
    public void update(byte[] buffer, int offset, int length) {
        digest.update(buffer, offset, length);
    }

    private String hexDigest() {
        byte[] bytes = digest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each signed byte maps to 0 to 255 and is padded to two digits, so -1 gives ff and 10
            // gives 0a; digest() also resets the digest.
            int u = b;
            if (u < 0) u += 256;
            if (u < 16)
                sb.append("0");
            sb.append(Integer.toHexString(u));
        }
        return sb.toString();
    }


    @Override
    public boolean match(String hash) {
        return hexDigest().equals(hash);
    }
}
