/*
 * Collects a parcel delivery request on one screen: a pickup and a destination chosen through
 * Places autocomplete, optional stops held in a StopsAdapter list, sender and recipient details
 * typed in or taken from contacts, a pickup time, notes and a loading flag. Every outside pick is
 * started with startActivityForResult and a numeric request code, and onActivityResult routes the
 * result by that code. The stops adapter exists only after a destination is picked while a pickup
 * is already set. The done button validates the form, checks that the locations differ, returns
 * everything as extras on a RESULT_OK intent and finishes.
 */
package com.tornedex.volantparcel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.network.DialogHelper;

/**
 * Implements both adapter callbacks so that a stop row can ask this screen to run a place search
 * or a contact pick on its behalf.
 */
public class PlacesActivity extends AppCompatActivity implements StopsAdapter.OnStopActionListener, StopsAdapter.OnStopContactListener {
    /**
     * Row index set by onStopContactRequested and read when result code 18 arrives, so the picked
     * contact lands on the row that asked for it; it starts at the first row.
     */
    int selectedPosition = 0;
    private StopsAdapter placesAdapter;
    private Place pickupPlace, destinationPlace;
    private TextView currentLocationTextView, destinationTextView,
            destinationLabelTextView, pickupLabelTextView, senderTitleTextView, senderMeTextView,pickupDateTextView;
    private RecyclerView placesRecyclerView;
    private ConstraintLayout destinationDetailsLayout, pickupDetailsLayout, senderDetailsLayout, recipientDetailsLayout;
    private EditText senderNameEditText, senderPhoneEditText, packageDescriptionEditText, recipientNameEditText, recipientPhoneEditText,pickupNotesEditText;
    private Button doneButton;
    private Switch senderMeSwitch, recipientMeSwitch,loadingSwitch;
    private ImageView attachContactImageView, attachRecipientContactImageView;
    /**
     * Self reference set at the start of onCreate; launchAutocomplete, setupRecyclerView and the
     * error dialogs use it, so none of them may run before onCreate.
     */
    private PlacesActivity activity;
    private int pendingRequestCode = 0;
    /**
     * Holds 1 while loadingSwitch is on and 0 otherwise, kept in step by the listener in bindViews
     * and sent back as LOADING_SERVICES.
     */
    private int loadingServices=0;

