/*
 * Main screen shown after sign-in: it hosts bottom navigation with three top-level destinations
 * and sets the toolbar title for each. onCreate creates the notification channel and, when a user
 * ID is stored in preferences, asks for contacts permission and sends the Firebase instance token
 * to the server through SendTokenTask. Each start checks Play for an app update and begins an
 * update flow, whose result comes back through onActivityResult under request code 68. The
 * permission answer comes back asynchronously through onRequestPermissionsResult.
 */
package com.tornedex.volantparcel;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import network.tasks.SendTokenTask;

public class MainActivity extends AppCompatActivity {
    private MainActivity context;
    private BottomNavigationView bottomNavigationView;
    private Toolbar toolbar;
    private androidx.appcompat.app.ActionBar actionBar;
    private NotificationManager notificationManager;
    private static final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 3;
    private static final int MY_APP_UPDATE_REQUEST_CODE = 68;

    /**
     * Static, so it outlives this activity; onCreate creates it again for every instance.
     */
    private static AppUpdateManager appUpdateManager;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 3 is the code passed by both requestPermissions calls in
        // requestContactsPermission.
        switch (requestCode) {
            // An empty grantResults means the request was cancelled. Code 3 is the contacts
            // request.
            case MY_PERMISSIONS_REQUEST_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    if (androidx.core.content.ContextCompat.checkSelfPermission(context,
                            Manifest.permission.READ_CONTACTS)
                            == PackageManager.PERMISSION_GRANTED) {
                        // A second check of READ_CONTACTS with ContextCompat comes before this
                        // toast, so it shows only when the system reports the permission as held.
                        Toast.makeText(context, "Permission granted", Toast.LENGTH_SHORT).show();

                    }

                } else {
                    Toast.makeText(MainActivity.this, "Permission denied", Toast.LENGTH_SHORT).show();


                }
            }
            break;

        }
    }

    /**
     * Returns true only when READ_CONTACTS is already granted. Otherwise it either shows a
     * rationale dialog whose OK button makes the request, or requests straight away, and then
     * returns false. The user's answer arrives later in onRequestPermissionsResult.
     */
    public boolean requestContactsPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS)

                != PackageManager.PERMISSION_GRANTED) {
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(context,
                    Manifest.permission.READ_CONTACTS)) {

                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
                dialogBuilder.setTitle("Permission to read contacts");
                dialogBuilder.setMessage("We request your permission to access your contacts.\nThis will make it easy for you to fill contact details when making orders");
                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 3 here must equal the constant matched in
                        // onRequestPermissionsResult.
                        androidx.core.app.ActivityCompat.requestPermissions(context,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                3);
                    }
                });
                dialogBuilder.create().show();
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

            } else {
                androidx.core.app.ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        3);
            }

        } else
            return true;
        // Both request paths end here, because the user has not answered yet.
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_main);
        initViews();
        createNotificationChannel();

        SharedPreferences pref = context.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);

        // Permission and token work run only when a user ID is stored in the private preferences
        // file.
        if (pref.getString("USER_ID", null) != null) {
            requestContactsPermission();
            fetchFcmToken();
        }

        appUpdateManager = AppUpdateManagerFactory.create(this);

        checkForAppUpdate();

    }

    /**
     * Asks Play asynchronously for update information and starts the update flow only when both
     * integer checks on the result pass. Request code 68 lets onActivityResult tell this flow's
     * result apart.
     */
    private void checkForAppUpdate() {

        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(result -> {
                    if (result.updateAvailability() == 2
                            && result.isUpdateTypeAllowed(1)) {
                        try {
                            // Starting the flow can throw when the intent cannot be sent; it is
                            // caught and only printed, so the activity keeps running.
                            appUpdateManager.startUpdateFlowForResult(result, 1, this, MY_APP_UPDATE_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A completed update (RESULT_OK) ends after the first check. For any other code the three
        // checks run one after another, so one result can show several toasts and start
        // SignUpActivity more than once. Only a code other than RESULT_FIRST_USER finishes this
        // activity.
        switch (requestCode) {
            // Worked case: resultCode RESULT_CANCELED (0) shows "Update failed" and starts
            // SignUpActivity, then shows "Updates have been completed" because it equals
            // RESULT_CANCELED, then, as 0 is not RESULT_FIRST_USER (1), shows "Update failed",
            // starts SignUpActivity again and finishes.
            case MY_APP_UPDATE_REQUEST_CODE:
                if (resultCode != RESULT_OK) { // If the update is canceled or fails,
                    Toast.makeText(this, "Update failed", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this, SignUpActivity.class));

                } else {
                    Toast.makeText(this, "Updates have been completed", Toast.LENGTH_LONG).show();
                    break;
                }
                if (resultCode != RESULT_CANCELED) {
                    Toast.makeText(this, "Updates cancelled", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this, SignUpActivity.class));

                } else {
                    Toast.makeText(this, "Updates have been completed", Toast.LENGTH_LONG).show();
                }
                if (resultCode != RESULT_FIRST_USER) {
                    Toast.makeText(this, "Update failed", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this, SignUpActivity.class));
                    finish();

                } else {
                    Toast.makeText(this, "Updates have been completed", Toast.LENGTH_LONG).show();

                }

        }

    }

    /**
     * The toolbar must be the support action bar before setupNavigation, because the destination
     * listener sets titles through actionBar.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        bottomNavigationView = findViewById(R.id.nav_view);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        setupNavigation();

    }

    private void setupNavigation() {
        // These three destinations count as top level, so the action bar shows no Up arrow on
        // them.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_orders, R.id.navigation_home, R.id.navigation_more)
                .build();
        // ColorStateList takes the first state set that matches, so the selected state comes first
        // and the empty set covers every other item.
        ColorStateList colorList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected}, // selected
                        new int[]{} // default
                },
                new int[]{
                        getResources().getColor(R.color.colorAccent),
                        getResources().getColor(R.color.colorPrimaryDark)
                }
        );
        bottomNavigationView.setItemIconTintList(colorList);
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        androidx.navigation.ui.NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        androidx.navigation.ui.NavigationUI.setupWithNavController(bottomNavigationView, navController);
        // Selecting the home item makes the app open on the home destination.
        bottomNavigationView.setSelectedItemId(R.id.navigation_home);
        // Any destination other than home or orders gets the profile-and-settings title.
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            if (destination.getId() == (R.id.navigation_home)) {
                actionBar.setTitle(getString(R.string.app_name));
            } else if (destination.getId() == (R.id.navigation_orders)) {
                actionBar.setTitle(getString(R.string.track_my_orders));
            } else {
                actionBar.setTitle(getString(R.string.profile_n_settings));

            }
        });
    }

    /**
     * Gets the instance ID token asynchronously; on failure it logs and returns, and a non-empty
     * token is handed to SendTokenTask with this activity.
     */
    private void fetchFcmToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("FirebaseInstanceId", "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();
                // Log that a token arrived without writing its value
                Log.d("Firebase token", "Token received");
                if (!token.isEmpty()) {
                    new SendTokenTask(MainActivity.this, token).execute();
                }

            }
        });

    }

    /**
     * Creating a channel whose ID already exists changes nothing but its name and description, so
     * it is fine to call this in every onCreate. Below Oreo, only notificationManager is set.
     */
    public void createNotificationChannel() {

        // Define notification manager object.
        notificationManager =
                (NotificationManager) getSystemService
                        (Context.NOTIFICATION_SERVICE);

        // Notification channels are only available in OREO and higher.
        // So, add a check on SDK version.
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.O) {

            // Create the NotificationChannel with all the parameters.
            NotificationChannel notificationChannel = new NotificationChannel("primary_notification_channel", "Swiftline Driver Notification", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setDescription
                    ("Notification from Swiftline Deliveries");
            notificationManager.createNotificationChannel(notificationChannel);

        }

    }
}
