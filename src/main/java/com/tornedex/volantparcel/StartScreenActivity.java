/*
 * Splash screen that holds its layout for one second and then hands over to the next screen,
 * chosen from saved preferences.
 */
package com.tornedex.volantparcel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class StartScreenActivity extends AppCompatActivity {

    private StartScreenActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = StartScreenActivity.this;
        setContentView(R.layout.activity_start_screen);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Posted from onPostCreate on the main thread's looper; 1000 ms later the runnable picks
        // the next screen.
        new Handler().postDelayed(navigateRunnable, 1000);
    }

    /**
     * Opens the main screen when a user id is stored, otherwise the login screen.
     */
    private final Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            SharedPreferences prefs = activity.getSharedPreferences("USER_PREFERENCES", MODE_PRIVATE);
            // USER_ID is written by SignUpActivity after the backend finds the user; any stored
            // string counts, even an empty one.
            if (prefs.getString("USER_ID", null) != null) {
                //User exists
                startActivity(new Intent(StartScreenActivity.this, MainActivity.class));
            } else {
                startActivity(new Intent(StartScreenActivity.this, SignUpActivity.class));
            }
            // Finishing keeps the start screen out of the back stack.
            finish();
        }
    };
}