    /**
     * Opens the system contact picker for the recipient, and code 75 sends the result to
     * handleRecipientContactResult; if no app resolves the pick intent, the tap does nothing.
     */
    private void setRecipientContactListener() {
        attachRecipientContactImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pickContact = new Intent(Intent.ACTION_PICK);
                pickContact.setType(ContactsContract.Contacts.CONTENT_TYPE);
                if (pickContact.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(pickContact, 75);
                }
            }
        });
    }

    /**
     * Starts full-screen autocomplete limited to country code KE, asking only for ID, name and
     * coordinates; the requestCode given here comes back in onActivityResult and decides whether
     * the place becomes the pickup, the destination or a stop.
     */
    private void launchAutocomplete(int requestCode) {
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).setCountry("KE")
                .build(activity);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Builds a new StopsAdapter on each call, replacing any earlier adapter together with its
     * rows; it runs from the destination branch of onActivityResult once a pickup is known.
     */
    private void setupRecyclerView() {
        placesRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);
        placesRecyclerView.setLayoutManager(manager);

        // The listener set here routes stop place picks back to onStopAction.
        placesAdapter = new StopsAdapter(activity, manager);
        placesRecyclerView.setAdapter(placesAdapter);
        placesAdapter.setOnStopActionListener(this);
    }

    /**
     * Looks up every view after setContentView and attaches the listeners; onCreate reads these
     * fields right after, and they stay null until this runs.
     */
    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        doneButton = findViewById(R.id.ps_done);
        destinationDetailsLayout = findViewById(R.id.destinationDetailsConstraintLayout);
        pickupDetailsLayout = findViewById(R.id.pickupDetailsConstraintLayout);
        senderMeSwitch = findViewById(R.id.pd_recipient_me_switch);
        senderDetailsLayout = findViewById(R.id.sender_details_constraintLayout);
        senderNameEditText = findViewById(R.id.sender_name_editText);
        attachContactImageView = findViewById(R.id.attachContactImageView);
        senderPhoneEditText = findViewById(R.id.sender_phone_number_editText);
        loadingSwitch = findViewById(R.id.loadingSwitch);
        // Maps the switch to 1 or 0, for example on gives loadingServices = 1.
        loadingSwitch.setOnCheckedChangeListener((button, checked) -> loadingServices = checked ? 1 : 0);
        packageDescriptionEditText = findViewById(R.id.pd_what_to_deliver);
        pickupDateTextView = findViewById(R.id.pd_pickup_date);
        recipientMeSwitch = findViewById(R.id.recipientSwitch);
        recipientDetailsLayout = findViewById(R.id.recipient_details_constraintLayout);
        recipientNameEditText = findViewById(R.id.recipientNameEditText);
        recipientPhoneEditText = findViewById(R.id.recipientPhoneEditText);
        attachRecipientContactImageView = findViewById(R.id.attachRecipientContactImageView);
        senderTitleTextView = findViewById(R.id.senderTitleTextView);
        senderMeTextView = findViewById(R.id.pd_recipient_me);
        pickupNotesEditText = findViewById(R.id.pickupPointNotesEditText);


        pickupLabelTextView = findViewById(R.id.someLabel);
        destinationLabelTextView = findViewById(R.id.someLabel2);

        currentLocationTextView = findViewById(R.id.pe_current_location);
        destinationTextView = findViewById(R.id.pe_destination);

        placesRecyclerView = findViewById(R.id.places_recycler);

        // The action bar exists here because the toolbar was installed as the support action bar
        // at the start of this method.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupSenderSwitchListener();
        setSenderContactListener();
        setupRecipientSwitchListener();
        setRecipientContactListener();
        setupPickupDatePicker();
    }

    /**
     * Despite the field name, the dialog asks only for a time, starting at the current hour and
     * minute in 24-hour mode. The text is the hour and minute joined without padding, so 9:05 is
     * shown as "9:5"; the done button checks only that this text is not empty.
     */
    private void setupPickupDatePicker(){
        pickupDateTextView.setOnClickListener(view ->{
            // Get current hour and minute
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog
            TimePickerDialog timePickerDialog = new TimePickerDialog(PlacesActivity.this, (timePicker, selectedHour, selectedMinute) -> {
                // Handle the selected time here
                pickupDateTextView.setText(selectedHour + ":" + selectedMinute);
            }, hour, minute, true);

            // Show the TimePickerDialog
            timePickerDialog.show();
        });
    }
    /**
     * When checked, the user is the recipient: the recipient fields are hidden, and the done
     * button later takes the name and number from stored user details instead of the fields. This
     * listener sets the text of senderTitleTextView.
     */
    void setupRecipientSwitchListener() {
        recipientMeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (recipientMeSwitch.isChecked()) {
                    recipientDetailsLayout.setVisibility(View.GONE);
                    senderTitleTextView.setText(getString(R.string.am_the_recipient));
                } else {
                    recipientDetailsLayout.setVisibility(View.VISIBLE);
                    senderTitleTextView.setText(getString(R.string.am_not_the_recipient));
                }
            }
        });
    }

    /**
     * When checked, the user is the sender: the sender fields are hidden, and the done button
     * later fills the sender name and number from stored user details.
     */
    void setupSenderSwitchListener() {
        senderMeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (senderMeSwitch.isChecked()) {
                    senderDetailsLayout.setVisibility(View.GONE);
                    senderMeTextView.setText(getString(R.string.am_the_sender));
                } else {
                    senderDetailsLayout.setVisibility(View.VISIBLE);
                    senderMeTextView.setText(getString(R.string.am_not_the_sender));
                }
            }
        });
    }


    /**
     * Called by StopsAdapter when a row wants a place; the row's own code goes through
     * autocomplete and back into the last branch of onActivityResult, where setPlace uses it to
     * pick the slot.
     */
    @Override
    public void onStopAction(int requestCode) {
        pendingRequestCode = requestCode;
        launchAutocomplete(requestCode);
    }

    @Override
    public void onStopContactRequested(int position) {
        // Code 18 brings the picked contact back for the stop at this position.
        selectedPosition = position;
        Intent pickContact = new Intent(Intent.ACTION_PICK);
        pickContact.setType(ContactsContract.Contacts.CONTENT_TYPE);
        if (pickContact.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(pickContact, 18);
        }
    }

    /**
     * Opens the contact picker for the sender; code 39 sends the result to
     * handleSenderContactResult.
     */
    void setSenderContactListener() {
        attachContactImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    PlacesActivity.this.startActivityForResult(intent, 39);
                }
            }
        });
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled pick leaves all state as it was.
     * For an OK result, the place block and the contact checks after it both run, whatever the
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // 165 picks the pickup point, 167 the destination, any other code adds a stop
            try {
                // Any runtime exception thrown while reading the place or updating views is
                // printed and dropped, so the contact-code checks after the try still run for this
                // result.
                Place place = Autocomplete.getPlaceFromIntent(data);
                if (requestCode == 165) {
                    pickupPlace = place;
                    currentLocationTextView.setText(place.getName());
                    pickupDetailsLayout.setVisibility(View.VISIBLE);
                    pickupLabelTextView.setVisibility(View.VISIBLE);
                    // The done button shows only when both points are set; picking the pickup
                    // first keeps it hidden until a destination is chosen.
                    doneButton.setVisibility(pickupPlace != null && destinationPlace != null ? View.VISIBLE : View.GONE
                    );
                } else if (requestCode == 167) {
                    destinationPlace = place;
                    // The stops list is created only when a pickup is already set. Picking the
                    // pickup after the destination doesn't create it, so the destination has to be
                    // picked again.
                    if (pickupPlace != null) {
                        setupRecyclerView();
                        placesRecyclerView.setVisibility(View.VISIBLE);
                    }

                    destinationTextView.setText(place.getName());
                    destinationDetailsLayout.setVisibility(View.VISIBLE);
                    destinationLabelTextView.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(pickupPlace != null && destinationPlace != null ? View.VISIBLE : View.GONE
                    );
                } else {
                    // Compares the new place's ID with each stop already listed; on a match a
                    // toast is shown and the whole method returns, which also skips the contact
                    // checks below.
                    if (placesAdapter.getPlaces() != null) {
                        for (Place addedPlace : placesAdapter.getPlaces()) {
                            if (addedPlace.getId().equals(place.getId())) {
                                Toast.makeText(activity, "Place already added", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    // The request code came from onStopAction and tells the adapter which
                    // slot the place fills.
                    placesAdapter.setPlace(place, requestCode);
                    doneButton.setVisibility(pickupPlace != null && destinationPlace != null ? View.VISIBLE : View.GONE
                    );
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            // Stores the picked contact on the stop at selectedPosition, when it has a phone number.
            if (requestCode == 18) {

                // The picker returns a contact URI, and its row gives the contact _ID and the
                // HAS_PHONE_NUMBER flag.
                Uri contactData = data.getData();
                @SuppressLint("Recycle") Cursor cursor =
                        getContentResolver().query(contactData, null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                    String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    // Only the value "1" leads to a phone lookup; a contact without a number
                    // leaves the stop unchanged.
                    if (hasPhone.equalsIgnoreCase("1")) {
                        // Reads the phone rows for that contact ID and takes the first row's data1
                        // column, the number column of CommonDataKinds.Phone, so only the first
                        // number is used when there are several.
                        @SuppressLint("Recycle") Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null
                                , ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        String phoneNumber = null;
                        if (phones != null && phones.moveToFirst()) {
                            phoneNumber = phones.getString(phones.getColumnIndex("data1"));
                        }
                        if (phones != null) {
                            phones.close();
                        }

                        String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                        // Strips all whitespace, so "07 12 34" becomes "071234"; if no phone row
                        // was found, the number becomes an empty string.
                        phoneNumber = phoneNumber == null ? "" : phoneNumber.replaceAll("\\s", "");
                        Log.d("contact name is : ", phoneNumber);

                        // Uses the row index stored by onStopContactRequested, which must have run
                        // before this result arrives.
                        placesAdapter.setContact(name, phoneNumber, selectedPosition);
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            }

            // Sender and recipient contact picks are handed to their own handlers, which fill the
            // form fields instead of a stop row.
            if (requestCode == 39) {
                handleSenderContactResult(data);
            }
            if (requestCode == 75) {
                handleRecipientContactResult(data);
            }

        }

    }

    /**
     * Only defers to the default behaviour; the toolbar's home arrow is routed here by
     * onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Places is set up once per process with the key from resources, before any autocomplete
     * intent can be built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.google_directions_key));

        }
        setContentView(R.layout.activity_places);
        bindViews();

        // Incoming places are read only when the intent carries the search action. Inside that
        // branch an intent extra wins over saved state, so after recreation the caller's pickup
        // replaces one the user changed, and saved state fills only points the intent lacks.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("volant.p.action_places_search")) {

            if (getIntent().getParcelableExtra("volant.p.intent_pick_places_search") != null) {
                pickupPlace = getIntent().getParcelableExtra("volant.p.intent_pick_places_search");
            } else if (savedInstanceState != null && savedInstanceState.getParcelable("volant.p.current_location") != null) {
                pickupPlace = savedInstanceState.getParcelable("volant.p.current_location");
            }

            if (getIntent().getParcelableExtra("volant.p.intent_destination_places_search") != null) {
                destinationPlace = getIntent().getParcelableExtra("volant.p.intent_destination_places_search");
            } else if (savedInstanceState != null
                    && savedInstanceState.getParcelable("volant.p.destination") != null) {
                destinationPlace = savedInstanceState.getParcelable("volant.p.destination");
            }

        }

        if (pickupPlace != null && pickupPlace.getName() != null) {
            currentLocationTextView.setText(pickupPlace.getName());
        }
        // The done button is shown here when a named destination exists, without checking the
        // pickup.
        if (destinationPlace != null && destinationPlace.getName() != null) {
            destinationTextView.setText(destinationPlace.getName());
            doneButton.setVisibility(View.VISIBLE);
        }

        // Tapping either location text reopens autocomplete, and the fixed codes 165 and 167 send
        // the result to the pickup or destination branch.
        currentLocationTextView.setOnClickListener(v -> {
            pendingRequestCode = 165;
            launchAutocomplete(165);
        });

        destinationTextView.setOnClickListener(v -> {
            pendingRequestCode = 167;
            launchAutocomplete(167);
        });
        // Checks run in order (package description, sender unless "me", recipient unless "me",
        // pickup time, then place clashes), and the first failure shows a dialog and stops the
        // click.
        doneButton.setOnClickListener(view -> {

            String senderName = senderNameEditText.getText().toString();
            String senderNumber = senderPhoneEditText.getText().toString();
            String packageDescription = packageDescriptionEditText.getText().toString();
            String recipientName = recipientNameEditText.getText().toString();
            String recipientNumber = recipientPhoneEditText.getText().toString();
            String pickUpTime = pickupDateTextView.getText().toString();
            String pickupNotes = pickupNotesEditText.getText().toString();
            if (packageDescription.isEmpty()) {
                DialogHelper dialogHelper = new DialogHelper(activity);
                dialogHelper.showDialog("Error", "Package description is required");
                return;
            }


            if (!senderMeSwitch.isChecked()) {
                if (senderName.isEmpty()) {
                    DialogHelper dialogHelper = new DialogHelper(activity);
                    dialogHelper.showDialog("Error", "Sender name is required");
                    return;
                }

                // Only the length is checked: 8 characters are rejected and 9 are accepted,
                // whatever the characters are.
                if (senderNumber.length() < 9) {
                    DialogHelper dialogHelper = new DialogHelper(activity);
                    dialogHelper.showDialog("Error", "Enter a valid sender phone number");
                    return;
                }
            }

            if (!recipientMeSwitch.isChecked()) {
                if (recipientName.isEmpty()) {
                    DialogHelper dialogHelper = new DialogHelper(activity);
                    dialogHelper.showDialog("Error", "Recipient name is required");
                    return;
                }

                if (recipientNumber.length() < 9) {
                    DialogHelper dialogHelper = new DialogHelper(activity);
                    dialogHelper.showDialog("Error", "Enter a valid recipient phone number");
                    return;
                }
            }
            if(pickUpTime.isEmpty()){
                new DialogHelper(activity).showDialog("Error","Please enter a pickup date for the delivery");
                return;
            }
            // Stored user details fill in the "me" side; a missing key gives null, which is sent
            // back as it is.
            SharedPreferences sharedPreferences = getSharedPreferences("com.tornedex.volantparcel.user_details", Context.MODE_PRIVATE);
            String userFullName = sharedPreferences.getString("USER_NAME", null);
            String userPhoneNumber = sharedPreferences.getString("PHONE_NUMBER", null);

            if (senderMeSwitch.isChecked()) {
                senderName = userFullName;
                senderNumber = userPhoneNumber;
            }
            if (recipientMeSwitch.isChecked()) {
                recipientName = userFullName;
                recipientNumber = userPhoneNumber;
            }

            // With an adapter, a clash is reported when a stop with a non-null ID equals both
            // pickup and destination. For a stop without an ID, a clash is reported when pickup
            // equals destination. Pickup and destination are then compared in any case.
            if (placesAdapter != null && placesAdapter.getPlaces() != null) {
                for (Place addedPlace : placesAdapter.getPlaces()) {
                    if (addedPlace.getId() != null) {
                        if (addedPlace.getId().equals(pickupPlace.getId()) && addedPlace.getId().equals(destinationPlace.getId())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PlacesActivity.this);
                            builder.setTitle(R.string.notice);
                            builder.setIcon(R.drawable.ic_error_icon_red);
                            builder.setMessage(R.string.locations_cannot_be_the_same);
                            builder.setPositiveButton(R.string.ok, null);
                            AlertDialog noticeBox = builder.create();
                            noticeBox.show();
                            return;
                        }
                    } else if (pickupPlace != null && destinationPlace != null
                            && destinationPlace.getId().equals(pickupPlace.getId())) {
                        Toast.makeText(activity, "Pickup location and drop-off location cannot be the same",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
            // Pickup and destination with the same ID stop the submission whether or not stops
            // exist.
            if (pickupPlace != null && destinationPlace != null
                    && destinationPlace.getId().equals(pickupPlace.getId())) {
                // Pickup and destination are compared directly by ID.
                AlertDialog.Builder builder = new AlertDialog.Builder(PlacesActivity.this);
                builder.setTitle(R.string.notice);
                builder.setIcon(R.drawable.ic_error_icon_red);
                builder.setMessage(R.string.destination_n_pickup_cannot_be_same);
                builder.setPositiveButton(R.string.ok, null);
                AlertDialog noticeBox = builder.create();
                noticeBox.show();
                return;
            }
            // If either point is missing, the click ends here with no message and no result.
            if (pickupPlace != null && destinationPlace != null) {
                Intent returnIntent = new Intent();
                returnIntent.setAction("volant.search.action_places_search_results");
                returnIntent.putExtra("volant.p.intent_pick_places_search", pickupPlace);
                returnIntent.putExtra("volant.p.intent_destination_places_search", destinationPlace);
                // Without an adapter the stop list is sent as an empty list, and the contact,
                // phone and notes lists are left out entirely.
                returnIntent.putExtra("volant.p.intent_stop_over_places_search",
                        placesAdapter != null ? placesAdapter.getPlaces() : new ArrayList<>());
                if (placesAdapter != null) {
                    returnIntent.putExtra("CONTACT_LIST", placesAdapter.getContactNames());
                    returnIntent.putExtra("PHONE_LIST", placesAdapter.getPhoneNumbers());
                    returnIntent.putExtra("NOTES_LIST", placesAdapter.getNotes());
                }
                // The receiving side has to read these exact key strings, including
                // "recipeint_name" as spelled.
                returnIntent.putExtra("senderName", senderName);
                returnIntent.putExtra("senderPhoneNumber", senderNumber);
                returnIntent.putExtra("PACKAGE_DESCRIPTION", packageDescription);
                returnIntent.putExtra("recipeint_name", recipientName);
                returnIntent.putExtra("RECIPIENT_NUMBER", recipientNumber);
                returnIntent.putExtra("PICK_UP_DATE",pickUpTime);
                returnIntent.putExtra("PICK_UP_NOTES",pickupNotes);
                returnIntent.putExtra("LOADING_SERVICES",loadingServices);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    /**
     * The home arrow behaves like the back button and consumes the event; other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {

            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saves both points under the keys onCreate reads back, but only inside its search-action
     * branch and only when the intent lacks them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (destinationPlace != null) {
            outState.putParcelable("volant.p.destination", destinationPlace);
        }
        if (pickupPlace != null) {
            outState.putParcelable("volant.p.current_location", pickupPlace);
        }
    }


    /**
     * Fills the recipient name and phone fields from the picked contact with the same lookup as
     * code 18: first phone row, whitespace removed. A contact without a number changes nothing.
     * The adapter, if one exists, is told to redraw.
     */
    void handleRecipientContactResult(Intent data) {
        Uri contactData = data.getData();
        @SuppressLint("Recycle") Cursor cursor =
                getContentResolver().query(contactData, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

            String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            if (hasPhone.equalsIgnoreCase("1")) {
                @SuppressLint("Recycle") Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null
                        , ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                String phoneNumber = null;
                if (phones != null && phones.moveToFirst()) {
                    phoneNumber = phones.getString(phones.getColumnIndex("data1"));
                }
                if (phones != null) {
                    phones.close();
                }

                String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                phoneNumber = phoneNumber == null ? "" : phoneNumber.replaceAll("\\s", "");
                recipientNameEditText.setText(name);
                recipientPhoneEditText.setText(phoneNumber);

                if (placesAdapter != null) {
                    placesAdapter.notifyDataSetChanged();
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Same lookup as the recipient handler, but it fills the sender name and phone fields for
     * result code 39 and then asks any existing adapter to redraw.
     */
    void handleSenderContactResult(Intent data) {
        Uri contactData = data.getData();
        @SuppressLint("Recycle") Cursor cursor =
                getContentResolver().query(contactData, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

            String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            if (hasPhone.equalsIgnoreCase("1")) {
                @SuppressLint("Recycle") Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null
                        , ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                String phoneNumber = null;
                if (phones != null && phones.moveToFirst()) {
                    phoneNumber = phones.getString(phones.getColumnIndex("data1"));
                }
                if (phones != null) {
                    phones.close();
                }

                String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                phoneNumber = phoneNumber == null ? "" : phoneNumber.replaceAll("\\s", "");
                senderNameEditText.setText(name);
                senderPhoneEditText.setText(phoneNumber);

                if (placesAdapter != null) {
                    placesAdapter.notifyDataSetChanged();
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }

}
