package r.z.a;

import f.b.c.f_2;
import f.b.c.v;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import p.d0;
import p.f0;

import r.h_2;
import r.u;

public final class a extends h_2.a
{
    /**
     * Convenience factory that wraps a freshly constructed f_2 with no extra setup.
     */
    public static a f()
    {
        return g(new f_2());
    }

    public static a g(f_2 gson)
    {
        // Rejecting null here makes a missing instance fail at creation, not at first conversion.
        if (gson == null)
        {
            throw new NullPointerException("gson == null");
        }
        return new a(gson);
    }

    private final f_2 gson;

    private a(f_2 gson)
    {
        this.gson = gson;
    }

    @Override
    public h_2<?, d0> c(Type type,
            Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations,
            u retrofit)
    {
        // Adapter lookup uses only the declared type; the annotations and u arguments are ignored.
        v<?> adapter = gson.k(f.b.c.z.a.b(type));
        return new b<>(gson, adapter);
    }

    @Override
    public h_2<f0, ?> d(Type type,
            Annotation[] annotations,
            u retrofit)
    {
        v<?> adapter = gson.k(f.b.c.z.a.b(type));
        return new c_2<>(gson, adapter);
    }
}
