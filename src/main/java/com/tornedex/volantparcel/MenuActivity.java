/*
 * Lets the stored user pick a pick-up point and a destination on a Google map, shows the driving
 * route with its time and distance, and writes a RideRequest to Firebase Realtime Database.
 * onCreate wires the views and restores saved picks, then onMapReady checks location permissions
 * and either requests them or starts fetching a fix, which reverseGeocode turns into the pick-up
 * text and marker. Places Autocomplete results return through onActivityResult, request code 123
 * for pick-up and 145 for destination. Both the geocode path and the autocomplete path end in
 * drawRoute, whose Directions JSON arrives in onResult and is handed to RouteTask to draw the
 * polyline in the background. The continue button reads the shared pick-up, destination, duration,
 * distance and comment fields to build the request.
 */
package com.tornedex.volantparcel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.model.RideRequest;
import app.model.UserProfile;
import app.pricing.DirectionsRequest;
import app.pricing.PermissionUtils;
import storage.UserDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends AppCompatActivity implements OnMapReadyCallback,
        DirectionsRequest.DirectionsListener, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener {

    /**
     * Set only in onMapReady; every method that adds markers, moves the camera or draws the
     * polyline runs after that callback.
     */
    private GoogleMap map;
    /**
     * Self reference, used where an inner listener or anonymous class needs this activity as a
     * Context or as the map callback.
     */
    private MenuActivity activity;

    private TextView welcomeView;
    private TextView pickUpView;
    private TextView destinationView;
    private TextView distanceTimeView;
    TextView descriptionView;
    private Button continueButton;

    private String duration;
    String comment;
    /**
     * The destination chosen through autocomplete (request code 145); drawRoute does nothing but
     * hide the route views while this is null.
     */
    private Place destinationPlace = null;

    /**
     * A pick-up chosen through autocomplete; placeCurrentLocationMarker resets it to null so the
     * route then starts from currentLatLng instead.
     */
    private Place pickUpPlace;
    private Marker pickUpMarker;
    private Marker destinationMarker = null;
    private Polyline routePolyline = null;

    /**
     * Pick-up name sent with the request when no pick-up place was chosen; filled from the
     * geocoded feature name or the chosen place name.
     */
    private String location = null;
    /**
     * Route length taken from the first leg's distance value in onResult; zero means no route yet
     * and is neither saved nor restored.
     */
    private int distance = 0;

    private UserProfile currentUser;
    private DatabaseReference usersReference;

    private Toolbar toolbar;
    private ActionBar actionBar;
    /**
     * Both permissions are requested together; initLocationIfPermitted needs both granted before
     * it enables location.
     */
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private LocationManager locationManager;
    /**
     * Set only by reverseGeocode after an address was found, so it holds the last position that
     * resolved to an address, not every raw fix.
     */
    private LatLng currentLatLng = null;

    /**
     * Shows the greeting only when a stored user with a phone exists; only the username goes into
     * the text, and the email is read but not shown.
     */
    private void showWelcomeMessage() {
        if (currentUser != null && currentUser.phone != null) {
            final String email = currentUser.email;
            final String username = currentUser.username;

            welcomeView.setText(getString(R.string.welcome_user, username));
        }
    }

    /**
     * When the system says a rationale should be shown, the request is deferred until the user
     * taps OK on an indefinite snackbar; otherwise it is made at once. Request code 2 is the one
     * onRequestPermissionsResult matches.
     */
    private void requestLocationPermission() {
        if (ActivityCompat
                .shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                ActivityCompat
                        .shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

            // The snackbar is anchored to the continue button view, which must exist in the layout
            // set in onCreate.
            final Snackbar snackBar = Snackbar.make(findViewById(R.id.mt_bs_continue_btn),
                    getString(R.string.allow_app_permissions_snack_bar, "location"), BaseTransientBottomBar.LENGTH_INDEFINITE);

            snackBar.setAction(getString(R.string.dialog_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCompat
                            .requestPermissions(activity, locationPermissions,
                                    2);
                }
            });

            snackBar.show();


        } else {
            ActivityCompat
                    .requestPermissions(this, locationPermissions,
                            2);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * One-shot listener: the first non-null fix is reverse-geocoded and then updates are removed,
     * which drops the listener from both providers because fetchLastKnownLocation registered the
     * same instance on each.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {

                reverseGeocode(location.getLatitude(), location.getLongitude());

                locationManager.removeUpdates(locationListener);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private void setMapListeners() {

        map.setOnMyLocationButtonClickListener(this);
        map.setOnMyLocationClickListener(this);
    }


    /**
     * Opens full-screen Places autocomplete asking only for ID, name and coordinates, limited to
     * the country code given to setCountry; the result returns to onActivityResult with code 145.
     * Places must already be initialized, which onCreate does.
     */
    private void launchDestinationSearch() {
        // Set the fields to specify which types of place data to return after the user has made a selection.
        List<Place.Field> fields = Arrays
                .asList(Place.Field.ID,
                        Place.Field.NAME,
                        Place.Field.LAT_LNG);

        // Start the autocomplete intent.
        Intent intent = new Autocomplete
                .IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .setCountry("KE")
                .build(this);
        startActivityForResult(intent, 145);
    }

    /**
     * Same search as launchDestinationSearch, but the result returns with code 123 and is treated
     * as the pick-up place.
     */
    private void launchPickUpSearch() {
        // Set the fields to specify which types of place data to return after the user has made a selection.
        List<Place.Field> fields = Arrays
                .asList(Place.Field.ID,
                        Place.Field.NAME,
                        Place.Field.LAT_LNG);

        // Start the autocomplete intent.
        Intent intent = new Autocomplete
                .IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .setCountry("KE")
                .build(this);
        startActivityForResult(intent, 123);
    }

    /**
     * Marks the device position as the pick-up point: clearing pickUpPlace makes drawRoute take
     * its currentLatLng branch, and the old pick-up marker is removed so only one is shown.
     */
    private void placeCurrentLocationMarker(LatLng location) {
        if (map != null) {
            pickUpPlace = null;

            if (pickUpMarker != null) {
                pickUpMarker.remove();
            }
            // Add a marker near the latlng position and move
            pickUpMarker = map.addMarker(new MarkerOptions()
                    .position(location)
                    .title("Current Location")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.from_marker_48px)));

            // The camera is centered first and then zoomed to level 10, so the animation only
            // changes zoom.
            map.moveCamera(CameraUpdateFactory.newLatLng(location));
            map.animateCamera(CameraUpdateFactory.zoomTo(10.0f));

            // Recomputes the route if a destination is already chosen, otherwise hides the route
            // views.
            drawRoute();
        }
    }

    /**
     * Needs both fine and coarse permission; with them it turns on the blue location layer, wires
     * the location listeners, checks Play services and asks for a fix. Called from onMapReady and
     * again after permissions are granted, so map is already set.
     */
    private void initLocationIfPermitted() {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            // Only a warning; location fetching still proceeds and fetchLastKnownLocation reports
            // again if no provider is enabled.
            if (!isLocationEnabled()) {
                Toast.makeText(activity, "Please enable location service", Toast.LENGTH_SHORT).show();
            }

            setMapListeners();
            checkPlayServices();

            fetchLastKnownLocation();
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Callers reach this only after initLocationIfPermitted has confirmed both permissions, which
     * is why the lint check is suppressed.
     */
    @SuppressLint("MissingPermission")
    private void fetchLastKnownLocation() {
        // Each enabled provider gets an update request every 5000 ms or 10 m, and its last known
        // fix is read straight away so a position can appear before any update arrives.
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        Location location = null;

        if (!isGPSEnabled && !isNetworkEnabled) {
            Toast.makeText(activity, "Please enable location service or connect to internet", Toast.LENGTH_SHORT).show();
        } else {
            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 5000, 10, locationListener);
                location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // Read after the network block, so when both providers are enabled the GPS last-known
            // value is the one used, whatever it is.
            if (isGPSEnabled) {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 5000, 10, locationListener);
                location = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }

        // With no cached fix the pick-up stays unset until locationListener receives its first
        // update.
        if (location != null) {
            reverseGeocode(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Chooses the route origin: a chosen pick-up place first, else the geocoded device position;
     * with a destination but neither origin nothing is requested and the views stay as they were.
     * The response comes back on onResult through the DirectionsListener interface.
     */
    private void drawRoute() {

        if (destinationPlace != null) {

            if (pickUpPlace != null) {

                // Coordinates are concatenated with Java's default double formatting, for example
                // "origin=-1.2,36.9&destination=...". The result is handled asynchronously in
                // onResult.
                String origin = "origin=" + pickUpPlace.getLatLng().latitude + "," + pickUpPlace.getLatLng().longitude;
                String dest = "destination=" + destinationPlace.getLatLng().latitude + "," + destinationPlace.getLatLng().longitude;
                // Example: pick-up at -1.2,36.9 and destination at -1.3,36.8 give
                // "origin=-1.2,36.9&destination=-1.3,36.8&sensor=false".
                String params = origin + "&" + dest + "&sensor=false";

                final String lang = "CA";
                String googleDirectionsReq = "https://maps.googleapis.com/maps/api/directions/json?" +
                        params + "" + lang + "&key=" + getString(R.string.google_directions_key);


                // The request runs via start(), so this method returns before any route data
                // exists.
                DirectionsRequest googleDirections = new DirectionsRequest(googleDirectionsReq, this);
                googleDirections.start();
            } else if (currentLatLng != null) {
                // Same request as the branch above, built from the geocoded device position
                // instead of a chosen place.
                String origin = "origin=" + currentLatLng.latitude + "," + currentLatLng.longitude;
                String dest = "destination=" + destinationPlace.getLatLng().latitude + "," + destinationPlace.getLatLng().longitude;
                String params = origin + "&" + dest + "&sensor=false";

                final String lang = "CA";
                String googleDirectionsReq = "https://maps.googleapis.com/maps/api/directions/json?" +
                        params + "" + lang + "&key=" + getString(R.string.google_directions_key);


                DirectionsRequest googleDirections = new DirectionsRequest(googleDirectionsReq, this);
                googleDirections.start();
            }
        } else {
            // With no destination there is no route, so the time, description and continue views
            // are hidden, which also keeps a request from being sent.
            distanceTimeView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
        }

    }

    /**
     * If Play services are not available an error dialog is shown and the activity is finished;
     * otherwise the map's location button and compass are turned on.
     */
    private void checkPlayServices() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(status, this, -1).show();
            finish();
        } else {
            if (map != null) {
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.getUiSettings().setCompassEnabled(true);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.map = googleMap;
        // locationManager must be set before initLocationIfPermitted, because
        // fetchLastKnownLocation uses it.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Initial camera target at zoom 12, shown until a fix or a chosen place moves the camera.
        LatLng nairobi = new LatLng(-1.2000000, 36.9000000);
        map.animateCamera(CameraUpdateFactory
                .newLatLngZoom(nairobi, 12.0f));

        initLocationIfPermitted();


    }

    /**
     * The same JSON is parsed twice: RouteTask extracts polyline points in the background, while
     * this method reads the first route's first leg here for the labels. If routes is empty,
     * getJSONObject(0) throws JSONException and the views keep their previous state.
     */
    @Override
    public void onResult(String json) {

        RouteTask parserTask = new RouteTask();
        parserTask.execute(json);
        try {
            JSONObject data = new JSONObject(json);
            JSONArray routes = data.getJSONArray("routes");
            JSONObject rightRouteSet = routes.getJSONObject(0);
            JSONArray legs = rightRouteSet.getJSONArray("legs");
            JSONObject route = legs.getJSONObject(0);

            JSONObject distanceJson = route.getJSONObject("distance");
            JSONObject durationJson = route.getJSONObject("duration");

            // Example: a leg with duration text "15 mins" and distance text "8.2 km" shows "15
            // mins (8.2 km)".
            String distanceTime = durationJson.getString("text") + " (" + distanceJson.getString("text") + ")";
            duration = durationJson.getString("text");
            // The numeric distance value, not the display text, is what the RideRequest stores.
            distance = distanceJson.getInt("value");
            distanceTimeView.setText(distanceTime);
            if (distanceTime != null) {
                descriptionView.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.VISIBLE);
            }

            distanceTimeView.setVisibility(View.VISIBLE);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes match those passed to startActivityForResult: 145 from launchDestinationSearch and
        // 123 from launchPickUpSearch; cancelled or failed searches change nothing.
        switch (requestCode) {
            case 145:
                if (resultCode == RESULT_OK) {
                    try {
                        // Get the user's selected place.
                        this.destinationPlace = Autocomplete.getPlaceFromIntent(data);

                        Log.i("tag", "Place: " + this.destinationPlace.getName() + ", " + this.destinationPlace.getLatLng());

                        if (this.destinationPlace == null) {
                            return;
                        }
                        destinationView.setText(this.destinationPlace.getName());

                        // Only one destination marker is kept; the previous one is removed before
                        // adding the new one.
                        if (destinationMarker != null) {
                            destinationMarker.remove();
                        }
                        // Add a marker near the latlng position and move
                        destinationMarker = map.addMarker(new MarkerOptions()
                                .position(this.destinationPlace.getLatLng())
                                .title("Destination")
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.to_marker_48px)));

                        map.moveCamera(CameraUpdateFactory.newLatLng(this.destinationPlace.getLatLng()));
                        map.animateCamera(CameraUpdateFactory.zoomTo(10.0f));

                        // If neither a pick-up place nor a geocoded position exists yet, this
                        // draws nothing.
                        drawRoute();

                    } catch (NullPointerException exception) {
                        exception.printStackTrace();
                    }
                }
                break;
            case 123:
                if (resultCode == RESULT_OK) {
                    try {
                        // Get the user's selected place.
                        this.pickUpPlace = Autocomplete.getPlaceFromIntent(data);
                        Log.i("tag", "Place: " + this.pickUpPlace.getName() + ", " + this.pickUpPlace.getLatLng());

                        if (this.pickUpPlace == null) {
                            return;
                        }

                        // A chosen place also sets the name fallback, so a later geocoded fix can
                        // replace both the text and the pick-up place.
                        location = this.pickUpPlace.getName();
                        pickUpView.setText(this.pickUpPlace.getName());

                        if (pickUpMarker != null) {
                            pickUpMarker.remove();
                        }
                        // Add a marker near the latlng position and move
                        pickUpMarker = map.addMarker(new MarkerOptions()
                                .position(this.pickUpPlace.getLatLng())
                                .title("PickUp Location")
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.from_marker_48px)));

                        map.moveCamera(CameraUpdateFactory.newLatLng(this.pickUpPlace.getLatLng()));
                        map.animateCamera(CameraUpdateFactory.zoomTo(10.0f));

                        drawRoute();
                    } catch (NullPointerException exception) {
                        exception.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Order matters: Places is initialized before any autocomplete launch, and every view is
     * looked up before getMapAsync, since onMapReady can lead to reverseGeocode and drawRoute,
     * which write to those views.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        Places.initialize(getApplicationContext(), getString(R.string.google_directions_key));

        setContentView(R.layout.app_bar_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar just set, so it is non-null here.
        actionBar.setDisplayHomeAsUpEnabled(true);

        welcomeView = findViewById(R.id.mt_bs_welcome);
        continueButton = findViewById(R.id.mt_bs_continue_btn);

        pickUpView = findViewById(R.id.mt_bs_select_location);
        destinationView = findViewById(R.id.mt_bs_destination);
        distanceTimeView = findViewById(R.id.mt_bs_info_distance_time);
        descriptionView = findViewById(R.id.mt_bs_description);

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        // Ride requests are pushed directly under this users node, not under a child for the
        // current user.
        usersReference = firebaseDatabase.getReference().child("users");

        // May be null when no user is stored, which disables the welcome text and the continue
        // button action.
        currentUser = UserDatabase.getInstance(activity)
                .getUser();

        // Restores only values that onSaveInstanceState wrote; keys must match that method
        // exactly, and a zero distance is treated as absent.
        if (savedInstanceState != null) {

            if (savedInstanceState.getParcelable("volantparcel.DESTINATION_PLACE") != null) {
                destinationPlace = savedInstanceState.getParcelable("volantparcel.DESTINATION_PLACE");

            }

            if (savedInstanceState.getParcelable("volantparcel.PICK_UP_PLACE") != null) {

                pickUpPlace = savedInstanceState.getParcelable("volantparcel.PICK_UP_PLACE");

            }

            if (savedInstanceState.getString("volantparcel.DURATIONk") != null) {

                duration = savedInstanceState.getString("volantparcel.DURATIONk");
            }

            if (savedInstanceState.getString("volantparcel.COMMENTW") != null) {
                comment = savedInstanceState.getString("volantparcel.COMMENTW");
            }

            if (savedInstanceState.getInt("volantparcel.DISTANCEW") != 0) {
                distance = savedInstanceState.getInt("volantparcel.DISTANCEW");
            }

            if (savedInstanceState.getString("volantparcel.LOCATINW") != null) {

                location = savedInstanceState.getString("volantparcel.LOCATINW");
            }
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.main_map);
        // Map setup happens in onMapReady once the fragment has loaded the map.
        mapFragment.getMapAsync(activity);

        showWelcomeMessage();

        pickUpView.setOnClickListener(view -> {

            launchPickUpSearch();

        });

        destinationView.setOnClickListener(view -> {

            launchDestinationSearch();
        });

        // Opens an edit dialog pre-filled with the current comment; OK is handled by
        // SaveTextClickListener with the EditText, Cancel by DismissDialogListener.
        descriptionView.setOnClickListener(view -> {
            @SuppressLint("InflateParams")
            View editView = LayoutInflater.from(MenuActivity.this).inflate(R.layout.dialog_edit_username, null);
            final EditText editText = editView.findViewById(R.id.edit_username);

            if (comment != null) {
                editText.setText(comment);
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MenuActivity.this);
            dialogBuilder.setTitle("Instructions");
            dialogBuilder.setView(editView);
            dialogBuilder.setPositiveButton("OK", new SaveTextClickListener(MenuActivity.this, editText));
            dialogBuilder.setNegativeButton("Cancel", new DismissDialogListener(MenuActivity.this));
            dialogBuilder.show();
        });

        // The request is only built, and written under the users reference, when there is a
        // destination, an origin, a comment and a stored user. With no picked place the pick-up
        // name falls back to the reverse-geocoded location string.
        continueButton.setOnClickListener(view -> {

            if (destinationPlace != null &&
                    (pickUpPlace != null || currentLatLng != null) &&
                    comment != null && currentUser != null) {
                final RideRequest rideRequest = new RideRequest();

                rideRequest.phone = currentUser.phone;
                rideRequest.email = currentUser.email;
                rideRequest.destination = destinationPlace.getName();
                // A chosen place name wins over the geocoded name; if the request was allowed only
                // by currentLatLng, the text comes from location.
                rideRequest.pickUp = (pickUpPlace == null) ? location : pickUpPlace.getName();
                rideRequest.comment = comment;
                rideRequest.duration = duration;
                // Milliseconds since the epoch at the moment of the tap.
                rideRequest.timestamp = System.currentTimeMillis();
                rideRequest.distance = distance;
                // push creates a new child key each time, so every tap with valid fields writes a
                // separate request.
                usersReference.push().setValue(rideRequest);
            }
        });
    }

    /**
     * Handles only code 2 from requestLocationPermission; PermissionUtils.isAllZero on
     * grantResults decides success, and on success location setup is retried, which checks both
     * permissions again. A snackbar reports the outcome either way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            boolean granted = PermissionUtils.isAllZero(grantResults);
            if (granted)
                initLocationIfPermitted();
            Snackbar.make(findViewById(R.id.mt_bs_continue_btn), granted ?
                    R.string.permission_granted : R.string.permissions_denied,
                    BaseTransientBottomBar.LENGTH_SHORT).show();

        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each value is saved only when set, and under the same keys onCreate reads, so a restored
     * activity keeps its chosen places, duration, distance, comment and pick-up name. Markers and
     * the polyline are not saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (pickUpPlace != null) {
            outState.putParcelable("volantparcel.PICK_UP_PLACE", pickUpPlace);
        }

        if (destinationPlace != null) {
            outState.putParcelable("volantparcel.DESTINATION_PLACE", destinationPlace);
        }

        if (duration != null) {
            outState.putString("volantparcel.DURATIONk", duration);
        }

        if (location != null) {
            outState.putString("volantparcel.LOCATINW", location);
        }

        if (comment != null) {
            outState.putString("volantparcel.COMMENTW", comment);
        }

        if (distance != 0) {
            outState.putInt("volantparcel.DISTANCEW", distance);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * With a known position it re-geocodes and returns true, which consumes the event so the map
     * does not recenter itself; returning false lets the map apply its default move to the device
     * position.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        if (currentLatLng != null) {
            reverseGeocode(currentLatLng.latitude, currentLatLng.longitude);
            return true;
        }
        return false;
    }

    @Override
    public void onMyLocationClick(Location location) {
        reverseGeocode(location.getLatitude(), location.getLongitude());
    }

    /**
     * Runs on a background thread and delivers its result on the main thread, where it draws the
     * route; it reads the outer activity's map and routePolyline.
     */
    @SuppressLint("StaticFieldLeak")
    private class RouteTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        /**
         * Any parse error is logged and null is returned, which onPostExecute treats as nothing to
         * draw.
         */
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                RouteParser parser = new RouteParser();

                // Starts parsing data
                routes = parser.parseRoutes(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // Parsing failed, nothing to draw
            if (result == null) {
                return;
            }
            // One PolylineOptions is built per route, but each pass replaces the last, so only the
            // final route in the list is drawn. Each point is a map with string "lat" and "lng"
            // values parsed into doubles.
            ArrayList<LatLng> points = null;
            PolylineOptions polylineOptions = null;
            for (int i = 0; result != null && i < result.size(); i++) {
                points = new ArrayList<>();
                polylineOptions = new PolylineOptions();

                List<HashMap<String, String>> path = result.get(i);

                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                polylineOptions.addAll(points);
                polylineOptions.width(10);
                polylineOptions.color(Color.BLUE);
            }

            // An empty route list leaves polylineOptions null, so the previous line stays on the
            // map; otherwise the old line is replaced so only one route is shown.
            if (polylineOptions != null) {
                if (routePolyline != null) {
                    routePolyline.remove();
                }

                routePolyline = map.addPolyline(polylineOptions);
            }
        }
    }

    /**
     * Looks up one address for the coordinates with the default locale and, when it has a feature
     * name, makes it the pick-up name, text and marker. The call blocks while the geocoder
     * answers.
     */
    public void reverseGeocode(double latitude, double longitude) {

        List<Address> addresses;

        Geocoder geocoder = new Geocoder(activity,
                Locale.getDefault());

        try {
            addresses = geocoder.getFromLocation(
                    latitude,
                    longitude,
                    // Get just a single address.
                    1);

            // Handle case where no address was found.
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            Address fetchedAddress = addresses.get(0);
            fetchedAddress.getAddressLine(0);

            // Set before the feature-name check, so a position with an address but no feature name
            // still becomes the origin for later drawRoute calls.
            currentLatLng = new LatLng(latitude, longitude);

            if (fetchedAddress != null &&
                    fetchedAddress.getFeatureName() != null) {

                location = fetchedAddress.getFeatureName();
                pickUpView.setText(fetchedAddress.getFeatureName());
                // Places the marker and redraws the route from this position, which clears any
                // chosen pick-up place.
                placeCurrentLocationMarker(currentLatLng);
            }
        } catch (IOException | NullPointerException ioException) {
            ioException.printStackTrace();
        }
    }

    /*
     * Function to check if the device's location service is enabled
     * */
    public boolean isLocationEnabled() {
        // Reads the system location mode; a missing setting counts as disabled, and any mode other
        // than off counts as enabled.
        int locationMode = 0;

        try {
            locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

}
