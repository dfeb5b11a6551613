/*
 * Pairs a tid with its TrackConfig, the index of the key chosen for it, and the cipher built from
 * that key. TrackStore owns these objects and persists the tid, index and config but not the
 * cipher, which getCipher rebuilds on demand.
 */
package com.transsion.athena.entry.config;

import com.transsion.athena.cache.AesCipher;
import com.transsion.athena.util.NetworkUtils;

public final class TrackState {

    public TrackState() {
    }

    public TrackState(int tid, TrackConfig config) {

        this.tid = tid;
        this.config = config;
    }

    private int tid;

    /**
     * -1 means no key has been chosen yet; TrackStore.getCipher then picks one.
     */
    private int passwordIndex = -1;
    private TrackConfig config = new TrackConfig();
    private AesCipher cipher;


    public final void setTid(int tid) {
        this.tid = tid;
    }

    public final int getTid() {
        return tid;
    }


    public final void setPasswordIndex(int passwordIndex) {
        NetworkUtils.logger.e(tid + " Password index:" + passwordIndex);
        if (tid == 0) {
            NetworkUtils.logger.e(tid + " Password index:" + passwordIndex);
        }
        this.passwordIndex = passwordIndex;
    }

    public final int getPasswordIndex() {
        return passwordIndex;
    }

    public final TrackConfig getConfig() {
        return config;
    }

    public final void setCipher(AesCipher cipher) {
        this.cipher = cipher;

    }

    public final AesCipher getCipher() {
        return cipher;
    }

}
