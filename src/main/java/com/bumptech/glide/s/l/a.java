package com.bumptech.glide.s.l;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public final class a {

  // shared reset callback that leaves returned instances untouched
  private static final g_2<Object> a =
      new g_2<Object>() {
        @Override
        public void a(Object object) {
        }
      };

  // pool wrapper that creates missing instances and resets the ones handed back
  private static final class e_2<T> implements Pools.Pool<T> {
    private final d_2<T> a;
    private final g_2<T> b;
    private final Pools.Pool<T> c;

    e_2(Pools.Pool<T> pool, d_2<T> factory, g_2<T> resetter) {
      this.c = pool;
      this.a = factory;
      this.b = resetter;
    }

    @Override
    public T acquire() {
      T result = c.acquire();
      if (result == null) {
        result = a.a();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      if (result instanceof f_2) {
        ((f_2) result).e().b(false);
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      if (instance instanceof f_2) {
        ((f_2) instance).e().b(true);
      }
      b.a(instance);
      return c.release(instance);
    }
  }

  private static <T extends f_2> Pools.Pool<T> a(Pools.Pool<T> pool,
      d_2<T> factory) {
    return b(pool, factory, c());
  }

  private static <T> Pools.Pool<T> b(Pools.Pool<T> pool, d_2<T> factory,
      g_2<T> resetter) {
    return new e_2<>(pool, factory, resetter);
  }

  @SuppressWarnings("unchecked")
  private static <T> g_2<T> c() {
    return (g_2<T>) a;
  }


  public static <T extends f_2> Pools.Pool<T> d(int subPoolSize,
      d_2<T> factory) {
    Pools.Pool<T> pool = new Pools.SynchronizedPool<>(subPoolSize);
    return a(pool, factory);
  }

  public static <T> Pools.Pool<List<T>> e() {
    return f(20);
  }

  public static <T> Pools.Pool<List<T>> f(int subPoolSize) {
    return b(
        new Pools.SynchronizedPool<List<T>>(subPoolSize),
        new d_2<List<T>>() {
          @Override
          public List<T> a() {
            return new ArrayList<>();
          }
        },
        new g_2<List<T>>() {
          @Override
          public void a(List<T> object) {
            object.clear();
          }
        });
  }

  public interface f_2 {
    c_2 e();
  }

  public interface d_2<T> {
    T a();
  }

  public interface g_2<T> {
    void a(T object);
  }
}
