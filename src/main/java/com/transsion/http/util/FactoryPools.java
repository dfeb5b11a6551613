/*
 * Builds pools that wrap a Pools.Pool with a Factory and a Resetter. Acquire takes a pooled object
 * if one is available and otherwise creates one; release resets the object and hands it back to
 * the wrapped pool. For objects implementing Poolable, the PoolState in-pool flag is cleared on
 * acquire and set on release. The public entry point uses a Pools.SimplePool of the given size and
 * a reset that does nothing.
 */
package com.transsion.http.util;

import android.util.Log;

import com.transsion.http.cache.PoolState;
import com.transsion.http.util.Pools.Pool;

public final class FactoryPools {
    private static final String TAG = "FactoryPools";

    /**
     * One shared no-op instance serves every type; the unchecked cast in getNoOpResetter holds
     * because reset ignores its argument.
     */
    private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
        }
    };

    public interface Resetter<T> {
        void reset(T object);
    }

    public static <T extends Poolable> Pool<T> createPool(int size, Factory<T> factory) {
        return createPool(new Pools.SimplePool(size), factory);
    }

    private static <T extends Poolable> Pool<T> createPool(Pool<T> pool, Factory<T> factory) {
        return createPool(pool, factory, getNoOpResetter());
    }

    private static <T> Pool<T> createPool(Pool<T> pool, Factory<T> factory,
                                          Resetter<T> resetter) {
        return new ResettingPool<T>(pool, factory, resetter);
    }

    private static <T> Resetter<T> getNoOpResetter() {
        return (Resetter<T>) NO_OP_RESETTER;
    }

    private static final class ResettingPool<T> implements Pool<T> {
        private final Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        ResettingPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {

            T result = pool.acquire();
            // Null from the wrapped pool means it is empty, so a new object comes from the
            // factory.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // Both reused and newly created objects are marked as out of the pool.
            if (result instanceof FactoryPools.Poolable) {
                ((FactoryPools.Poolable) result).getPoolState().setInPool(false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof FactoryPools.Poolable) {
                ((FactoryPools.Poolable) instance).getPoolState().setInPool(true);
            }
            // Reset runs before the wrapped pool takes the object back. The in-pool flag is set
            // first and is not undone if release returns false.
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    public interface Poolable {
        /**
         * Returns the {@link PoolState} containing the logic for whether or not this object is in the
         * pool.
         */
        PoolState getPoolState();
    }

    /**
     * An interface for creating new instances for use in a pool.
     *
     * @param <T> The type of object that will be created.
     */
    @SuppressWarnings("WeakerAccess")
    public interface Factory<T> {
        T create();
    }
}
