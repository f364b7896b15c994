/*
 * Lets the user choose how to pay for an order handed over by the previous screen, writes the
 * payment details onto that order, and posts it to the server once the user confirms in a dialog.
 * onCreate takes the order from the launching intent or from saved state, binds the views, builds
 * one loading dialog, and wires two check boxes that clear each other plus the next button. The
 * confirm action shows the loading dialog and calls submitOrder. Its callback closes the loading
 * dialog, then either opens order tracking with the returned order or shows an error dialog.
 */
package com.tornedex.volantparcel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import api.ApiBuilder;
import api.ApiService;
import app.dialog.TwoButtonDialog;
import app.dialog.TwoButtonDialogBuilder;
import app.dto.Order;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Locale;

import utils.loading.LoadingDialog;

public class PaymentMethodActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Holds this instance so anonymous callbacks and lambdas can pass it as a Context.
     */
    private PaymentMethodActivity activity;
    /**
     * Set in onCreate and changed by the next button before submission; if neither source supplied
     * one it stays null and the next button does nothing.
     */
    private Order order;
    private ActionBar actionBar;
    private CheckBox codCheckBox;
    private FloatingActionButton nextButton;
    private ApiService api;
    private CheckBox mpesaCheckBox;
    /**
     * Built in onCreate and reused for every submission; it is shown on confirm and dismissed in
     * both network callbacks and on back press.
     */
    private LoadingDialog loadingDialog;

    /**
     * Must run after setContentView, because every lookup targets the inflated layout;
     * getSupportActionBar returns the toolbar only because setSupportActionBar runs first.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.pm_cod_box);
        codCheckBox = findViewById(R.id.pm_cod_switch);
        nextButton = findViewById(R.id.pm_next);
        mpesaCheckBox = findViewById(R.id.m_pesa_payment_check_box);

    }

    public void submitOrder(Order order) {
        Call<Order> orderCall = api.createOrder(order);
        orderCall.enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                // Dismissed only if still showing, since back press may already have closed it.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // Only a 200 reply whose body has a non-null id moves on; any other status (201 or
                // 500, for example) or a body without an id leaves the user here with the loading
                // dialog closed and no message.
                if (response.code() == 200) {
                    Order placedOrder = response.body();
                    if (placedOrder != null && placedOrder.id != null) {
                        // Sends the server's copy of the order with the tracking action, then
                        // finishes this screen so back does not return to payment for an order
                        // already placed.
                        Intent intent = new Intent(activity, TrackOrdersActivity.class);
                        intent.setAction("volant.track_orders.action_track_orders");
                        intent.putExtra("volant.track_orders.intent_track_orders", placedOrder);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                call.cancel();

                // Failures such as no connection or timeouts end here; this dialog has only a
                // close button and is not cancelable.
                TwoButtonDialogBuilder dialogBuilder = new TwoButtonDialogBuilder(PaymentMethodActivity.this);
                dialogBuilder.setTitle(getString(R.string.error));
                dialogBuilder.setSubtitle(getString(R.string.error_occurred));
                dialogBuilder.setOkBold(true);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setOkButton(getString(R.string.close), TwoButtonDialog::dismiss);
                dialogBuilder.build().show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes the loading dialog so it is not left attached to the activity as it closes.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_payment_method);
        // Constructed before getInstance is read on the next line; the new object itself is not
        // kept.
        new ApiBuilder(activity);
        api = ApiBuilder.getInstance().create(ApiService.class);

        // An intent carrying the payment action takes precedence; the saved bundle is read only
        // when the intent lacks that action.
        if (getIntent() != null && getIntent().getAction() != null
                && getIntent().getAction().equals("volant.payment.action_payment")) {
            this.order = getIntent().getParcelableExtra("volant.payment.intent_user_data");
        } else if (savedInstanceState != null) {
            this.order = savedInstanceState.getParcelable("volant.payment.key_user_data");
        }

        initViews();

        // This local shadows the field until it is assigned below.
        LoadingDialog loadingDialog = LoadingDialog.create(activity);
        loadingDialog.setStyle(LoadingDialog.Style.SPIN_INDETERMINATE);
        loadingDialog.setSize(108, 108);
        loadingDialog.setCancelable(false);
        loadingDialog.setBackgroundColor(activity.getResources().getColor(R.color.colorAdButton));
        loadingDialog.setDimAmount(0.5f);
        this.loadingDialog = loadingDialog;

        // Together with the listener below, this makes the boxes act as a radio pair. Unchecking
        // does nothing, so both can be clear, and then the next button ignores taps. Clearing the
        // other box calls its listener with false, which returns at once, so the two listeners
        // cannot loop.
        codCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (mpesaCheckBox.isChecked()) {
                        mpesaCheckBox.setChecked(false);
                    }
                }
            }
        });

        mpesaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (codCheckBox.isChecked()) {
                        codCheckBox.setChecked(false);
                    }
                }

            }
        });

        // Read once here; the lambda below captures these values, and USER_ID falls back to 0 when
        // absent.
        SharedPreferences sharedPreferences = getSharedPreferences("com.tornedex.volantparcel.user_details", MODE_PRIVATE);
        String phoneNumber = sharedPreferences.getString("PHONE_NUMBER", null);
        String email = sharedPreferences.getString("EMAIL", null);
        int userId = sharedPreferences.getInt("USER_ID", 0);


        nextButton.setOnClickListener(view -> {
            if (order != null) {
                // A stored phone number or email is required; without either, the tap is ignored.
                if (phoneNumber != null || email != null) {
                    // M-Pesa is checked first and gets type 2 with the full total as paid amount,
                    // so a total of 450.0 gives a paidAmount of 450.0; cash on delivery below gets
                    // type 1 and 0.0.
                    if (mpesaCheckBox.isChecked()) {
                        order.paymentTypeId = 2;
                        order.paidAmount = order.total;
                        // The timestamp is in epoch milliseconds, taken when the button is tapped
                        // rather than when the order is confirmed.
                        order.timestamp = System.currentTimeMillis();
                        order.userId = userId;

                        TwoButtonDialogBuilder dialogBuilder = new TwoButtonDialogBuilder(activity);
                        dialogBuilder.setTitle("Confirm transaction");
                        dialogBuilder.setSubtitle(String.format(Locale.ENGLISH, "You are just about to complete your order and pay %s to Northwind %d", order.total, 599534));
                        dialogBuilder.setOkBold(true);
                        dialogBuilder.setCancelable(false);
                        // Shows the loading dialog before the request starts, so the callbacks
                        // always find it to dismiss; choosing dismiss keeps the fields already
                        // set, and the next tap overwrites them.
                        dialogBuilder.setOkButton(getString(R.string.order), (d) -> {
                            loadingDialog.show();
                            submitOrder(order);
                            d.dismiss();
                        });
                        dialogBuilder.setNoButton(getString(R.string.dismiss), TwoButtonDialog::dismiss);
                        dialogBuilder.build().show();

                    } else if (codCheckBox.isChecked()) {
                        order.paymentTypeId = 1;
                        order.paidAmount = 0.0;
                        order.timestamp = System.currentTimeMillis();
                        order.userId = userId;

                        TwoButtonDialogBuilder dialogBuilder = new TwoButtonDialogBuilder(activity);
                        dialogBuilder.setTitle("Confirm transaction");
                        dialogBuilder.setSubtitle(String.format(Locale.ENGLISH, "You are just about to complete your order and pay %s to Northwind ", order.total));
                        dialogBuilder.setOkBold(true);
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setOkButton(getString(R.string.order), (d) -> {
                            loadingDialog.show();
                            submitOrder(order);
                            d.dismiss();
                        });
                        dialogBuilder.setNoButton(getString(R.string.dismiss), TwoButtonDialog::dismiss);
                        dialogBuilder.build().show();

                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Skipped when null, so after recreation the fallback in onCreate finds nothing and order
        // stays null.
        if (order != null) {
            outState.putParcelable("volant.payment.key_user_data", order);
        }

        super.onSaveInstanceState(outState);
    }
}
