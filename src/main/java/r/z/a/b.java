package r.z.a;

import f.b.c.f_2;
import f.b.c.v;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import p.d0;
import p.y;

import r.h_2;

final class b<T> implements h_2<T, d0>
{
    /**
     * Every body built here carries this content type, matching the UTF-8 writer below.
     */
    private static final y MEDIA_TYPE = y.e("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final f_2 gson;
    private final v<T> adapter;

    b(f_2 gson, v<T> adapter)
    {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public d0 a(T value) throws IOException
    {
        q.f_2 buffer = new q.f_2();
        // Characters are encoded as UTF-8 to agree with the charset declared in MEDIA_TYPE.
        Writer writer = new OutputStreamWriter(buffer.Y(), UTF_8);
        f.b.c.a0.c_2 jsonWriter = gson.p(writer);
        adapter.d(jsonWriter, value);
        // Closed before the buffer is read so pending output reaches it first.
        jsonWriter.close();
        return d0.d(MEDIA_TYPE, buffer.k0());
    }
}
