/*
 * A flag a pooled object keeps while it sits in its pool; throwIfInPool fails any use made after
 * release.
 */
package com.transsion.http.cache;

/**
 * Whether a pooled object is in its pool, so that one taken out of a pool and used after it was
 * given back is caught.
 */
public class PoolState {
    private volatile boolean inPool;

    public void setInPool(boolean inPool) {
        this.inPool = inPool;
    }

    public void throwIfInPool() {
        if (inPool) {
            throw new IllegalStateException("Already released");
        }
    }
}
