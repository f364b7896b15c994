package network.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.network.SslContextFactory;

/**
 * Posts the device's push token with the signed-in user's id, so the backend can send that user
 * pushes about their orders.
 */
public class SendTokenTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final String token;

    public SendTokenTask(Context context, String token) {
        this.context = context.getApplicationContext();
        this.token = token;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String userId = String.valueOf(context.getSharedPreferences("com.tornedex.volantparcel.user_details",
                Context.MODE_PRIVATE).getInt("USER_ID", 0));
        return new SslContextFactory(context).post("https://parcel-service.example/api/updateFcmToken",
                "userId", userId, "token", token);
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d("SendTokenTask", result != null ? "Token sent" : "Token not sent");
    }
}
