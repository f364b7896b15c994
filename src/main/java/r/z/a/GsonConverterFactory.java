/*
 * Supplies Retrofit with Gson-based converters for request and response bodies. Each converter
 * call asks the held Gson for a TypeAdapter of the declared type. It then wraps that Gson and
 * adapter in a converter object, so every converter uses the one Gson instance's settings.
 */
package r.z.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonConverterFactory extends Converter.Factory
{
    /**
     * Convenience factory that wraps a freshly constructed Gson with no extra setup.
     */
    public static GsonConverterFactory create()
    {
        return create(new Gson());
    }

    public static GsonConverterFactory create(Gson gson)
    {
        // Rejecting null here means no converter is ever built around a null Gson, since this is
        // the only path to the private constructor.
        if (gson == null)
        {
            throw new NullPointerException("gson == null");
        }
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson)
    {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
            Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations,
            Retrofit retrofit)
    {
        // Adapter lookup uses only the declared type; the annotations and Retrofit arguments are ignored.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
            Annotation[] annotations,
            Retrofit retrofit)
    {
        // Gson caches adapters per type, so repeated lookups for the same type are cheap.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }
}
