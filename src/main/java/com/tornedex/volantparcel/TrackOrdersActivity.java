/*
 * Shows one order in tabs for details, billing and tracking, and may ask the user to rate it. The
 * order arrives through the launching intent or the saved state, and onSaveInstanceState writes it
 * back under the same key. Status 4 shows details and billing first, while other statuses show
 * only tracking and details. onStart and onPause record in shared preferences whether the app is
 * in the foreground.
 */
package com.tornedex.volantparcel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import adapters.TabsPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import app.order.ui.BillingFragment;
import app.order.ui.OrderDetailsFragment;
import app.order.ui.OrderTrackingFragment;

import app.dto.Order;

import app.network.RatingSubmitTask;
import app.network.FeedbackPromptTask;

public class TrackOrdersActivity extends AppCompatActivity {

    private TrackOrdersActivity activity;
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = TrackOrdersActivity.this;
        setContentView(R.layout.activity_track_orders);

        // The intent is read first, and only when its action matches; saved state is used
        // otherwise. order must be non-null after this, since the tabs read order.status
        // unchecked.
        if (getIntent() != null && getIntent().getAction() != null
                && getIntent().getAction().equals("volant.track_orders.action_track_orders")) {
            order = getIntent().getParcelableExtra("volant.track_orders.intent_track_orders");
        } else if (savedInstanceState != null) {
            order = savedInstanceState.getParcelable("volant.track_orders.key_track_orders");
        }

        // With this behavior only the visible page is resumed.
        TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        ViewPager viewPager = findViewById(R.id.pager);

        // Adding Fragments
        if (order.status != null && order.status == 4) {
            tabsPagerAdapter.addFragment(new OrderDetailsFragment(order), getString(R.string.order_details));
            tabsPagerAdapter.addFragment(new BillingFragment(order), getString(R.string.billling));
            tabsPagerAdapter.addFragment(new OrderTrackingFragment(order), getString(R.string.tracking));

        } else {
            tabsPagerAdapter.addFragment(new OrderTrackingFragment(order), getString(R.string.tracking));
            tabsPagerAdapter.addFragment(new OrderDetailsFragment(order), getString(R.string.order_details));
        }

        // Adding Tabs
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        viewPager.setAdapter(tabsPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Called after the tabs are set up, so the dialog appears over them.
        showRatingDialog();
    }

    private void showRatingDialog() {

        // The dialog is considered only when giveFeedbackNow is exactly 0.
        if (order == null || order.status == null || order.giveFeedbackNow == null || order.giveFeedbackNow != 0)
            return;

        SharedPreferences sharedPref = getSharedPreferences("com.tornedex.volantparcel.user_details", MODE_PRIVATE);
        String userId = null;
        if (sharedPref != null) {
            // USER_ID is stored by SignUpActivity as an int; a missing one becomes "0".
            userId = String.valueOf( sharedPref.getInt("USER_ID", 0));
        }
        if (order.status == 4 && order.rated == 0) {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.activity_rating, null);
            final RatingBar mRatingBar = dialogView.findViewById(R.id.ratingBar);
            // A one-element array lets the lambda store the latest rating; it starts at 0, so
            // submit refuses until a star is picked.
            final float[] star = new float[1];
            mRatingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> star[0] = rating);
            // The dialog cannot be cancelled, so it closes only through one of its two buttons.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setView(dialogView);
            final AlertDialog dialog = dialogBuilder.create();
            dialog.show();

            final Button notNowButton = dialogView.findViewById(R.id.notNowButton);

            notNowButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                    // Not now sends the order id with "1" to the feedback prompt task.
                    FeedbackPromptTask promptTask = new FeedbackPromptTask(activity, String.valueOf(order.id), "1");
                    promptTask.execute();
                }
            });

            final Button submitButton = dialogView.findViewById(R.id.submitButton);

            final String finalUserId = userId;
            submitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (star[0] < 1) {
                        Toast.makeText(activity, R.string.pick_a_star, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    dialog.dismiss();
                    // The rating goes as float text, so four stars becomes "4.0".
                    RatingSubmitTask ratingSubmitTask = new RatingSubmitTask(activity, String.valueOf(order.id), finalUserId, String.valueOf(star[0]));
                    ratingSubmitTask.execute();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // MainActivity is started before the default back handling finishes this screen.
        startActivity(new Intent(activity, MainActivity.class));
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (order != null) {
            // Read back in onCreate only when the intent lacks the tracking action.
            outState.putParcelable("volant.track_orders.key_track_orders", order);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SharedPreferences.Editor editor = activity.getSharedPreferences("PREFERENCES", MODE_PRIVATE).edit();
        // Foreground is set in onStart and background in onPause, so a screen that is paused but
        // still started reads as background.
        editor.putString("app_state", getString(R.string.app_fore_ground));
        editor.apply();
        super.onStart();
    }

    @Override
    protected void onPause() {
        SharedPreferences.Editor editor = activity.getSharedPreferences("PREFERENCES", MODE_PRIVATE).edit();
        editor.putString("app_state", getString(R.string.app_in_back_ground));
        editor.apply();
        super.onPause();
    }
}
