/*
 * Shows a chosen delivery package with its route and price, and lets the user pick or type the
 * sender and recipient contacts. When the user confirms, it completes the Order and posts it to
 * the API. Package, order, places, contact lists and pickup details arrive as extras on the
 * launching intent. After recreation, only the package, order and two place names come back from
 * the saved bundle. The finish button recomputes the total, copies the form fields into the order
 * and asks for confirmation. placeOrder then sends the order asynchronously and either opens the
 * tracking screen or shows an error dialog.
 */
package com.tornedex.volantparcel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.dialog.TwoButtonDialog;
import app.dialog.TwoButtonDialogBuilder;

import app.dto.Order;
import app.model.PricingItem;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import api.ApiBuilder;
import api.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.pricing.MoveConstants;

import utils.loading.LoadingDialog;

public class PackageDetailsActivity extends AppCompatActivity {

    private ApiService apiService;
    private PackageDetailsActivity activity;

    private Toolbar toolbar;
    private ActionBar actionBar;
    private FloatingActionButton finishButton;

    private TextView priceText, infoText, titleText;
    private ImageView deliveryMediumImage;

    private EditText senderNameInput, senderPhoneInput, recipientPhoneInput, recipientNameInput;

    /**
     * Pricing rules for the chosen package (base fee, base distance, per-stop, per-extra-distance,
     * insurance and loading fees), read by both price calculations.
     */
    private PricingItem vPackage;
    /**
     * The order under construction; the finish button writes the total and form values into this
     * same object before it is sent.
     */
    private Order orderResponse;
    private String destPlace;
    private String pickUpPlace;
    /**
     * These defaults are replaced by whatever list the launching intent carries, which may be null
     * if the extra is absent.
     */
    private ArrayList<String> contactList = new ArrayList<>();
    private ArrayList<String> phoneList = new ArrayList<>();
    private ArrayList<String> notesList = new ArrayList<>();
    private String senderName;
    private String senderPhoneNumber;
    private String recipientName;
    private String packageDescription;
    private String recipientNumber;
    private String pickUpNotes;
    private String pickUpDate;
    /**
     * A value of 1 adds the package's loading fee to the total; it is reset to 0 for the two bike
     * package names.
     */
    private int loadingServices = 0;


    /**
     * Shown just before placeOrder runs and dismissed in both network callbacks.
     */
    private LoadingDialog loadingDialog;

    // Flat price below the free distance or without a base price; otherwise the extra kilometres are charged
    private double computePrice(PricingItem aPackage, Order orderInfo) {

        // Distance is divided by 1000 before it is compared with baseDistance. For example, with
        // baseFee 300, 2 stops at 50 each, insurance 20 and a distance of 3000, 3 < 5 gives the
        // flat 300 + 100 + 20 = 420. A zero baseFee always takes this branch, and its result is
        // not rounded.
        if (orderInfo.distance / 1000.0 < aPackage.baseDistance || aPackage.baseFee == 0) {
            return aPackage.baseFee + (orderInfo.stopsCount * aPackage.pricePerStop) + (aPackage.insurance);
        } else {
            // Only the distance beyond baseDistance is charged. With the same package,
            // pricePerAdditionalDistance 40 and a distance of 12000: round(300 + 100 + (12 - 5) *
            // 40 + 20) = 700.
            return Math.round( aPackage.baseFee
                                + (orderInfo.stopsCount * aPackage.pricePerStop)
                                + ((orderInfo.distance * 0.001) - aPackage.baseDistance)
                                * aPackage.pricePerAdditionalDistance
                                + aPackage.insurance );
        }
    }


    public static String formatPrice(double price) {

        // The pattern groups thousands and keeps no fraction digits, so 1234.6 becomes "1,235"
        // after DecimalFormat's default half-even rounding.
        String pattern = "#,###";
        DecimalFormat decimalFormat = new DecimalFormat( pattern );
        String formattedPrice = decimalFormat.format( price );
        return "Ksh " + formattedPrice;
    }

    private void initViews() {

        toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        finishButton = findViewById( R.id.finish_product_details );

        priceText = findViewById( R.id.pd_package_price );
        deliveryMediumImage = findViewById( R.id.pd_delivery_medium );
        infoText = findViewById( R.id.pd_package_info );
        titleText = findViewById( R.id.pd_package_title );
        senderNameInput = findViewById( R.id.pd_sender_name );
        senderPhoneInput = findViewById( R.id.pd_sender_phone );
        recipientNameInput = findViewById( R.id.pd_recipient_name );
        recipientPhoneInput = findViewById( R.id.pd_recipient_phone );

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled( true );

    }

