/*
 * Hashes a CacheKey by borrowing a SHA-256 holder from a pool, letting the key feed its bytes into
 * the digest, hex-encoding the result and returning the holder.
 */
package com.transsion.http.cache;

import com.transsion.http.CacheKey;
import com.transsion.http.util.FactoryPools;
import com.transsion.http.util.Md5Utils;
import com.transsion.http.util.Pools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a cache key into a file-safe name for the disk cache: the SHA-256 of the key in lower-case
 * hex (64 characters of [a-f0-9]). The digests are pooled.
 */
public class KeyHasher {
    private final Pools.Pool<DigestHolder> digestPool = FactoryPools.createPool(10,
            new FactoryPools.Factory<DigestHolder>() {
                @Override
                public DigestHolder create() {
                    try {
                        return new DigestHolder(MessageDigest.getInstance("SHA-256"));
                    } catch (NoSuchAlgorithmException e) {
                        throw new RuntimeException(e);
                    }
                }
            });

    public String hash(CacheKey key) {
        DigestHolder holder;
        // The pool is only touched inside these synchronized blocks, while the hashing itself runs
        // unlocked on the borrowed digest.
        synchronized (digestPool) {
            holder = digestPool.acquire();
        }
        holder.getPoolState().throwIfInPool();
        try {
            key.updateDigest(holder.digest);
            // digest() also resets the MessageDigest, so the holder goes back clean for its next
            // user.
            return Md5Utils.toHexString(holder.digest.digest());
        } finally {
            synchronized (digestPool) {
                // Release sits in finally, so a key that throws while updating the digest still
                // returns its holder.
                digestPool.release(holder);
            }
        }
    }

    private static final class DigestHolder implements FactoryPools.Poolable {
        final MessageDigest digest;
        private final PoolState poolState = new PoolState();

        DigestHolder(MessageDigest digest) {
            this.digest = digest;
        }

        @Override
        public PoolState getPoolState() {
            return poolState;
        }
    }
}
