/*
 * Runs a map screen where the user picks a pickup, optional stop-overs and a destination, sees
 * them as markers and a drawn route, and then chooses a priced option from a bottom-sheet pager to
 * start an order. Once the map is ready, it checks location permissions and device location
 * settings, then centres on the last known position with a geocoded address. Picks come back from
 * a places-search screen through onActivityResult and drive two kinds of Directions API request.
 * One whole-route request answers in onResult, and PolylineTask draws it. One request per leg adds
 * its metres into totalDistance, which distanceLiveData publishes to rebuild the pricing pager.
 * Choosing a pager item packs the places and the passed-through details into an Order and opens
 * PackageDetailsActivity.
 */
package com.tornedex.volantparcel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import adapters.PricingPagerAdapter;

import app.dto.Order;
import app.dto.StopLocation;
import storage.UserResponseDatabase;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pricing.DirectionsRequest;
import app.pricing.OrderItemFactory;
import app.pricing.PermissionUtils;

/**
 * Acts as its own map-ready, marker-click and directions listener, so the whole-route directions
 * answer and map callbacks all arrive on this instance.
 */
public class MetroPackActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        DirectionsRequest.DirectionsListener {
    /**
     * Points to the activity itself and is set in onCreate before any view or listener uses it;
     * lambdas and listeners use it wherever a Context or Activity is needed.
     */
    private MetroPackActivity context;
    private GoogleMap googleMap;
    /**
     * Both location permissions are asked for together, and enableMyLocation goes on only when
     * both are granted.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Created in onCreate and read only by moveToCurrentLocation for the last known position.
     */
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Set from the places-search result or the saved-instance bundle; while null, no directions
     * are fetched and the pager listener does nothing.
     */
    private Place destinationPlace = null;
    private Place pickUpPlace;
    /**
     * Stops are kept in the order the search screen returned them, and that order is used both for
     * leg requests and for the Order's stop list.
     */
    private ArrayList<Place> stopOverPlaces = new ArrayList<>();
    private Marker pickUpMarker;
    private Marker destinationMarker;
    /**
     * Holds the single route line on the map; PolylineTask removes it before drawing a
     * replacement.
     */
    private Polyline routePolyline = null;

    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Sum in metres of every leg distance answered for the current search, and the distance copied
     * into each Order.
     */
    private int totalDistance = 0;
    /**
     * Leg answers counted for the current route, and the number of routes requested.
     */
    private int legsAnswered, legSearches;

    /**
     * Duration text of the first leg of whichever directions response was parsed last, whether
     * from a leg request or the whole-route request.
     */
    private String duration;

    private SupportMapFragment mapFragment;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private View bottomSheetParent;
    private TextView destinationText;
    private TextView welcomeText;
    private TextView selectLocationText;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private SmartTabLayout tabLayout;
    private ImageView placeholderIcon;
    private View bottomSheetPager;

    private String senderName;
    private String senderPhoneNumber;
    private String packageDescription;
    private String recipientName;
    private String recipientNumber;
    private String pickUpDate;
    private String pickUpNotes;
    /**
     * Carries the finished leg total to the observer set in fetchLegDistances, which rebuilds the
     * pricing pager.
     */
    private MutableLiveData<Integer> distanceLiveData;
    /**
     * Markers for the stop-overs, so addStopOverMarkers can take the previous set off the map
     * before adding new ones.
     */
    private ArrayList<Marker> stopOverMarkers = new ArrayList<>();
    /**
     * These three lists come from the places-search result and are only passed on to
     * PackageDetailsActivity.
     */
    private ArrayList<String> contactList = new ArrayList<>();
    private ArrayList<String> phoneList = new ArrayList<>();
    private ArrayList<String> notesList = new ArrayList<>();

    /**
     * Integer read from the search result with a default of 0 and forwarded unchanged to the
     * details screen.
     */
    private int loadingServices = 0;

