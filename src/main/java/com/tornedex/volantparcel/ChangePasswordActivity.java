/*
 * Lets a signed-in user set a new password through two masked fields with show/hide toggles, a
 * click handler that checks them, and a background task that posts them to the server and reports
 * the outcome. onCreate must find the views before calling setupPasswordToggles and
 * setupChangePasswordButton, because those methods and their listeners read the fields. The click
 * handler validates locally, reads the stored user id and starts ChangePasswordTask. That task
 * reaches the activity, context and progress bar only through weak references. Its doInBackground
 * returns the raw response body or null, and onPostExecute parses the body as JSON to pick a toast
 * and, on success, opens MainActivity.
 */
package com.tornedex.volantparcel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.network.SslContextFactory;
import app.network.ToastHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * Set to this in onCreate and handed to ChangePasswordTask as its activity, so it is the same
     * object as ChangePasswordActivity.this.
     */
    private ChangePasswordActivity self;
    private EditText passwordEditText, confirmPasswordEditText;
    private Button changePasswordButton;

    /**
     * Wires two pairs of eye icons, one pair per field. Clicking the visible icon of a pair
     * switches its field between plain text and masked text, hides that icon and shows its
     * partner, so the next click on the partner undoes the change.
     */
    private void setupPasswordToggles()
    {
        showPasswordImageView = findViewById(R.id.showPasswordImageView);
        hidePasswordImageView = findViewById(R.id.hidePasswordImageView);

        showPasswordImageView2 = findViewById(R.id.showPasswordImageView2);
        hidePasswordImageView2 = findViewById(R.id.hidePasswordImageView2);

        showPasswordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation method shows the characters as typed. A fresh
                // PasswordTransformationMethod, as in the hide listener, masks them again.
                passwordEditText.setTransformationMethod(null);
                showPasswordImageView.setVisibility(View.GONE);
                hidePasswordImageView.setVisibility(View.VISIBLE);
            }
        });

        hidePasswordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
                hidePasswordImageView.setVisibility(View.GONE);
                showPasswordImageView.setVisibility(View.VISIBLE);
            }
        });

        showPasswordImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPasswordEditText.setTransformationMethod(null);
                showPasswordImageView2.setVisibility(View.GONE);
                hidePasswordImageView2.setVisibility(View.VISIBLE);
            }
        });

        hidePasswordImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
                hidePasswordImageView2.setVisibility(View.GONE);
                showPasswordImageView2.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Assigned in setupPasswordToggles; the first pair controls passwordEditText and the second
     * pair controls confirmPasswordEditText.
     */
    private ImageView showPasswordImageView, hidePasswordImageView;

    private ImageView showPasswordImageView2, hidePasswordImageView2;

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error shows at a
     * time: password empty, password under 6 characters, confirmation empty, confirmation under 6
     * characters, then mismatch. For example, "abc12" fails the length check on the first field,
     * and the confirmation is never looked at.
     */
    private void setupChangePasswordButton()
    {
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEditText.getText().toString();
                String confirmPassword = confirmPasswordEditText.getText().toString();

                if (TextUtils.isEmpty(password)) {
                    passwordEditText.setError(getString(R.string.password_is_required));
                    return;
                }

                // Six characters is the minimum, so "abcdef" passes and "abcde" does not.
                if (password.length() < 6) {
                    passwordEditText.setError(getString(R.string.password_is_short));
                    return;
                }

                if (TextUtils.isEmpty(confirmPassword)) {
                    confirmPasswordEditText.setError(getString(R.string.password_is_required));
                    return;
                }

                if (confirmPassword.length() < 6) {
                    confirmPasswordEditText.setError(getString(R.string.password_is_short));
                    return;
                }

                // The comparison is exact and case-sensitive, so "Secret1" and "secret1" do not
                // match. A mismatch is reported as a toast rather than as a field error.
                if (!password.equals(confirmPassword)) {
                    new ToastHelper(ChangePasswordActivity.this).showToast(findViewById(R.id.customToastConstraintLayout), getString(R.string.password_mismatch), getString(R.string.passwords_do_not_match));
                    return;
                }

                // The user id is stored as an int under USER_ID. A missing key gives 0, which is
                // still sent to the server as "0".
                SharedPreferences sharedPreferences = getSharedPreferences("com.tornedex.volantparcel.user_details", MODE_PRIVATE);
                int userId = (sharedPreferences != null)? sharedPreferences.getInt("USER_ID", 0): 0;
                // The password and its confirmation both go to the task, and the server receives
                // them as separate fields.
                new ChangePasswordTask(ChangePasswordActivity.this, self, progressBar, password, confirmPassword, String.valueOf(userId)).execute();

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        setContentView(R.layout.activity_change_password);

        passwordEditText = findViewById(R.id.passwordEditText);
        confirmPasswordEditText = findViewById(R.id.confirmationPasswordEditText);

        progressBar = findViewById(R.id.progressBar);
        changePasswordButton = findViewById(R.id.changePasswordButton);

        // Both setup calls need the views found above. setupChangePasswordButton uses
        // changePasswordButton directly, and the listeners read the two edit texts.
        setupPasswordToggles();
        setupChangePasswordButton();
    }

    /**
     * Static, so it holds no implicit reference to the activity. The activity, context and
     * progress bar can be cleared before onPostExecute runs.
     */
    private static class ChangePasswordTask extends AsyncTask<Void, Void, String> {

        /**
         * result stays null unless a non-empty body is read. connection and reader are fields so
         * that the finally block can close whichever of them was opened.
         */
        String result = null;
        HttpsURLConnection connection = null;
        BufferedReader reader = null;

        private WeakReference<Context> contextRef;
        private WeakReference<ChangePasswordActivity> activityRef;
        private WeakReference<ProgressBar> progressBarRef;
        private String password, confirmPassword, userId;

        public ChangePasswordTask(Context context, ChangePasswordActivity activity, ProgressBar progressBar, String password, String confirmPassword, String userId) {
            this.contextRef = new WeakReference<>(context);
            this.activityRef = new WeakReference<>(activity);
            this.progressBarRef = new WeakReference<>(progressBar);
            this.password = password;
            this.confirmPassword = confirmPassword;
            this.userId = userId;
        }

        @Override
        protected String doInBackground(Void... voids) {
            final String changePasswordEndPoint = "https://courier-service.example/api/changeUserPasswordFromMobileDevice";

            try
            {
                // The SSL context is built from the caller's context, and the connection uses its
                // socket factory in place of the default one.
                SslContextFactory factory = new SslContextFactory(contextRef.get());
                SSLContext sslContext = factory.createSslContext();

                URL url = new URL(changePasswordEndPoint);

                connection = (HttpsURLConnection) url.openConnection();
                connection.setSSLSocketFactory(sslContext.getSocketFactory());

                connection.setReadTimeout(10000); //10 seconds
                connection.setConnectTimeout(10000); //10 seconds
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

                // open the connection
                connection.connect();

                // create and set up a writer for the request body
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));

                // The body is form-encoded, with each key and value URL-encoded. A password such
                // as "a&b=c" is therefore sent as a%26b%3Dc and cannot split into extra fields.
                String postData = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8") + "&" +
                                  URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8") + "&" +
                                  URLEncoder.encode("c_password", "UTF-8") + "=" + URLEncoder.encode(confirmPassword, "UTF-8");
                bufferedWriter.write(postData);
                // Flushing and closing the writer completes the body before the response is
                // requested.
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = connection.getInputStream();
                // create a buffer reader that will handle the data

                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                // readLine strips line breaks, so a two-line body comes back joined into one
                // string.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                // An empty body returns null at once. The finally block still runs and closes the
                // connection and the reader.
                if(stringBuilder.length() == 0) {
                    return null;
                }

                result = stringBuilder.toString();
            }catch (UnsupportedEncodingException ex)
            {
                // Each failure is only logged. result stays null, and onPostExecute then shows the
                // generic error toast.
                ex.printStackTrace();
            }
            catch (ProtocolException ex)
            {
                ex.printStackTrace();
            }
            catch (MalformedURLException ex) {
                ex.printStackTrace();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            finally {
                // Both closes are guarded by null checks, because a failure can happen before
                // either the connection or the reader is set.
                if (connection != null)
                    connection.disconnect();

                if (reader != null)
                {
                    try{
                        reader.close();
                    }catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the spinner is visible while the
            // request is in flight.
            progressBarRef.get().setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            // The screen may be gone by now, and then there is nothing to show
            if (activityRef.get() == null || progressBarRef.get() == null) return;
            progressBarRef.get().setVisibility(View.GONE);
            // null covers a network failure, an empty body and any logged exception.
            if (result == null) {
                new ToastHelper(contextRef.get()).showToast(activityRef.get().findViewById(R.id.customToastConstraintLayout), "An error occurred", "Please try again");
            } else {
                try {
                    ViewGroup parentViewGroup = activityRef.get().findViewById(R.id.customToastConstraintLayout);
                    ToastHelper toastHelper = new ToastHelper(contextRef.get());

                    JSONObject jObject = new JSONObject(result);

                    // Success requires a "message" field equal to "updated". Any other value, a
                    // missing field or unparsable JSON all get the same generic error toast.
                    if (jObject.has("message")) {
                        String message = jObject.optString("message");
                        // on success, return to the main screen
                        if (message.equals("updated")) {
                            toastHelper.showToast(parentViewGroup, "Success", "You password has been changed successfully");
                            // Opens MainActivity through the stored context; this screen itself is
                            // not finished here.
                            contextRef.get().startActivity(new Intent(contextRef.get(), MainActivity.class));
                        }
                        else
                        {
                            toastHelper.showToast(parentViewGroup, "An error occurred", "Please try again");
                        }
                    }
                    else
                    {
                        toastHelper.showToast(parentViewGroup, "An error occurred", "Please try again");
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    new ToastHelper(contextRef.get()).showToast(activityRef.get().findViewById(R.id.customToastConstraintLayout), "An error occurred", "Please try again");
                }
            }
        }
    }
}
