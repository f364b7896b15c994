/*
 * Collects a name, email and phone, checks the first two, and posts them with the stored account
 * id through SslContextFactory on a background task. The progress bar is shown before the request
 * and hidden after it. A reply whose message field is success shows a toast, returns to
 * CorporateAccountActivity and closes this screen; any other reply shows an error toast.
 */
package com.tornedex.volantparcel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.SslContextFactory;

/**
 * Creates a user of the signed-in corporate account, then goes back to the refreshed user list.
 */
public class CreateCorporateUserActivity extends AppCompatActivity {
    private EditText nameEditText, emailEditText, phoneEditText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_corporate_user);
        nameEditText = findViewById(R.id.corporateUserNameEditText);
        emailEditText = findViewById(R.id.corporateUserEmailEditText);
        phoneEditText = findViewById(R.id.corporateUserPhoneEditText);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.createCorporateUserButton).setOnClickListener(v -> {
            String name = nameEditText.getText().toString();
            String email = emailEditText.getText().toString();
            // The name is checked before the email and each failure returns early, so only the
            // first invalid field gets an error; the phone is sent unchecked, even when empty.
            if (TextUtils.isEmpty(name)) {
                nameEditText.setError(getString(R.string.enter_first_name));
                return;
            }
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailEditText.setError(getString(R.string.enter_valid_email));
                return;
            }
            // A new task is made for each click, because an AsyncTask instance can be executed
            // only once.
            new CreateUserTask(name, email, phoneEditText.getText().toString()).execute();
        });
    }

    private class CreateUserTask extends AsyncTask<Void, Void, String> {
        private final String name, email, phone;

        CreateUserTask(String name, String email, String phone) {
            this.name = name;
            this.email = email;
            this.phone = phone;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Read on the background thread; a missing USER_ID becomes the string "0".
            String masterAccountId = String.valueOf(getSharedPreferences("com.tornedex.volantparcel.user_details",
                    MODE_PRIVATE).getInt("USER_ID", 0));
            return new SslContextFactory(CreateCorporateUserActivity.this).post(
                    "https://courier-service.example/api/createCorporateUser",
                    "masterAccountId", masterAccountId, "name", name, "email", email, "phone", phone);
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            try {
                // optString gives an empty string when message is absent, so only an exact
                // "success" counts; malformed JSON throws and falls through to the error toast.
                if (result != null && new JSONObject(result).optString("message").equals("success")) {
                    Toast.makeText(CreateCorporateUserActivity.this, R.string.user_created, Toast.LENGTH_LONG).show();
                    // CLEAR_TOP removes any activities above an existing CorporateAccountActivity
                    // in the back stack, and finish also closes this screen.
                    startActivity(new Intent(CreateCorporateUserActivity.this, CorporateAccountActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                    // Returning here skips the error toast below, which every other path reaches.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(CreateCorporateUserActivity.this, R.string.error_occurred, Toast.LENGTH_LONG).show();
        }
    }
}