    /**
     * Asks for both location permissions under request code 2; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        // When the system says a rationale should be shown for either permission, the request
        // waits behind an indefinite snackbar until the user taps OK.
        if (ActivityCompat.shouldShowRequestPermissionRationale(MetroPackActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) ||
                ActivityCompat.shouldShowRequestPermissionRationale(MetroPackActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Snackbar.make(bottomSheetParent,
                    getString(R.string.allow_app_permissions_snack_bar, "location"),
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.dialog_ok), view ->
                            ActivityCompat.requestPermissions(context, locationPermissions, 2))
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, locationPermissions, 2);
        }
    }

    /**
     * Attaches BottomSheetBehavior to the sheet; toggleBottomSheet depends on bottomSheetBehavior
     * being set here first.
     */
    private void setupBottomSheet() {
        // Raises the sheet above its sibling views so it is not drawn underneath them.
        bottomSheetParent.bringToFront();
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetParent);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }
        });
    }

    /**
     * Builds a fresh adapter for the given distance in metres and stop count, replacing any
     * earlier one, and binds the tab strip to it.
     */
    private void setupPager(int distance, int stops) {
        PricingPagerAdapter pricingPagerAdapter = new PricingPagerAdapter(context, distance, stops, progressBar);
        viewPager.setAdapter(pricingPagerAdapter);
        tabLayout.setViewPager(viewPager);

        // A pricing choice becomes an order only when an item was given and both pickup and
        // destination are known; otherwise the tap is ignored.
        pricingPagerAdapter.setListener(pricingItem -> {
            if (pricingItem != null && pickUpPlace != null && destinationPlace != null) {
                Order order = new Order();
                order.categoryId = 1;
                order.device = "Android";
                order.packagePrice = pricingItem.baseFee;
                order.distance = totalDistance;
                order.truckTypeId = pricingItem.truckTypeId;
                // Stop count is the number of stop-overs only, so pickup and destination are not
                // counted.
                order.stopsCount = stopOverPlaces == null ? 0 : stopOverPlaces.size();
                List<StopLocation> orderStops = new ArrayList<>();
                // The stop list always starts with pickup and then destination, followed by
                // stop-overs in their search order, each converted with its own argument pair.
                orderStops.add(OrderItemFactory.convert(pickUpPlace, 0, 0));
                orderStops.add(OrderItemFactory.convert(destinationPlace, 1, 0));
                for (Place place : stopOverPlaces) {
                    orderStops.add(OrderItemFactory.convert(place, 0, 1));
                }
                order.stops = orderStops;

                // The Order, the chosen pricing item, both place names and every detail from the
                // search screen go to PackageDetailsActivity under fixed keys that the receiving
                // screen must read back.
                Intent orderDetailsIntent = new Intent(context, PackageDetailsActivity.class);
                orderDetailsIntent.setAction("volant.pd.action_package_details");
                orderDetailsIntent.putExtra("volant.pd.intent_order_res", order);
                orderDetailsIntent.putExtra("volant.pd.intent_v_package", pricingItem);
                orderDetailsIntent.putExtra("volant.pd.intent_v_pick_up_place", pickUpPlace.getName());
                orderDetailsIntent.putExtra("volant.pd.intent_v_dest_place", destinationPlace.getName());
                orderDetailsIntent.putExtra("CONTACT_LIST", contactList);
                orderDetailsIntent.putExtra("PHONE_LIST", phoneList);
                orderDetailsIntent.putExtra("NOTES_LIST", notesList);
                orderDetailsIntent.putExtra("senderName", senderName);
                orderDetailsIntent.putExtra("senderPhoneNumber", senderPhoneNumber);
                orderDetailsIntent.putExtra("PACKAGE_DESCRIPTION", packageDescription);
                orderDetailsIntent.putExtra("recipeint_name", recipientName);
                orderDetailsIntent.putExtra("RECIPIENT_NUMBER", recipientNumber);
                orderDetailsIntent.putExtra("PICK_UP_DATE", pickUpDate);
                orderDetailsIntent.putExtra("PICK_UP_NOTES", pickUpNotes);
                orderDetailsIntent.putExtra("LOADING_SERVICES", loadingServices);
                startActivity(orderDetailsIntent);
            }
        });
    }

    /**
     * Opens the places-search screen with request code 24, passing current picks so it can start
     * from them; the result is handled in onActivityResult.
     */
    private void openPlacesSearch() {
        Intent placesSearchIntent = new Intent(context, MetroPlacesActivity.class);
        if (destinationPlace != null) {
            placesSearchIntent.putExtra("volant.p.intent_destination_places_search", destinationPlace);
        }
        if (pickUpPlace != null) {
            placesSearchIntent.putExtra("volant.p.intent_pick_places_search", pickUpPlace);
        }
        placesSearchIntent.setAction("volant.p.action_places_search");
        // Request code 24 must match the case in onActivityResult or the picked places are never
        // applied.
        startActivityForResult(placesSearchIntent, 24);
    }

    /**
     * Keeps at most one destination marker: the old one is removed before a new one is added, and
     * the camera centres on the place and then animates to zoom 10.
     */
    private void showDestinationMarker(Place destinationPlace) {
        if (destinationMarker != null) {
            destinationMarker.remove();
        }
        if (destinationPlace != null) {
            if (destinationPlace.getLatLng() != null) {
                LatLng latLng = destinationPlace.getLatLng();
                if (latLng != null) {
                    // Uses a non-default hue so the destination marker stands apart from the
                    // default-coloured pickup marker.
                    destinationMarker = googleMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.defaultMarker(120.0f))
                            .title(destinationPlace.getName()));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(10.0f));
                }
            }
        }
    }

    /**
     * Same replace-then-centre steps as showDestinationMarker, but with the default marker icon.
     */
    private void showPickUpMarker(Place pickUpPlace) {
        if (pickUpMarker != null) {
            pickUpMarker.remove();
        }
        if (pickUpPlace != null) {
            if (pickUpPlace.getLatLng() != null) {
                LatLng latLng = pickUpPlace.getLatLng();
                if (latLng != null) {
                    pickUpMarker = googleMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .title(pickUpPlace.getName()));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(10.0f));
                }
            }
        }
    }

    /**
     * Removes the previous stop-over markers from the map, then adds one marker per stop that has
     * coordinates, skipping null places and places without a LatLng.
     */
    private void addStopOverMarkers(ArrayList<Place> stopPlaces) {
        if (stopOverMarkers != null && stopOverMarkers.size() > 0) {
            for (Marker marker : stopOverMarkers) {
                marker.remove();
            }
        }
        // The camera moves on each stop, so it ends up on the last stop that has coordinates.
        for (Place place : stopPlaces) {
            if (place != null) {
                if (place.getLatLng() != null) {
                    LatLng latLng = place.getLatLng();
                    if (latLng != null) {
                        stopOverMarkers.add(googleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(place.getName())
                                .icon(BitmapDescriptorFactory.defaultMarker(30.0f))));
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(10.0f));
                    }
                }
            }
        }
    }

    /**
     * Requires googleMap to be set already, because it is first reached from onMapReady. With both
     * permissions granted it turns on the my-location layer and checks device settings; otherwise
     * it asks for permissions.
     */
    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            // Device location settings are checked only after permission is held, because
            // moveToCurrentLocation reads the last location.
            requestLocationSettings();
        } else {
            requestLocationPermission();
        }
    }

    private void requestLocationSettings() {
        // High-accuracy request with a 10 s interval and a 2 s fastest interval; it is used only
        // to ask whether current device settings could satisfy it.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(2000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                .Builder()
                .addLocationRequest(mLocationRequest);
        LocationSettingsRequest mLocationSettingsRequest = builder.build();
        LocationServices
                .getSettingsClient(context).checkLocationSettings(mLocationSettingsRequest)
                .addOnCompleteListener(task -> {
                    try {
                        // getResult throws ApiException when settings are not satisfied, which
                        // sends control to the catch below.
                        LocationSettingsResponse response = task.getResult(ApiException.class);
                        if (response != null) {
                            // Moves to the user only when the response says location is usable;
                            // otherwise nothing happens on this path.
                            if (response.getLocationSettingsStates().isLocationUsable()) {
                                //noinspection MissingPermission
                                moveToCurrentLocation();
                            }
                        }
                    } catch (ApiException e) {
                        // Only RESOLUTION_REQUIRED is acted on; any other status code ends the
                        // check with no further action.
                        switch (e.getStatusCode()) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException resolvable = (ResolvableApiException) e;
                                    // Shows the system dialog for changing settings; the outcome
                                    // returns to onActivityResult under request code 82, which
                                    // retries enableMyLocation.
                                    resolvable.startResolutionForResult(context, 82);
                                } catch (IntentSender.SendIntentException |
                                        ClassCastException exception) {
                                    exception.printStackTrace();
                                }
                                break;
                        }

                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @SuppressLint("MissingPermission")
    private void moveToCurrentLocation() {
        // Returns early only when neither fine nor coarse location is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Uses the last known location, so a device with no cached fix gets the toast below rather
        // than a fresh reading.
        fusedLocationClient.getLastLocation()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        // Logic to handle location object
                        Location lastLocation = task.getResult();
                        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                        String addressLine = "";
                        try {
                            // Asks the geocoder for at most one address and uses its first address
                            // line as the marker snippet.
                            List<Address> addressList = geocoder.getFromLocation(
                                    lastLocation.getLatitude(), lastLocation.getLongitude(), 1);

                            if (!addressList.isEmpty()) {
                                Address address = addressList.get(0);
                                addressLine = address.getAddressLine(0);
                            } else {
                                addressLine = "No known address";
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            // An I/O failure in the geocoder gets the same fallback text as an
                            // empty result, so the marker is still placed.
                            addressLine = "No known address";
                        }
                        BitmapDescriptorFactory.fromBitmap(
                                BitmapFactory.decodeResource(context.getResources(),
                                        R.drawable.selected_place_marker_28px)
                        );
                        double latitude = lastLocation.getLatitude();
                        double longitude = lastLocation.getLongitude();
                        // Adds a "Current Location" marker with the address as its snippet and a
                        // z-index of 1 so it draws above markers left at the default of 0.
                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(latitude, longitude))
                                .title("Current Location")
                                .snippet(addressLine));
                        marker.setZIndex(1);
                        // For zooming automatically to the location of the marker
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(
                                lastLocation.getLatitude(), lastLocation.getLongitude()))
                                .zoom(17)
                                .build();
                        // Jumps straight to zoom 17 on the current position, closer than the zoom
                        // 10 the place markers use.
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    } else {
                        Toast.makeText(context, "No current location found", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Requests the whole pickup-to-destination route through the stop-overs as one Directions
     * request; it runs only when both end places are set.
     */
    private void fetchRouteDirections() {
        ArrayList<String> waypoints = new ArrayList<>();
        String wayPoint = "";
        // Builds the waypoint value by appending "via:lat%2Clng" for each stop, with "|" after
        // every stop but the last. For stops at (1.0, 2.0) and (3.0, 4.0) this gives
        // "via:1.0%2C2.0|via:3.0%2C4.0", and a stop with no LatLng contributes 0.0 for both.
        for (int i = 0; i < stopOverPlaces.size(); i++) {
            double latitude = 0, longitude = 0;
            LatLng latLng = stopOverPlaces.get(i).getLatLng();
            if (latLng != null) {
                latitude = latLng.latitude;
                longitude = latLng.longitude;
            }

            if (stopOverPlaces.size() == 1) {
                wayPoint = wayPoint + "via:" + String.valueOf(latitude)
                        + "%2C" + String.valueOf(longitude);
            } else if (i == (stopOverPlaces.size() - 1)) {
                wayPoint = wayPoint + "via:" + String.valueOf(latitude)
                        + "%2C" + String.valueOf(longitude);
            } else if (i < stopOverPlaces.size()) {
                wayPoint = wayPoint + "via:" + String.valueOf(latitude)
                        + "%2C" + String.valueOf(longitude) + "|";
            }
            // Each entry is the string built so far, so only the final wayPoint value is used in
            // the URL.
            waypoints.add(wayPoint);
        }
        String directionsUrl = "";
        if (destinationPlace != null && pickUpPlace != null) {
            String origin = "origin=place_id:" + pickUpPlace.getId();
            String dest = "destination=place_id:" + destinationPlace.getId();
            String waypointsParams;
            // With no stop-overs the URL carries only origin and destination place IDs.
            if (stopOverPlaces.size() == 0) {
                waypointsParams = origin + "&" + dest;
            } else if (waypoints.size() != 0) {
                // Origin and destination are given as place IDs, while stop-overs go as via
                // coordinates.
                waypointsParams = origin + "&" + dest + "&" + "&waypoints=" + String.valueOf(wayPoint);
            } else {
                waypointsParams = origin + "&" + dest;
            }
            String sensor = "sensor=false";
            directionsUrl = "https://maps.googleapis.com/maps/api/directions/json?" + waypointsParams + "&" + sensor
                    + "CA&key=" + getString(R.string.google_directions_key);
            // The response comes back through onResult, which draws the polyline and
            // records the duration.
            new DirectionsRequest(directionsUrl, context)
                    .start();
        }
    }

    /**
     * Requests each leg of the trip separately and adds up the leg distances into totalDistance.
     * The legs follow the order pickup, stops in list order, destination. With two stops that is
     * four places and three requests. Each leg's "distance.value" is in metres and is added as its
     * response arrives. Callers must reset totalDistance to 0 first, or earlier totals carry over.
     * Answers to an earlier call's requests are left out.
     */
    private void fetchLegDistances() {
        // Resets the answered-leg count for this search, and the search number taken below lets
        // each response callback tell whether it still belongs to the latest search.
        legsAnswered = 0;
        final int search = ++legSearches;
        List<Place> directionsPlaces = new ArrayList<>();
        String directionsUrl = "";
        // If pickup or destination is missing the list stays empty, the loop below makes no
        // requests, and only the observer is re-registered.
        if (destinationPlace != null && pickUpPlace != null && stopOverPlaces != null) {
            directionsPlaces.add(pickUpPlace);
            directionsPlaces.addAll(stopOverPlaces);
            directionsPlaces.add(destinationPlace);
        }
        // One request per neighbouring pair of places, so n places give n-1 leg requests, each
        // between two place IDs.
        for (int i = 0; i < (directionsPlaces.size() - 1); i++) {
            String origin = "origin=place_id:" + directionsPlaces.get(i).getId();
            String dest = "destination=place_id:" + directionsPlaces.get(i + 1).getId();
            String waypointsParams = origin + "&" + dest;
            String sensor = "sensor=false";
            directionsUrl = "https://maps.googleapis.com/maps/api/directions/json?" + waypointsParams + "&" + sensor
                    + "CA&key=" + getString(R.string.google_directions_key);
            Log.d("VTag.MetroPack", "Origin:" + directionsPlaces.get(i).getName()
                    + "\tdestination:" + directionsPlaces.get(i + 1).getName());
            // Each response reads the first route's first leg. For three legs answering 5000, 3200
            // and 1800 m, totalDistance goes 5000, 8200, 10000, and 10000 is published when the
            // third answer arrives. A leg whose JSON fails to parse is never counted, so that
            // search publishes nothing.
            new DirectionsRequest(directionsUrl, response -> {
                try {
                    JSONObject jRoutes = new JSONObject(response);

                    //Get routes
                    JSONArray jArray = jRoutes.getJSONArray("routes");

                    JSONObject routes = jArray.getJSONObject(0);
                    //Get Legs
                    JSONArray jLegs = routes.getJSONArray("legs");
                    //Get first Leg
                    JSONObject jLeg = jLegs.getJSONObject(0);
                    //Get Distance JSONObject
                    JSONObject distance = jLeg.getJSONObject("distance");
                    JSONObject duration = jLeg.getJSONObject("duration");
                    String distanceString = duration.getString("text") + " (" + distance.getString("text") + ")";
                    Log.d("VTag.MetroPack", "Distance:" + distanceString);
                    // The shared duration field is overwritten before the stale-search check, so
                    // any leg's answer, even from an older search, can set it.
                    this.duration = duration.getString("text");
                    int distanceValue = distance.getInt("value");
                    // A response from an older search stops here, before it can touch the new
                    // search's total or count.
                    if (search != legSearches) return;
                    // Make sure totalDistance is global
                    totalDistance = totalDistance + distanceValue;
                    Log.d("VTag.MetroPack", "Distance All:" + totalDistance);
                    // Publishes the total once every leg has answered.
                    if (++legsAnswered == directionsPlaces.size() - 1) distanceLiveData.setValue(totalDistance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }).start();
        }
        // The pager is rebuilt on every distance update, by one observer: an earlier call's is
        // taken off. Stop count is the stop-over list size at the time of each update.
        distanceLiveData.removeObservers(this);
        distanceLiveData.observe(this, distance -> {
            setupPager(distance, stopOverPlaces.size());
        });
    }

    /**
     * Looks up views and the map fragment and sets the toolbar as the action bar. setupBottomSheet
     * needs bottomSheetParent from here, so it runs last.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        progressBar = findViewById(R.id.progressBar);
        bottomSheetParent = findViewById(R.id.mp_bottom_sheet_parent);
        destinationText = findViewById(R.id.mp_destination);
        welcomeText = bottomSheetParent.findViewById(R.id.mt_bs_welcome);
        bottomSheetPager = bottomSheetParent.findViewById(R.id.mt_bs_pager);
        placeholderIcon = bottomSheetParent.findViewById(R.id.mt_bs_placeholder_icon);
        selectLocationText = bottomSheetParent.findViewById(R.id.mp_bs_select_location);
        FloatingActionButton floatingActionButton = findViewById(R.id.mp_fab);
        floatingActionButton.setOnClickListener(v -> toggleBottomSheet());
        viewPager = findViewById(R.id.mt_viewpager);
        tabLayout = findViewById(R.id.mt_tab);
        // The map fragment is only looked up here; the map itself arrives later through
        // getMapAsync in onCreate.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.main_map);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setupBottomSheet();
    }

    /**
     * Reads the stored user name from private preferences, falling back to the default when the
     * key is absent, and shows it in the welcome line.
     */
    private void loadUserName() {
        SharedPreferences sharedPref = getSharedPreferences("com.tornedex.volantparcel.user_details", Context.MODE_PRIVATE);
        String userName = sharedPref.getString("USER_NAME", "");
        welcomeText.setText(getString(R.string.welcome_user, userName));
    }

    /**
     * Any state other than expanded, such as collapsed, hidden or settling, goes to expanded; only
     * an expanded sheet collapses.
     */
    public void toggleBottomSheet() {
        bottomSheetBehavior.setState((bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) ?
                BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is assigned before initViews and every listener below, since those use it.
        super.onCreate(savedInstanceState);
        context = this;
        // Initialize the SDK
        if (!Places.isInitialized()) {
            // The Places SDK is initialised once per process before any Place is used, with the
            // key kept in string resources.
            Places.initialize(getApplicationContext(), getString(R.string.google_directions_key));
        }
        setContentView(R.layout.activity_metro_pack);
        initViews();
        // Created before any call that could reach fetchLegDistances, which observes and sets it.
        distanceLiveData = new MutableLiveData<>();
        // Restores pickup, destination and distance saved by onSaveInstanceState; stop-overs and
        // the passed-through details are not restored.
        if (savedInstanceState != null) {
            if (savedInstanceState.getParcelable("volant.ms.current_location") != null) {
                pickUpPlace = savedInstanceState.getParcelable("volant.ms.current_location");
            }
            if (savedInstanceState.getParcelable("volant.ms.destination") != null) {
                destinationPlace = savedInstanceState.getParcelable("volant.ms.destination");
            }
            // A saved distance of 0 is skipped, which leaves the field at its starting value of 0
            // anyway.
            if (savedInstanceState.getInt("volant.ms.distance") != 0) {
                totalDistance = savedInstanceState.getInt("volant.ms.distance");
            }
        }
        UserResponseDatabase.getInstance(context).getUser();
        fusedLocationClient = new FusedLocationProviderClient(context);
        // The map arrives asynchronously in onMapReady, so nothing in onCreate may touch
        // googleMap.
        mapFragment.getMapAsync(this);
        // Run once at start, which expands the sheet unless it is already expanded.
        toggleBottomSheet();
        if (destinationPlace != null) {
            destinationText.setText(destinationPlace.getName());
        }
        // Shows the "select location" prompt while there is no destination and the destination
        // name once there is; both views open the places search.
        selectLocationText.setVisibility(destinationPlace != null ? View.GONE : View.VISIBLE);
        destinationText.setVisibility(destinationPlace != null ? View.VISIBLE : View.GONE);
        selectLocationText.setOnClickListener(v -> openPlacesSearch());
        destinationText.setOnClickListener(v -> openPlacesSearch());
        loadUserName();
    }

    /**
     * Request code 24 brings back places-search picks, and 82 brings back the location-settings
     * dialog; any other code goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            // Picks are applied only for RESULT_OK with data whose action equals the
            // search-results action; any other result leaves state unchanged.
            case 24:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        if (data.getAction() != null) {
                            if (data.getAction().equals("volant.search.action_places_search_results")) {
                                //Load geometry items and process a route.
                                pickUpPlace = data.getParcelableExtra("volant.p.intent_pick_places_search");
                                destinationPlace = data.getParcelableExtra("volant.p.intent_destination_places_search");
                                // Every extra is taken as delivered, so a missing extra leaves the
                                // matching field null.
                                stopOverPlaces = data.getParcelableArrayListExtra("volant.p.intent_stop_over_places_search");
                                contactList = data.getStringArrayListExtra("CONTACT_LIST");
                                phoneList = data.getStringArrayListExtra("PHONE_LIST");
                                notesList = data.getStringArrayListExtra("NOTES_LIST");
                                Log.d("names data", String.valueOf(contactList));
                                Log.d("phones data", String.valueOf(phoneList));
                                Log.d("notes data", String.valueOf(notesList));
                                senderName = data.getStringExtra("senderName");
                                senderPhoneNumber = data.getStringExtra("senderPhoneNumber");
                                packageDescription = data.getStringExtra("PACKAGE_DESCRIPTION");
                                recipientName = data.getStringExtra("recipeint_name");
                                recipientNumber = data.getStringExtra("RECIPIENT_NUMBER");
                                pickUpDate = data.getStringExtra("PICK_UP_DATE");
                                pickUpNotes = data.getStringExtra("PICK_UP_NOTES");
                                loadingServices = data.getIntExtra("LOADING_SERVICES", 0);
                                // Route work runs only when both ends are known. The order
                                // matters: pickup and then destination markers are placed, leg
                                // distances are summed from a zeroed total, and then the
                                // whole-route line is requested.
                                if (destinationPlace != null && pickUpPlace != null) {
                                    destinationText.setText(destinationPlace.getName());
                                    tabLayout.setVisibility(View.VISIBLE);
                                    bottomSheetPager.setVisibility(View.VISIBLE);
                                    placeholderIcon.setVisibility(View.GONE);
                                    // Reset Distance
                                    totalDistance = 0;
                                    showPickUpMarker(pickUpPlace);
                                    showDestinationMarker(destinationPlace);
                                    fetchLegDistances();
                                    fetchRouteDirections();
                                }
                                // Stop markers are added after the end markers, so the camera
                                // finishes on the last stop when there are stops.
                                if (stopOverPlaces != null && stopOverPlaces.size() > 0) {
                                    addStopOverMarkers(stopOverPlaces);
                                }
                                selectLocationText.setVisibility(destinationPlace != null ? View.GONE : View.VISIBLE);
                                destinationText.setVisibility(destinationPlace != null ? View.VISIBLE : View.GONE);
                            }
                        }
                    }
                }
                break;
            // Reached after the settings-resolution dialog started in requestLocationSettings;
            // only a positive result retries the permission and settings checks.
            case 82:
                if (resultCode == RESULT_OK) {
                    enableMyLocation();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Request code 2 matches both calls in requestLocationPermission; other codes go to the
        // superclass.
        if (requestCode == 2) {
            // When PermissionUtils.isAllZero reports true, the my-location layer is enabled and a
            // granted message shown; otherwise only a denied message appears.
            if (PermissionUtils.isAllZero(grantResults)) {
                // Enable the my location layer if the permission has been granted.
                enableMyLocation();
                Snackbar.make(bottomSheetParent, R.string.permission_granted, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(bottomSheetParent, R.string.permissions_denied, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Stores the map before anything else uses it, starts the camera at a fixed coordinate at zoom
     * 12, and then begins the permission and settings chain.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        LatLng nairobi = new LatLng(-1.2, 36.9);
        this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(nairobi, 12));
        // Called after the map is stored, because enableMyLocation and the location callbacks it
        // leads to all use googleMap.
        enableMyLocation();
        this.googleMap.setOnMarkerClickListener(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map run its default marker-click behaviour, which shows the
        // info window and centres the marker.
        return false;
    }

    /**
     * Parses a directions response off the main thread into routes of lat/lng string maps, then
     * draws the last route on the map on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class PolylineTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            // Any parse failure is logged and leaves routes null, which onPostExecute treats as
            // nothing to draw.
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
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;

            // Traversing through all the routes
            for (int i = 0; result != null && i < result.size(); i++) {
                points = new ArrayList<>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    // Each point's "lat" and "lng" strings from the parser become a LatLng,
                    // keeping the order in which they were parsed.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(10f);
                lineOptions.color(Color.BLUE);
            }

            // Drawing polyline in the Google Map for the last route
            if (lineOptions != null) {
                if (routePolyline != null) {
                    routePolyline.remove();
                }
                routePolyline = googleMap.addPolyline(lineOptions);
                // The colour is set again after adding, so the accent colour replaces the blue set
                // in the options.
                routePolyline.setColor(getResources().getColor(R.color.colorAccent));
            }
        }
    }

    /**
     * Receives the whole-route response requested in fetchRouteDirections. Drawing is handed to
     * PolylineTask, while the duration text is read here from the first leg of the first route.
     */
    @Override
    public void onResult(String response) {
        // The task gets the raw response string, so parsing for drawing is separate from the JSON
        // read below and a parse failure in one does not affect the other.
        new PolylineTask().execute(response);
        try {
            JSONObject jRoutes = new JSONObject(response);

            //Get routes
            JSONArray jArray = jRoutes.getJSONArray("routes");

            JSONObject routes = jArray.getJSONObject(0);
            //Get Legs
            JSONArray jLegs = routes.getJSONArray("legs");
            //Get first Leg
            JSONObject jLeg = jLegs.getJSONObject(0);
            //Get Distance JSONObject
            JSONObject distance = jLeg.getJSONObject("distance");
            JSONObject duration = jLeg.getJSONObject("duration");
            String distanceString = duration.getString("text") + " (" + distance.getString("text") + ")";
            this.duration = duration.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves pickup, destination, total distance and duration when present; the distance is always
     * written, even when it is 0.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (destinationPlace != null) {
            outState.putParcelable("volant.ms.destination", destinationPlace);
        }
        if (pickUpPlace != null) {
            outState.putParcelable("volant.ms.current_location", pickUpPlace);
        }
        outState.putInt("volant.ms.distance", totalDistance);
        if (duration != null) {
            outState.putString("volant.ms.duration", duration);
        }
        super.onSaveInstanceState(outState);
    }
}
