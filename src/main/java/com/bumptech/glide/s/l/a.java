package com.bumptech.glide.s.l;

import android.util.Log;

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
  private static final class e_2<T> implements e.g.l.e_2<T> {
    private final d_2<T> a;
    private final g_2<T> b;
    private final e.g.l.e_2<T> c;

    e_2(e.g.l.e_2<T> pool, d_2<T> factory, g_2<T> resetter) {
      this.c = pool;
      this.a = factory;
      this.b = resetter;
    }

    @Override
    public T b() {
      T result = c.b();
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
    public boolean a(T instance) {
      if (instance instanceof f_2) {
        ((f_2) instance).e().b(true);
      }
      b.a(instance);
      return c.a(instance);
    }
  }

  private static <T extends f_2> e.g.l.e_2<T> a(e.g.l.e_2<T> pool,
      d_2<T> factory) {
    return b(pool, factory, c());
  }

  private static <T> e.g.l.e_2<T> b(e.g.l.e_2<T> pool, d_2<T> factory,
      g_2<T> resetter) {
    return new e_2<>(pool, factory, resetter);
  }

  @SuppressWarnings("unchecked")
  private static <T> g_2<T> c() {
    return (g_2<T>) a;
  }


  public static <T extends f_2> e.g.l.e_2<T> d(int subPoolSize,
      d_2<T> factory) {
    e.g.l.e_2<T> pool = new e.g.l.g_2<>(subPoolSize);
    return a(pool, factory);
  }

  public static <T> e.g.l.e_2<List<T>> e() {
    return f(20);
  }

  public static <T> e.g.l.e_2<List<T>> f(int subPoolSize) {
    return b(
        new e.g.l.g_2<List<T>>(subPoolSize),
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
