/*
 * Sends an order id, user id and rating as a form post off the main thread, then shows a short
 * toast that either thanks the user or reports an error.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tornedex.volantparcel.R;

/**
 * Sends the user's star rating of a delivered order.
 */
public class RatingSubmitTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final String orderId, userId, rating;

    public RatingSubmitTask(Context context, String orderId, String userId, String rating) {
        // With the application context, the toast can still be shown if the starting activity has
        // finished by the time the reply arrives.
        this.context = context.getApplicationContext();
        this.orderId = orderId;
        this.userId = userId;
        this.rating = rating;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return new SslContextFactory(context).post("https://parcel-service.example/api/submitOrderRating",
                "order_id", orderId, "user_id", userId, "rating", rating);
    }

    @Override
    protected void onPostExecute(String result) {
        // Any non-null reply counts as success; its content is not inspected.
        Toast.makeText(context, result != null ? R.string.thanks_for_rating : R.string.error_occurred,
                Toast.LENGTH_SHORT).show();
    }
}
