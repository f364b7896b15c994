package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;

/**
 * Builds the one Retrofit client for the backend. A screen constructs it once; later calls to
 * getInstance return the same client. Callbacks run on the main thread, since they update views.
 */
public class ApiBuilder {
    private static final String BASE_URL = "https://parcel-service.example/api/";
    private static Retrofit retrofit;

    public ApiBuilder(Context context) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(r.z.a.GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
    }

    public static Retrofit getInstance() {
        return retrofit;
    }
}
