/*
 * Posts an order id and a give-feedback-now flag to the backend on a background thread through
 * SslContextFactory.post, then logs whether any reply body came back.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Tells the backend whether to prompt for feedback on an order again.
 */
public class FeedbackPromptTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final String orderId, giveFeedbackNow;

    public FeedbackPromptTask(Context context, String orderId, String giveFeedbackNow) {
        // Only the application context is kept, so the task holds no reference to the screen that
        // started it.
        this.context = context.getApplicationContext();
        this.orderId = orderId;
        this.giveFeedbackNow = giveFeedbackNow;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return new SslContextFactory(context).post("https://parcel-service.example/api/updateFeedbackPrompt",
                "order_id", orderId, "give_feedback_now", giveFeedbackNow);
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result covers both a failed request and an empty body, because post returns null
        // for either.
        Log.d("FeedbackPromptTask", result != null ? "Prompt updated" : "Prompt not updated");
    }
}
