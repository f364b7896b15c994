/*
 * Sends a user's new email off the main thread and handles the reply on the main thread.
 * doInBackground posts the user id and email and returns the reply as text, with null meaning
 * failure. onPostExecute parses the reply as JSON. For a user object it stores that email in
 * shared preferences, shows it in the field and confirms with a toast; otherwise it shows the
 * server's error or a generic message.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.tornedex.volantparcel.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the user's new email. The server's value goes back to the stored details and the field,
 * like the names and phone updates on the same screen.
 */
public class EmailUpdateTask extends AsyncTask<Void, Void, String> {
    /**
     * Held weakly, so a task that outlives its screen does not keep the screen or the field alive.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<EditText> emailFieldRef;
    private final String email, userId;

    public EmailUpdateTask(Context context, String email, String userId, EditText emailField) {
        this.contextRef = new WeakReference<>(context);
        this.emailFieldRef = new WeakReference<>(emailField);
        this.email = email;
        this.userId = userId;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return new SslContextFactory(contextRef.get()).post("https://parcelservice.example/api/editCustomerEmail",
                "user_id", userId, "email", email);
    }

    @Override
    protected void onPostExecute(String s) {
        Context context = contextRef.get();
        // A collected context means the screen is gone, so the reply is dropped and nothing is
        // stored or shown.
        if (context == null) return;
        if (s == null) {
            Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.has("user")) {
                // optString returns an empty string when the user object has no email, and that
                // empty value is then stored and shown.
                String saved = jsonObject.getJSONObject("user").optString("email");
                context.getSharedPreferences("com.tornedex.volantparcel.user_details", Context.MODE_PRIVATE)
                        .edit().putString("EMAIL", saved).apply();
                // The field is checked apart from the context because either can be collected on
                // its own. The preferences are still updated when only the field is gone.
                if (emailFieldRef.get() != null) emailFieldRef.get().setText(saved);
                Toast.makeText(context, R.string.email_updated, Toast.LENGTH_SHORT).show();
            } else if (jsonObject.has("error")) {
                Toast.makeText(context, jsonObject.optString("error"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.sgn_up_error_message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // Malformed JSON, or a user value that is not an object, ends up here.
            e.printStackTrace();
            Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_LONG).show();
        }
    }
}
