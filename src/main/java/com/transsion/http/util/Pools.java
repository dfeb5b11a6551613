/*
 * Fixed-size object pools: release parks an instance in an array slot, and acquire hands back the
 * most recently released one.
 */
package com.transsion.http.util;

/**
 * Object pools: a Pool hands out kept instances and takes them back.
 */
public final class Pools {

    public interface Pool<T> {
        /** A kept instance, or null when the pool is empty. */
        T acquire();

        /** Keeps the instance; false when the pool is full. */
        boolean release(T instance);
    }

    /** A pool of at most maxPoolSize instances; not thread-safe. */
    public static class SimplePool<T> implements Pool<T> {
        private final Object[] pool;
        private int poolSize;

        public SimplePool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            // Capacity is fixed here; the pool never grows.
            pool = new Object[maxPoolSize];
        }

        @Override
        @SuppressWarnings("unchecked")
        public T acquire() {
            // Last in, first out: with A then B released, acquire returns B, then A, then null.
            if (poolSize > 0) {
                final int lastPooledIndex = poolSize - 1;
                T instance = (T) pool[lastPooledIndex];
                pool[lastPooledIndex] = null;
                poolSize--;
                return instance;
            }
            return null;
        }

        @Override
        public boolean release(T instance) {
            // An identity scan of the kept instances, so releasing the same object twice throws
            // instead of letting two callers share it.
            for (int i = 0; i < poolSize; i++) {
                if (pool[i] == instance) {
                    throw new IllegalStateException("Already in the pool!");
                }
            }
            if (poolSize < pool.length) {
                pool[poolSize] = instance;
                poolSize++;
                return true;
            }
            // A full pool keeps nothing; the caller still owns the instance.
            return false;
        }
    }

    private Pools() {
    }
}
