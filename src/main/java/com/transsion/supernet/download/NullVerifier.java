/*
 * Ignores all data and reports a match for any hash, including null.
 */
package com.transsion.supernet.download;

class NullVerifier implements Verifier {

    @Override
    public void update(byte[] buffer, int offset, int length) {

    }

    @Override
    public boolean match(String hash) {
        return true;
    }
}
