/*
 * Wraps androidx Pools so that acquire falls back to a factory when the pool is empty and release
 * resets an instance before offering it back. For Poolable objects, every acquire and release also
 * switches the object's StateVerifier between in use and recycled. threadSafe builds a
 * synchronized pool of Poolable objects with a resetter that does nothing. threadSafeList pools
 * ArrayLists that are cleared on return.
 */
package com.bumptech.glide.s.l;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {

  // shared reset callback that leaves returned instances untouched
  private static final Resetter<Object> EMPTY_RESETTER =
      new Resetter<Object>() {
        @Override
        public void reset(Object object) {
        }
      };

  // pool wrapper that creates missing instances and resets the ones handed back
  private static final class FactoryPool<T> implements Pools.Pool<T> {
    private final Factory<T> factory;
    private final Resetter<T> resetter;
    private final Pools.Pool<T> pool;

    FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      // The pool is tried first, and the factory runs only when the pool has nothing stored.
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        // This check comes first, so the class name string is built only when verbose logging is
        // on for this tag.
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      if (result instanceof Poolable) {
        ((Poolable) result).getVerifier().setRecycled(false);
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      if (instance instanceof Poolable) {
        ((Poolable) instance).getVerifier().setRecycled(true);
      }
      // The resetter runs before pool.release, so an instance is reset even when a full pool
      // refuses it and release returns false.
      resetter.reset(instance);
      return pool.release(instance);
    }
  }

  private static <T extends Poolable> Pools.Pool<T> build(Pools.Pool<T> pool,
      Factory<T> factory) {
    return build(pool, factory, emptyResetter());
  }

  private static <T> Pools.Pool<T> build(Pools.Pool<T> pool, Factory<T> factory,
      Resetter<T> resetter) {
    return new FactoryPool<>(pool, factory, resetter);
  }

  @SuppressWarnings("unchecked")
  private static <T> Resetter<T> emptyResetter() {
    // The cast holds for any T because the shared resetter never reads its argument.
    return (Resetter<T>) EMPTY_RESETTER;
  }


  public static <T extends Poolable> Pools.Pool<T> threadSafe(int subPoolSize,
      Factory<T> factory) {
    Pools.Pool<T> pool = new Pools.SynchronizedPool<>(subPoolSize);
    return build(pool, factory);
  }

  public static <T> Pools.Pool<List<T>> threadSafeList() {
    // By default each pool stores 20 lists; lists released beyond that are not kept.
    return threadSafeList(20);
  }

  public static <T> Pools.Pool<List<T>> threadSafeList(int subPoolSize) {
    return build(
        new Pools.SynchronizedPool<List<T>>(subPoolSize),
        new Factory<List<T>>() {
          @Override
          public List<T> create() {
            return new ArrayList<>();
          }
        },
        new Resetter<List<T>>() {
          @Override
          public void reset(List<T> object) {
            // Because lists are cleared on release, every list handed out by acquire is empty,
            // whether it is new or reused.
            object.clear();
          }
        });
  }

  public interface Poolable {
    StateVerifier getVerifier();
  }

  public interface Factory<T> {
    T create();
  }

  public interface Resetter<T> {
    void reset(T object);
  }
}
