package r.z.a;

import f.b.c.f_2;
import f.b.c.m_2;
import f.b.c.v;

import p.f0;

import r.h_2;

final class c_2<T> implements h_2<f0, T>
{
    private final f_2 gson;
    private final v<T> adapter;

    c_2(f_2 gson, v<T> adapter)
    {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T a(f0 value)
    {
        f.b.c.a0.a jsonReader = gson.o(value.a());
        try {
            T result = adapter.b(jsonReader);
            // Content left after the value is an error, not silently ignored.
            if (jsonReader.l0() != f.b.c.a0.b.END_DOCUMENT) {
                throw new m_2("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            value.close();
        }
    }
}
