/*
 * Receives every written chunk in order, then says whether an expected hash matches.
 */
package com.transsion.supernet.download;

public interface Verifier {
    void update(byte[] buffer, int offset, int length);
    boolean match(String hash);
}
