/*
 * Asks the Play Core AppUpdateManager whether an update is offered before letting the user into
 * the app. onCreate reads the stored user id, creates the manager and calls checkForUpdate. When
 * an update can be started, checkForUpdate launches the update flow with request code 68.
 * Otherwise it opens MainActivity if a user id is stored and SignUpActivity if not. onResume
 * queries again and restarts the flow for one availability state, and onActivityResult handles the
 * outcome of the flow.
 */
package com.tornedex.volantparcel;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

public class CheckForUpdateActivity extends AppCompatActivity {
    private TextView updateTitle;
    /**
     * Created in onCreate before checkForUpdate runs; onResume also depends on it being set.
     */
    AppUpdateManager appUpdateManager;
    /**
     * Read as a string from USER_PREFERENCES. null means no stored user and leads to
     * SignUpActivity.
     */
    private String userId;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 68 is the request code used to start the update flow
        if (requestCode == 68) {
            // Any result other than RESULT_OK shows a toast, finishes the activity and ends the
            // process. RESULT_OK opens SignUpActivity and returns.
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, "Update failed", Toast.LENGTH_LONG).show();
                finish();
                System.exit(0);
            } else {
                Toast.makeText(this, "Updates have been completed", Toast.LENGTH_LONG).show();

                Intent intent = new Intent(this, SignUpActivity.class);
                startActivity(intent);
                // A completed update goes on into the app once
                return;
            }

            if (resultCode != RESULT_CANCELED) {
                Toast.makeText(this, "Updates cancelled", Toast.LENGTH_LONG).show();
                finish();
                System.exit(0);
            } else {
                Toast.makeText(this, "Updates have been completed", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, SignUpActivity.class);
                startActivity(intent);
            }

            if (resultCode != 1) {
                Toast.makeText(this, "Update failed", Toast.LENGTH_LONG).show();
                finish();
                System.exit(0);
            } else {
                Toast.makeText(this, "Updates have been completed", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, SignUpActivity.class);
                startActivity(intent);
            }
        }
    }
    /**
     * Update info is fetched asynchronously, and the listener runs only on success. A failed query
     * therefore starts neither the update flow nor the next screen.
     */
    private void checkForUpdate() {
        // start the update flow when one is offered, else go on into the app
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(result -> {

            // The flow starts only when the availability code equals 2 and update type 1 is
            // allowed. Every other case falls through to opening the next screen.
            if (result.updateAvailability() == 2
                    && result.isUpdateTypeAllowed(1)) {

                try {
                    // 68 is the request code that onActivityResult checks for.
                    appUpdateManager.startUpdateFlowForResult(result, 1, this, 68);
                    // The title changes only if starting the flow did not throw.
                    updateTitle.setText(R.string.updating_app);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else {

                Intent intent;
                if (userId != null) {
                    intent = new Intent(CheckForUpdateActivity.this, MainActivity.class);
                } else {
                    intent = new Intent(CheckForUpdateActivity.this, SignUpActivity.class);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_for_updates);
        updateTitle = findViewById(R.id.updateTitle);
        SharedPreferences sharedPreferences = getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("USER_ID", null);
        // Initialize app update manager
        appUpdateManager = AppUpdateManagerFactory.create(this);
        //Check for update
        checkForUpdate();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Queries again on every resume, including the first one after onCreate. When the
        // availability code is 3, it restarts the flow with the same type and request code.
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability() == 3) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, this, 68);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
