/*
 * Collects a parcel delivery request: a pickup and a drop-off chosen through Places autocomplete,
 * optional intermediate stops held by StopsAdapter, sender and recipient details (typed, picked
 * from contacts, or taken from stored user details), a package description, a pickup time and a
 * loading option. Each picker is started with startActivityForResult and a request code.
 * onActivityResult routes on that code: 165 sets the pickup, 167 the drop-off, and any other code
 * is treated as a stop slot. Contact picks also use codes: 18 for a stop, 39 for the sender and 75
 * for the recipient. The stop list only exists once a drop-off is chosen while a pickup is already
 * set. The done button validates the form, returns everything to the caller as a result Intent,
 * then finishes.
 */
package com.tornedex.volantparcel;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.StopsAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.network.DialogHelper;

/**
 * Receives two kinds of stop callbacks from StopsAdapter: onStopAction to pick a place for a stop,
 * and onStopContactRequested to pick a contact for one.
 */
public class MetroPlacesActivity extends AppCompatActivity
        implements StopsAdapter.OnStopActionListener, StopsAdapter.OnStopContactListener  {

    /**
     * Stop index waiting for a contact pick with request code 18. It is set in
     * onStopContactRequested, then read and reset to 0 in onActivityResult.
     */
    int pendingContactIndex = 0;
    private int pendingPlaceRequestCode = 0;

    /**
     * Pickup (currentPlace) and drop-off (destinationPlace). Both must be non-null before a result
     * can be returned, and both are kept across recreation through onSaveInstanceState.
     */
    private Place destinationPlace, currentPlace;

    private TextView currentLocationTextView, destinationTextView, pickupDateTextView;
    private Button doneButton;

    private RecyclerView placesRecyclerView;
    /**
     * Created only by setupPlacesList and null before that, which is why the done handler and the
     * contact fillers check it before use.
     */
    private StopsAdapter placesAdapter;
    /**
     * Refers to this activity. It is set first thing in onCreate and used as the Context for
     * dialogs, toasts, the time picker and the autocomplete intent.
     */
    private MetroPlacesActivity activity;
    private TextView pickupLabel, destinationLabel;
    private ConstraintLayout destinationDetailsLayout, pickupDetailsLayout;

    // the send details Layout
    private ConstraintLayout senderDetailsLayout;
    private EditText senderNameEditText,senderPhoneEditText,packageDescriptionEditText;
    private Switch senderSwitch;
    private ImageView attachSenderContactImageView;
    private TextView senderTitleTextView,senderStatusTextView;
    // the recipients layout
    private ConstraintLayout recipientDetailsLayout;
    private EditText recipientNameEditText;
    private EditText recipientPhoneEditText;

    private Switch recipientSwitch;
    private ImageView attachRecipientContactImageView;
    private EditText pickupNotesEditText;

    /**
     * 1 while the loading switch is on and 0 otherwise; it is sent unchanged as LOADING_SERVICES.
     */
    private int loadingServices = 0;

    /**
     * The recipient contact pick uses request code 75, which onActivityResult hands to
     * fillRecipientFromContact. The picker starts only if some activity resolves the intent;
     * otherwise the tap does nothing.
     */
    private void setRecipientContactPicker(){
        attachRecipientContactImageView.setOnClickListener(v -> {
            Intent getContactIntent = new Intent(Intent.ACTION_PICK);
            getContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

            if (getContactIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(getContactIntent, 75);
            }
        });
    }
    private void launchPlaceAutocomplete(int requestCode) {
        // Only ID, name and coordinates are requested. The duplicate-stop and same-place checks
        // compare IDs, so they depend on the ID field being in this list.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
        // Suggestions are limited to one country code and to the rectangle between the two corner
        // points, given south-west first and north-east second, as RectangularBounds expects.
        Intent autocompleteIntent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .setCountry("KE")
                .setLocationRestriction(
                        RectangularBounds.newInstance(
                            new LatLng(-1.5404732,36.56500909999999),
                            new LatLng(-0.9495592,37.1017312)
                        )
                )
                .build(activity);
        // The chosen place comes back through onActivityResult under this same request code, and
        // the code decides whether the place becomes the pickup, the drop-off or a stop.
        startActivityForResult(autocompleteIntent, requestCode);
    }

    /**
     * Builds a fresh StopsAdapter each time it runs, so any stops, contacts and notes held by an
     * earlier adapter are replaced.
     */
    private void setupPlacesList() {
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        placesRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        placesRecyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        placesAdapter = new StopsAdapter(this, layoutManager);
        placesRecyclerView.setAdapter(placesAdapter);

        // place action listener
        placesAdapter.setOnStopActionListener(this);

    }

    /**
     * Binds every view and attaches the switch, contact and time listeners. It must run after
     * setContentView, because findViewById finds nothing before the layout is set.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        currentLocationTextView = findViewById(R.id.pe_current_location);
        destinationTextView = findViewById(R.id.pe_destination);
        doneButton = findViewById(R.id.ps_done);

        destinationDetailsLayout = findViewById(R.id.destinationDetailsConstraintLayout);
        pickupDetailsLayout = findViewById(R.id.pickupDetailsConstraintLayout);
        senderSwitch = findViewById(R.id.pd_recipient_me_switch);
        senderDetailsLayout = findViewById(R.id.sender_details_constraintLayout);
        senderNameEditText = findViewById(R.id.sender_name_editText);
        attachSenderContactImageView = findViewById(R.id.attachContactImageView);
        senderPhoneEditText = findViewById(R.id.sender_phone_number_editText);
        Switch loadingSwitch = findViewById(R.id.loadingSwitch);
        // Keeps loadingServices in step with the switch, so the done handler reads the field
        // rather than the view.
        loadingSwitch.setOnCheckedChangeListener((button, checked) -> loadingServices = checked ? 1 : 0);
        packageDescriptionEditText = findViewById(R.id.pd_what_to_deliver);
        pickupDateTextView = findViewById(R.id.pd_pickup_date);
        recipientSwitch = findViewById(R.id.recipientSwitch);
        recipientDetailsLayout = findViewById(R.id.recipient_details_constraintLayout);
        recipientNameEditText = findViewById(R.id.recipientNameEditText);
        recipientPhoneEditText = findViewById(R.id.recipientPhoneEditText);
        attachRecipientContactImageView = findViewById(R.id.attachRecipientContactImageView);
        senderTitleTextView = findViewById(R.id.senderTitleTextView);
        senderStatusTextView = findViewById(R.id.pd_recipient_me);
        pickupNotesEditText = findViewById(R.id.pickupPointNotesEditText);

        pickupLabel = findViewById(R.id.someLabel);
        destinationLabel = findViewById(R.id.someLabel2);
        placesRecyclerView = findViewById(R.id.places_recycler);

        // getSupportActionBar is non-null here only because setSupportActionBar installed the
        // toolbar above. The up arrow reaches onOptionsItemSelected, which calls onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // These setup calls attach listeners to views bound above, so they have to stay after the
        // findViewById calls.
        setupSenderSwitchListener();
        setSenderContactPicker();
        setupRecipientSwitchListener();
        setRecipientContactPicker();
        setupPickupTimePicker();

    }
    /**
     * Opens a 24-hour time picker preset to the current time and writes the choice as hour:minute
     * with no zero padding; for example, 9 and 5 become 9:5. The done handler only checks that
     * this text is non-empty.
     */
    private void setupPickupTimePicker(){
        pickupDateTextView.setOnClickListener(view -> {
            Calendar currentTime = Calendar.getInstance();
            int hour = currentTime.get(Calendar.HOUR_OF_DAY);
            int minute = currentTime.get(Calendar.MINUTE);

            TimePickerDialog mTimePicker = new TimePickerDialog(activity,
                    (timePicker, selectedHour, selectedMinute) -> pickupDateTextView.setText(selectedHour + ":" + selectedMinute),
                    hour, minute, true);
            mTimePicker.show();
        });
    }
    // hides the recipient details when the user is the recipient
    void setupRecipientSwitchListener(){
        // With the switch on, the recipient fields are hidden and skipped by validation, and the
        // done handler fills recipient name and number from stored user details instead.
        recipientSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (recipientSwitch.isChecked()) {
                    recipientDetailsLayout.setVisibility(View.GONE);
                    senderTitleTextView.setText(getString(R.string.am_the_recipient));
                } else {
                    recipientDetailsLayout.setVisibility(View.VISIBLE);
                    senderTitleTextView.setText(getString(R.string.am_not_the_recipient));
                }
            }
        });
    }
    // hides the sender details when the user is the sender
    void setupSenderSwitchListener(){
        // With the switch on, the sender fields are hidden and skipped by validation, and the done
        // handler takes sender name and number from stored user details.
        senderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (senderSwitch.isChecked()) {
                    senderDetailsLayout.setVisibility(View.GONE);
                    senderStatusTextView.setText(getString(R.string.am_the_sender));
                } else {
                    senderDetailsLayout.setVisibility(View.VISIBLE);
                    senderStatusTextView.setText(getString(R.string.am_not_the_sender));
                }
            }
        });
    }
    /**
     * The adapter's item ID doubles as the autocomplete request code. The result therefore lands
     * in the stop branch of onActivityResult, where setPlace receives it as the slot.
     */
    @Override
    public void onStopAction(int itemId) {
        pendingPlaceRequestCode = itemId;
        launchPlaceAutocomplete(itemId);
    }
    /**
     * Remembers which stop asked, then opens the contact picker with code 18. The index is used
     * and cleared when that result arrives.
     */
    @Override
    public void onStopContactRequested(int index) {
        pendingContactIndex = index;
        Intent getContactIntent = new Intent(Intent.ACTION_PICK);
        getContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        if (getContactIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(getContactIntent, 18);
        }
    }
    /**
     * Code 39 sends the picked contact to fillSenderFromContact.
     */
    void setSenderContactPicker(){
        attachSenderContactImageView.setOnClickListener(v -> {
            Intent getContactIntent = new Intent(Intent.ACTION_PICK);
            getContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

            if (getContactIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(getContactIntent, 39);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored entirely, so every field keeps its current value.
        if (resultCode == RESULT_OK) {
            Place place;
            try {
                // Every OK result, contact picks included, passes through getPlaceFromIntent
                // first. Any RuntimeException raised here or in the branches below is printed, and
                // handling then continues with the contact checks further down.
                place = Autocomplete.getPlaceFromIntent(data);

                // Pickup chosen: its details and label become visible. The done button shows only
                // if a drop-off is already set as well.
                if (requestCode == 165) {
                    currentPlace = place;
                    currentLocationTextView.setText(place.getName());
                    pickupDetailsLayout.setVisibility(View.VISIBLE);
                    pickupLabel.setVisibility(View.VISIBLE);
                    doneButton.setVisibility((currentPlace != null && destinationPlace != null) ? View.VISIBLE : View.GONE);
                } else if (requestCode == 167) {
                    // The stop list is created only when a pickup already exists. Picking the
                    // drop-off first leaves placesAdapter null until the drop-off is picked again
                    // with a pickup in place.
                    destinationPlace = place;
                    if(currentPlace != null) {
                        setupPlacesList();
                        placesRecyclerView.setVisibility(View.VISIBLE);

                    }
                    destinationTextView.setText(place.getName());
                    destinationDetailsLayout.setVisibility(View.VISIBLE);
                    destinationLabel.setVisibility(View.VISIBLE);
                    doneButton.setVisibility((currentPlace != null && destinationPlace != null) ? View.VISIBLE : View.GONE);
                } else {
                    // make sure the place does not exist in the list
                    if(placesAdapter.getPlaces() != null) {
                        // Duplicates are matched by place ID. A match shows a toast and returns
                        // before setPlace, so the list is left unchanged and the done button keeps
                        // its state.
                        for (Place item : placesAdapter.getPlaces()) {
                            if(item.getId().equals(place.getId())) {
                                Toast.makeText(activity, "Place already added", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    // requestCode here is the stop's item ID from onStopAction, and it is used as
                    // the slot to fill.
                    placesAdapter.setPlace(place, requestCode);
                    doneButton.setVisibility((currentPlace != null && destinationPlace != null) ? View.VISIBLE : View.GONE);
                }
            }
           catch (NullPointerException e){
               e.printStackTrace();
           }
           catch (RuntimeException e){
                e.printStackTrace();
            }
            // Stop contact: looks up the picked contact row, then its first phone number, and
            // stores both on the stop recorded in pendingContactIndex.
            if (requestCode == 18) {
                Uri uri = data.getData();

                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if(cursor != null && cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(Phone._ID));
                    // Only contacts whose HAS_PHONE_NUMBER column reads 1 are used. For any other
                    // contact nothing is written, and pendingContactIndex keeps its value.
                    String hasPhone = cursor.getString(cursor.getColumnIndex(Phone.HAS_PHONE_NUMBER));

                    if (hasPhone.equalsIgnoreCase("1")) {
                        String rawNumber = null;
                        // Phone rows are looked up by contact ID and only the first row is read. A
                        // contact with several numbers therefore yields whichever number the
                        // provider returns first.
                        Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null,
                                Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        if(phones != null && phones.moveToFirst()) {
                            rawNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                        }

                        if(phones != null) phones.close();

                        String name = cursor.getString(cursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME));
                        // All whitespace is stripped, so "0 12 34" becomes "01234". If no phone
                        // row was found, the number is an empty string.
                        String number = rawNumber == null ? "" : rawNumber.replaceAll("\\s", "");
                        Log.d("contact name is : " , number);
                        Toast.makeText(activity, "contact: "+number+" number: " + name, Toast.LENGTH_SHORT).show();

                        // Writes the contact to the stop chosen in onStopContactRequested, then clears the
                        // pending index.
                        placesAdapter.setContact(name, number, pendingContactIndex);
                        pendingContactIndex = 0;
                    }

                }
                // The contact cursor is closed whenever the query returned one, including when the
                // contact had no phone.
                if(cursor != null) cursor.close();

            }
            // Sender and recipient picks run after the place branch above, so their data has
            // already been through getPlaceFromIntent and its catch blocks.
            if(requestCode == 39){
                fillSenderFromContact(data);
            }
            if(requestCode == 75){
                fillRecipientFromContact(data);
            }
        }
    }
    /**
     * Adds nothing to the default back behaviour; the toolbar up arrow ends here too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before initViews, so that listeners and setupPlacesList can use it as their Context.
        activity = this;

        // Places has to be initialized before any autocomplete intent is built. The check skips a
        // second initialization when the activity is recreated.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.google_directions_key));
        }

        setContentView(R.layout.activity_metro_places_search);
        initViews();

        // Incoming and saved places are read only when the launching intent carries this action.
        // For each place separately, the intent extra takes precedence and saved state is the
        // fallback.
        if (getIntent() != null && getIntent().getAction() != null &&
                getIntent().getAction().equals("volant.p.action_places_search")) {
            if(getIntent().getParcelableExtra("volant.p.intent_pick_places_search") != null) {
                currentPlace = getIntent().getParcelableExtra("volant.p.intent_pick_places_search");

            } else if(savedInstanceState != null) {
                if(savedInstanceState.getParcelable("volant.p.current_location") != null)
                    currentPlace = savedInstanceState.getParcelable("volant.p.current_location");
            }

            if(getIntent().getParcelableExtra("volant.p.intent_destination_places_search") != null) {
                destinationPlace = getIntent().getParcelableExtra("volant.p.intent_destination_places_search");
            } else if(savedInstanceState != null) {
                if(savedInstanceState.getParcelable("volant.p.destination") != null)
                    destinationPlace = savedInstanceState.getParcelable("volant.p.destination");
            }
        }

        // Either place may still be null here, in which case its text view keeps the text from the
        // layout.
        if(currentPlace != null && currentPlace.getName() != null) {
            currentLocationTextView.setText(currentPlace.getName());
        }

        // Here a named drop-off alone is enough to show the done button. The click handler still
        // returns a result only when both places are set.
        if(destinationPlace != null && destinationPlace.getName() != null) {
            destinationTextView.setText(destinationPlace.getName());
            doneButton.setVisibility(View.VISIBLE);
        }
        // Tapping the pickup or drop-off text reopens autocomplete under code 165 or 167, and the
        // new choice replaces the old one.
        currentLocationTextView.setOnClickListener(v -> {
            pendingPlaceRequestCode = 165;
            launchPlaceAutocomplete(165);
        });

        destinationTextView.setOnClickListener(v -> {
            pendingPlaceRequestCode = 167;
            launchPlaceAutocomplete(167);
        });
        // Validation runs in a fixed order and stops at the first failure, showing a single
        // dialog. The order is package description, then sender (only with the sender switch off),
        // then recipient (likewise), then pickup time.
        doneButton.setOnClickListener(v -> {
            String senderName = senderNameEditText.getText().toString();
            String senderNumber = senderPhoneEditText.getText().toString();
            String packageDescription = packageDescriptionEditText.getText().toString();
            String recipientName = recipientNameEditText.getText().toString();
            String recipientNumber = recipientPhoneEditText.getText().toString();
            String pickupDate = pickupDateTextView.getText().toString();
            String pickUpPointNotes = pickupNotesEditText.getText().toString();


            if(packageDescription.isEmpty()){
                DialogHelper dialogHelper = new DialogHelper(this);
                dialogHelper.showDialog("Error", "Package description is required");
                return;
            }
            if(!senderSwitch.isChecked()){
                if(senderName.isEmpty()){
                    DialogHelper dialogHelper = new DialogHelper(this);
                    dialogHelper.showDialog("Error", "Sender name is required");
                    return;
                }
                // Only the length is checked: 9 or more characters pass. For example, "12345678"
                // fails and "123456789" passes, whatever the characters are.
                if(senderNumber.length() < 9){
                    DialogHelper dialogHelper = new DialogHelper(this);
                    dialogHelper.showDialog("Error", "Enter a valid sender phone number");
                    return;
                }
            }
            if(!recipientSwitch.isChecked()) {
                if (recipientName.isEmpty()) {
                    DialogHelper dialogHelper = new DialogHelper(this);
                    dialogHelper.showDialog("Error", "Recipient name is required");
                    return;
                }
                if (recipientNumber.length() < 9) {
                    DialogHelper dialogHelper = new DialogHelper(this);
                    dialogHelper.showDialog("Error", "Enter a valid recipient phone number");
                    return;
                }
            }
            if (pickupDate.isEmpty()) {
                DialogHelper dialogHelper = new DialogHelper(this);
                dialogHelper.showDialog("Error", "Please enter a pickup date for the delivery");
                return;
            }
            // Stored user details stand in for the sender, the recipient or both when the matching
            // switch is on. A missing key gives null, which goes into the result as it is.
            SharedPreferences userDetails = getSharedPreferences("com.tornedex.volantparcel.user_details", Activity.MODE_PRIVATE);
            String userName = userDetails.getString("USER_NAME", null);
            String userPhoneNumber = userDetails.getString("PHONE_NUMBER", null);

            if(senderSwitch.isChecked()) {
                senderName = userName;
                senderNumber = userPhoneNumber;
            }
            if(recipientSwitch.isChecked()) {
                recipientNumber = userPhoneNumber;
                recipientName = userName;
            }

            // If a stop shares its ID with both pickup and destination, the route is rejected. A
            // stop without an ID falls back to comparing pickup with destination, which is then
            // done in any case.
            if(placesAdapter != null && placesAdapter.getPlaces() != null) {
                for(Place place: placesAdapter.getPlaces()) {
                    if (place.getId() != null) {
                        if (place.getId().equals(currentPlace.getId())
                                && place.getId().equals(destinationPlace.getId())) {
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.notice);
                            builder.setIcon(R.drawable.ic_error_icon_red);
                            builder.setMessage(R.string.locations_cannot_be_the_same);
                            builder.setPositiveButton(R.string.ok, null);

                            AlertDialog dialog = builder.create();
                            dialog.show();

                            return;
                        }
                    } else {
                        if (currentPlace != null && destinationPlace != null) {
                            if (destinationPlace.getId().equals(currentPlace.getId())) {
                                Toast.makeText(activity, "Pickup location and drop-off location " +
                                        "cannot be the same", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                }
            }
            // Pickup and destination are compared by ID, with or without stops.
            if (currentPlace != null && destinationPlace != null) {
                if (destinationPlace.getId().equals(currentPlace.getId())) {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.notice);
                    builder.setIcon(R.drawable.ic_error_icon_red);
                    builder.setMessage(R.string.destination_n_pickup_cannot_be_same);
                    builder.setPositiveButton(R.string.ok, null);

                    AlertDialog dialog = builder.create();
                    dialog.show();

                    return;
                }
            }

            // Without both places, the tap does nothing after validation: no result is set and the
            // activity stays open.
            if(currentPlace != null && destinationPlace != null) {
                Intent data = new Intent();
                data.setAction("volant.search.action_places_search_results");
                data.putExtra("volant.p.intent_pick_places_search", currentPlace);
                data.putExtra("volant.p.intent_destination_places_search", destinationPlace);
                // Stops are sent as an empty list when no adapter was ever created.
                data.putExtra("volant.p.intent_stop_over_places_search",
                        placesAdapter != null ? placesAdapter.getPlaces() : new ArrayList<>());

                // These keys, spelling included, are what the receiving activity gets. Renaming
                // one changes the result it reads. Without a stop list (the drop-off was chosen
                // first) there are no stop contacts.
                if (placesAdapter != null) {
                    data.putExtra("CONTACT_LIST", placesAdapter.getContactNames());
                    data.putExtra("PHONE_LIST", placesAdapter.getPhoneNumbers());
                    data.putExtra("NOTES_LIST", placesAdapter.getNotes());
                }

                data.putExtra("senderName",senderName);
                data.putExtra("senderPhoneNumber",senderNumber);
                data.putExtra("PACKAGE_DESCRIPTION",packageDescription);
                data.putExtra("recipeint_name",recipientName);
                data.putExtra("RECIPIENT_NUMBER",recipientNumber);
                data.putExtra("PICK_UP_DATE",pickupDate);
                data.putExtra("PICK_UP_NOTES",pickUpPointNotes);
                // LOADING_SERVICES is an int, either 0 or 1.
                data.putExtra("LOADING_SERVICES",loadingServices);

                // This is the only place a result is set. Leaving by back or the up arrow returns
                // the default cancelled result.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only non-null places are saved, and onCreate reads them back only when the launching
        // intent has the search action.
        super.onSaveInstanceState(outState);
        if(destinationPlace != null)
            outState.putParcelable("volant.p.destination", destinationPlace);
        if(currentPlace != null)
            outState.putParcelable("volant.p.current_location", currentPlace);
    }

    /**
     * Uses the same lookup as the stop-contact branch in onActivityResult, but writes the name and
     * number into the recipient fields. A contact without a phone changes nothing.
     */
    void fillRecipientFromContact(Intent data){
        Uri uri = data.getData();

        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if(cursor != null && cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(Phone._ID));
            String hasPhone = cursor.getString(cursor.getColumnIndex(Phone.HAS_PHONE_NUMBER));

            if (hasPhone.equalsIgnoreCase("1")) {
                String rawNumber = null;
                Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null,
                        Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                if(phones != null && phones.moveToFirst()) {
                    rawNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                }

                if(phones != null) phones.close();

                String name = cursor.getString(cursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME));
                String number = rawNumber == null ? "" : rawNumber.replaceAll("\\s", "");
                recipientNameEditText.setText(name);
                recipientPhoneEditText.setText(number);
                // Refreshes the stop list only when one exists, that is, when a drop-off was
                // picked after a pickup.
                if (placesAdapter != null) placesAdapter.notifyDataSetChanged();
            }

        }
        if(cursor != null) cursor.close();

    }
    /**
     * Sender counterpart of fillRecipientFromContact: it does the same lookup and whitespace
     * stripping, then writes into the sender fields.
     */
    void fillSenderFromContact(Intent data){
        Uri uri = data.getData();

        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if(cursor != null && cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(Phone._ID));
            String hasPhone = cursor.getString(cursor.getColumnIndex(Phone.HAS_PHONE_NUMBER));

            if (hasPhone.equalsIgnoreCase("1")) {
                String rawNumber = null;
                Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null,
                        Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                if(phones != null && phones.moveToFirst()) {
                    rawNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                }

                if(phones != null) phones.close();

                String name = cursor.getString(cursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME));
                String number = rawNumber == null ? "" : rawNumber.replaceAll("\\s", "");
                senderNameEditText.setText(name);
                senderPhoneEditText.setText(number);
                if (placesAdapter != null) placesAdapter.notifyDataSetChanged();
            }

        }
        // The cursor is closed whenever the query returned one, whether or not the contact had a
        // phone.
        if(cursor != null) cursor.close();

    }
}