    public static boolean isTextOnly(CharSequence str) {
        // Returns false as soon as any digit code point appears, so an empty sequence gives true.
        // A null argument throws when length is read.
        int sz = str.length();
        int codePoint;
        // Steps by code point, so a surrogate pair is checked as one character and not as two
        // halves.
        for (int i = 0; i < sz; i += Character.charCount( codePoint )) {
            codePoint = Character.codePointAt( str, i );
            if (Character.isDigit( codePoint )) {
                return false;
            }
        }
        return true;
    }
//----------------------------contact picking------------------

    public void attachRecipientContact(View view) {
        Intent intent = new Intent( Intent.ACTION_PICK );
        intent.setType( ContactsContract.Contacts.CONTENT_TYPE );

        if (intent.resolveActivity( getPackageManager() ) != null) {
            // Request code 3 marks the result as the recipient in onActivityResult; the picker
            // only starts if some app can handle the intent.
            startActivityForResult( intent, 3 );
        }
    }

    public void attachSenderContact(View view) {

        Intent intent = new Intent( Intent.ACTION_PICK );
        intent.setType( ContactsContract.Contacts.CONTENT_TYPE );

        if (intent.resolveActivity( getPackageManager() ) != null) {
            // Request code 1 routes the picked contact into the sender fields.
            startActivityForResult( intent, 1 );
        }
    }

    public void placeOrder(Order order) {

        // The call runs asynchronously; both callbacks run later on the main thread, after the
        // caller has already shown the loading dialog.
        Call<Order> rideResponse = apiService.createOrder( order );
        rideResponse.enqueue( new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Success needs all three: HTTP 200, a non-null body and a server-assigned id.
                // Only then is the returned order, not the one sent, handed to tracking.
                if (response.code() == 200) {

                    Order orderResponse = response.body();
                    if (orderResponse != null) {
                        if (orderResponse.id != null) {
                            Intent intent = new Intent( activity, TrackOrdersActivity.class );
                            intent.setAction( "volant.track_orders.action_track_orders" );
                            intent.putExtra( "volant.track_orders.intent_track_orders", orderResponse );
                            startActivity( intent );
                            // Finishing removes this screen so that going back from tracking does
                            // not return to the filled-in form.
                            finish();
                            return;
                        }
                    }
                }
                // Any other answer is a failure too
                onFailure( call, null );
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // This branch is also reached from onResponse with a null Throwable, so t must not
                // be dereferenced here.
                call.cancel();
                TwoButtonDialogBuilder builder = new TwoButtonDialogBuilder( PackageDetailsActivity.this );
                builder.setTitle( getString( R.string.error ) );
                builder.setSubtitle( getString( R.string.error_occurred ) );
                builder.setOkBold( true );
                builder.setCancelable( false );
                builder.setOkButton( getString( R.string.close ), TwoButtonDialog::dismiss );
                builder.build()
                        .show();
            }
        } );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        String phoneNumber;

        if (resultCode == RESULT_OK) {
            //Fetch contact details
            Uri contactUri = data.getData();
            String selectedContactId;
            String name;

            // Reads the contact row chosen in the picker; only its first row is used.
            Cursor cursor = getContentResolver().query( contactUri, null, null, null, null );

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow( ContactsContract.CommonDataKinds.Phone._ID );
                    selectedContactId = cursor.getString( columnIndex );

                    int hasNum = cursor.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER );
                    String hasNumber = cursor.getString( hasNum );

                    // Contacts without a phone number leave both input fields unchanged.
                    if (hasNumber.equalsIgnoreCase( "1" )) {

                        // Looks up that contact's phone rows by CONTACT_ID and takes the first
                        // number found, or null if there is none.
                        Cursor phones = getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID +
                                        " = ?", new String[]{ selectedContactId }, null );

                        if (phones != null) {
                            if (phones.moveToFirst()) {
                                phoneNumber = phones.getString( phones.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER ) );
                            } else {
                                phoneNumber = null;
                            }
                        } else {
                            phoneNumber = null;
                        }

                        if (phones != null) {
                            phones.close();
                        }

                        columnIndex = cursor.getColumnIndexOrThrow( ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME );
                        name = cursor.getString( columnIndex );

                        // All whitespace is stripped, so "12 34 56" becomes "123456"; a missing
                        // number becomes an empty string.
                        phoneNumber = phoneNumber == null ? "" : phoneNumber.replaceAll( "\\s", "" );

                        // Any request code other than 1 or 3 reads the contact but fills nothing.
                        if (requestCode == 1) {
                            senderNameInput.setText( name );
                            senderPhoneInput.setText( phoneNumber );

                        } else if (requestCode == 3) {
                            recipientNameInput.setText( name );
                            recipientPhoneInput.setText( phoneNumber );
                        }
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        activity = this;

        setContentView( R.layout.activity_package_details );

        new ApiBuilder( activity );
        // The builder is constructed with this activity before its shared instance is read to
        // create the service.
        apiService = ApiBuilder.getInstance()
                .create( ApiService.class );
        initViews();

        LoadingDialog loading = LoadingDialog.create( activity );
        loading.setStyle( LoadingDialog.Style.SPIN_INDETERMINATE );
        loading.setSize( 108, 108 );
        loading.setCancelable( false );
        loading.setBackgroundColor( activity.getResources()
                .getColor( R.color.colorAdButton ) );
        loading.setDimAmount( 0.5f );
        loadingDialog = loading;


        // Intent extras take priority only when the action matches; otherwise the four values
        // saved in onSaveInstanceState are restored.
        if ((getIntent() != null) && (getIntent().getAction() != null) && (getIntent().getAction()
                .equals( "volant.pd.action_package_details" ))) {

            vPackage = getIntent().getParcelableExtra( "volant.pd.intent_v_package" );
            orderResponse = getIntent().getParcelableExtra( "volant.pd.intent_order_res" );
            destPlace = getIntent().getStringExtra( "volant.pd.intent_v_dest_place" );
            pickUpPlace = getIntent().getStringExtra( "volant.pd.intent_v_pick_up_place" );
            contactList = getIntent().getStringArrayListExtra( "CONTACT_LIST" );
            phoneList = getIntent().getStringArrayListExtra( "PHONE_LIST" );
            notesList = getIntent().getStringArrayListExtra( "NOTES_LIST" );
            senderName = getIntent().getStringExtra( "senderName" );
            senderPhoneNumber = getIntent().getStringExtra( "senderPhoneNumber" );
            packageDescription = getIntent().getStringExtra( "PACKAGE_DESCRIPTION" );
            recipientName = getIntent().getStringExtra( "recipeint_name" );
            recipientNumber = getIntent().getStringExtra( "RECIPIENT_NUMBER" );
            pickUpDate = getIntent().getStringExtra( "PICK_UP_DATE" );
            pickUpNotes = getIntent().getStringExtra( "PICK_UP_NOTES" );

            loadingServices = getIntent().getIntExtra( "LOADING_SERVICES", 0 );


        } else if (savedInstanceState != null) {

            // Each key is checked for null first, so a missing entry keeps the field's current
            // value.
            if (savedInstanceState.getParcelable( "volant.pd.key_order_res" ) != null) {
                orderResponse = savedInstanceState.getParcelable( "volant.pd.key_order_res" );
            }

            if (savedInstanceState.getParcelable( "volant.pd.key_v_package" ) != null) {
                vPackage = savedInstanceState.getParcelable( "volant.pd.key_v_package" );
            }

            if (savedInstanceState.getString( "volant.pd.key_v_dest_place" ) != null) {
                destPlace = savedInstanceState.getString( "volant.pd.key_v_dest_place" );
            }

            if (savedInstanceState.getString( "volant.pd.key_v_pick_up_place" ) != null) {
                pickUpPlace = savedInstanceState.getString( "volant.pd.key_v_pick_up_place" );
            }
        }

        // The form and price are filled only when all four core values are present; otherwise the
        // views keep their layout defaults.
        if (vPackage != null && orderResponse != null && destPlace != null && pickUpPlace != null) {

            if ((vPackage.name.equals( MoveConstants.BIKE_NAMES[0] )) || vPackage.name.equals( MoveConstants.BIKE_NAMES[1] )) {

                // Bike packages never get the loading fee, whatever the intent asked for.
                loadingServices = 0;
            }

            titleText.setText( vPackage.name );
            senderNameInput.setText( senderName );
            senderPhoneInput.setText( senderPhoneNumber );
            recipientNameInput.setText( recipientName );
            recipientPhoneInput.setText( recipientNumber );
            priceText.setText( formatPrice( computePrice( vPackage, orderResponse ) ) );
            infoText.setText( String.format( "From %s to %s", pickUpPlace, destPlace ) );

            // The image is chosen by vehicleType: 2 gets one drawable, 3 or 4 another, and every
            // other value the motorcycle drawable.
            if (vPackage.vehicleType == 2) {
                Picasso.get()
                        .load( R.drawable.medium_delivery_100px )
                        .into( deliveryMediumImage );
            } else if (vPackage.vehicleType == 3 || vPackage.vehicleType == 4) {
                Picasso.get()
                        .load( R.drawable.huge_truck_100px )
                        .into( deliveryMediumImage );
            } else {
                Picasso.get()
                        .load( R.drawable.motorcycle_100px )
                        .into( deliveryMediumImage );
            }
        }

        finishButton.setOnClickListener( view -> {
            if (pickUpPlace != null && destPlace != null && orderResponse != null) {

                // The base total is always recomputed from the current package and order before
                // any loading fee is considered.
                orderResponse.total = computePrice( vPackage, orderResponse );

                // Loading services add their own price on top
                if (loadingServices == 1) {

                    // Uses the same two branches as computePrice, with loadingFee added. In the
                    // 12000 example, a loadingFee of 150 gives round(700 + 150) = 850.
                    if (orderResponse.distance / 1000.0 < vPackage.baseDistance || vPackage.baseFee == 0) {
                        orderResponse.total = vPackage.baseFee + (orderResponse.stopsCount * vPackage.pricePerStop) + (vPackage.insurance) + (vPackage.loadingFee);
                    } else {
                        orderResponse.total = Math.round( vPackage.baseFee
                                + (orderResponse.stopsCount * vPackage.pricePerStop)
                                + ((orderResponse.distance * 0.001) - vPackage.baseDistance)
                                * vPackage.pricePerAdditionalDistance
                                + vPackage.insurance + vPackage.loadingFee );
                    }
                }
                orderResponse.senderName = senderNameInput.getText().toString();
                orderResponse.senderPhone = senderPhoneInput.getText().toString();
                // A missing user id is stored as 0.
                orderResponse.userId = getSharedPreferences( "com.tornedex.volantparcel.user_details", MODE_PRIVATE ).getInt( "USER_ID", 0 );
                orderResponse.recipientName = recipientNameInput.getText().toString();
                orderResponse.recipientPhone = recipientPhoneInput.getText().toString();
                orderResponse.description = packageDescription;
                // pickUpDate must be at least "hours:minutes" with numeric parts; "9:5" becomes
                // today's date plus " 09:05:00". A value without a colon, or with non-numeric
                // parts, throws here.
                String[] pickUpTime = pickUpDate.split( ":" );
                orderResponse.pickupDatetime = new SimpleDateFormat( "yyyy-MM-dd", Locale.US ).format( System.currentTimeMillis() )
                        + String.format( Locale.US, " %02d:%02d:00", Integer.parseInt( pickUpTime[0] ), Integer.parseInt( pickUpTime[1] ) );

                orderResponse.contactNamesAtStopList = contactList;
                orderResponse.contactPhonesAtStopList = phoneList;
                orderResponse.notesAtStopList = notesList;
                orderResponse.notesAtPickupPoint = pickUpNotes;

                SharedPreferences prefsCorp = this.getSharedPreferences( "com.tornedex.volantparcel.user_details", Context.MODE_PRIVATE );
                int corp_user_id = prefsCorp.getInt( "CORPORATE_ACCOUNT_ID", 0 );
                // The corporate account id is set only when one is saved; otherwise the order
                // keeps its existing value.
                if (corp_user_id != 0) {
                    orderResponse.corporateUserId = corp_user_id;
                }

                orderResponse.paymentTypeId = 1;
                TwoButtonDialogBuilder builder = new TwoButtonDialogBuilder( activity );
                builder.setTitle( "Confirm transaction" );
                // The total is a double, so %s prints it as plain text such as "700.0", not
                // through formatPrice.
                builder.setSubtitle( String.format( Locale.ENGLISH, "You are just about to complete your order and pay %s to Courierly ", orderResponse.total ) );
                builder.setOkBold( true );
                builder.setCancelable( false );
                builder.setOkButton( getString( R.string.order ), dialog -> {
                    // The loading dialog is shown before the request goes out; placeOrder's
                    // callbacks are what dismiss it.
                    loadingDialog.show();
                    placeOrder( orderResponse );
                    dialog.dismiss();
                } );
                builder.setNoButton( getString( R.string.dismiss ), TwoButtonDialog::dismiss );
                builder.build()
                        .show();

            }
        } );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected( item );

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Only non-null values are written, which matches the null checks used when onCreate
        // restores them.
        if (pickUpPlace != null) {
            outState.putString( "volant.pd.key_v_pick_up_place", pickUpPlace );
        }
        if (vPackage != null) {
            outState.putParcelable( "volant.pd.key_v_package", vPackage );
        }
        if (orderResponse != null) {
            outState.putParcelable( "volant.pd.key_order_res", orderResponse );
        }
        if (destPlace != null) {
            outState.putString( "volant.pd.key_v_dest_place", destPlace );
        }

        super.onSaveInstanceState( outState );
    }
}
