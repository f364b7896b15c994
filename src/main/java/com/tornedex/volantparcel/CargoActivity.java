/*
 * Lets a user pick a pick-up point, a destination and optional stop-overs, shows them on a Google
 * map with a drawn route, and lists priced truck options for the trip. A result from
 * PlacesActivity under request code 242 drives everything: it fills the place and consignee
 * fields, places markers, and starts two separate Directions paths. requestDirections draws the
 * whole route through RouteDrawTask, while requestLegDistances sums the metres of each leg and
 * posts the total through pendingRequests. The observer on pendingRequests starts
 * PricingFetchTask, which posts the user id to the pricing service and builds one PricingItem per
 * truck entry in MoveConstants. A click on an item sends an Order and the search details on to
 * PackageDetailsActivity.
 */
package com.tornedex.volantparcel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.LitePackageAdapter;

import app.dto.Order;
import app.dto.StopLocation;
import app.model.PricingItem;
import app.network.SslContextFactory;

import app.pricing.DirectionsRequest;
import app.pricing.MoveConstants;
import app.pricing.OrderItemFactory;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the map callback in bindViews through getMapAsync(this); until onMapReady runs,
 * googleMap is null, so the marker, camera and route code below expects the map to be ready by the
 * time a search result arrives.
 */
public class CargoActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Set to this activity in onCreate; the inner tasks and listeners use it as their Context,
     * Toast parent and LiveData lifecycle owner.
     */
    private CargoActivity hostActivity;
    private ActionBar actionBar;
    private GoogleMap googleMap;
    private UiSettings uiSettings = null;
    private Toolbar toolbar;
    private SupportMapFragment mapFragment;
    /**
     * Carries the summed leg distance in metres from requestLegDistances to its observer, which
     * starts the pricing fetch; created in onCreate and observed afresh for each search.
     */
    private MutableLiveData<Integer> pendingRequests;
    /**
     * Pick-up and destination as returned by the places search; both must be non-null before
     * routing, pricing clicks or the truck list go ahead. onCreate restores them from saved state.
     */
    private Place currentPlace, destinationPlace = null;
    private View bottomSheetParent;
    private BottomSheetBehavior bottomSheetBehavior;
    private TextView selectLocationText, destinationText, welcomeText;
    private ImageView placeholderIcon;
    private RecyclerView trucksRecycler;
    /**
     * Stop-overs between pick-up and destination, in the order the search returned them; this
     * order fixes both the waypoint string and the sequence of legs.
     */
    private ArrayList<Place> stopOverPlaces;
    /**
     * Sum in metres of the Directions distance values for the current search's legs; reset to zero
     * when a new leg search starts and read again when a truck is clicked.
     */
    private int totalDistance = 0;
    /**
     * Leg answers counted for the current search, and the number of searches started.
     */
    private int legsAnswered, legSearches;
    /**
     * Each is replaced on the next show call: the old marker is removed before a new one is added,
     * so at most one of each is on the map.
     */
    private Marker pickMarker, destinationMarker;
    private ArrayList<Marker> stopMarkers;
    /**
     * Duration text from whichever Directions answer was handled last; written out in
     * onSaveInstanceState.
     */
    private String duration = null;
    /**
     * The single route line on the map; RouteDrawTask removes it before adding the next one.
     */
    private Polyline routePolyline = null;
    private TextView selectTruckTitle;
    private ProgressBar progressBar;
    /**
     * Filled from the search result and forwarded unchanged to PackageDetailsActivity; an absent
     * extra in that result replaces a list with null.
     */
    private ArrayList<String> consigneeNames = new ArrayList<>();
    private ArrayList<String> consigneePhoneNumbers = new ArrayList<>();
    private ArrayList<String> consigneeNotes = new ArrayList<>();
    /**
     * Plain strings copied from the search result extras; each is null when its extra is absent.
     */
    private String senderName, senderPhoneNumber, packageDescription, recipientName, recipientNumber, pickUpDate, pickUpNotes;
    /**
     * Read with a default of 0 when the search result carries no LOADING_SERVICES extra.
     */
    private int loadingServicesCharge = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        // Places must be initialised once per process before its Place objects are used; the guard
        // skips a second initialisation when the activity is created again, and the same string
        // resource is reused as the Directions key.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.google_directions_key));
        }

        // Created before anything can read them; onActivityResult later swaps in the stop-over
        // list from the search result.
        stopOverPlaces = new ArrayList<>();
        stopMarkers = new ArrayList<>();

        setContentView(R.layout.activity_cargo);
        // Must run after setContentView, since it looks the views up, and before
        // setupClickListeners and showWelcome, which use them.
        bindViews();
        // Restores the places kept by onSaveInstanceState before setupClickListeners sets the text
        // visibility from destinationPlace.
        if (savedInstanceState != null) {
            if (savedInstanceState.getParcelable("volant.cargo.current_location") != null) {
                currentPlace = savedInstanceState.getParcelable("volant.cargo.current_location");
            }
            if (savedInstanceState.getParcelable("volant.cargo.destination") != null) {
                destinationPlace = savedInstanceState.getParcelable("volant.cargo.destination");
            }

            // A saved distance of zero is skipped, which leaves totalDistance at its initial 0 in
            // any case.
            if (savedInstanceState.getInt("volant.cargo.distance") != 0) {
                totalDistance = savedInstanceState.getInt("volant.cargo.distance");
            }
        }
        // Created before any search can reach requestLegDistances, which observes it.
        pendingRequests = new MutableLiveData<>();
        setupClickListeners();
        showWelcome();
    }

    private void setupBottomSheet() {
        // Raised above its siblings so the sheet draws over the map fragment.
        bottomSheetParent.bringToFront();
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetParent);
        bottomSheetBehavior.addBottomSheetCallback(
                new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {

                    }

                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {

                    }
                });
    }

    /**
     * One-shot background fetch of the user's pricing table: onPreExecute shows the bar,
     * doInBackground posts the user id and returns the body or null, and onPostExecute turns the
     * body into the truck list. distance and stopCount are fixed at construction and passed on to
     * the adapter.
     */
    public class PricingFetchTask extends AsyncTask<Void, Void, String> {

        Context context;
        /**
         * Kept as fields so the finally block in doInBackground can disconnect and close them
         * whatever path the request took; response stays null unless a non-empty body was read.
         */
        String response = null;
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        ProgressBar progressBar;
        /**
         * Distance in metres and stop-over count, both taken when the task is created rather than
         * when it finishes.
         */
        int distance, stopCount;

        public PricingFetchTask(Context context, ProgressBar progressBar, int distance, int stopCount) {
            this.context = context;
            this.progressBar = progressBar;
            this.distance = distance;
            this.stopCount = stopCount;
        }

        @Override
        protected void onPreExecute() {
            // Shown before the request starts; onPostExecute hides it on the null path and after a
            // successful list build.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(final String response) {
            Log.d("response", "response is: " + response);
            // A null response (network failure or empty body) leaves the list untouched; the
            // progress bar is hidden and the user told.
            if (response == null) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(hostActivity, R.string.error_occurred, Toast.LENGTH_LONG).show();
            } else {

                try {
                    // Each of the six maps gathers the six fee fields for one associate_type under
                    // package 2; optInt gives 0 for a missing field, and a later matching entry
                    // overwrites an earlier one.
                    JSONObject res = new JSONObject(response);
                    HashMap<String, Integer> type3 = new HashMap<>();
                    HashMap<String, Integer> type5 = new HashMap<>();
                    HashMap<String, Integer> type6 = new HashMap<>();
                    HashMap<String, Integer> type7 = new HashMap<>();
                    HashMap<String, Integer> type9 = new HashMap<>();
                    HashMap<String, Integer> type8 = new HashMap<>();

                    // standard_pricing wins: custom_pricing is read only when standard_pricing is
                    // absent, and with neither key every map stays empty.
                    if (res.has("standard_pricing")) {
                        JSONArray standardPricingArray = res.getJSONArray("standard_pricing");
                        for (int i = 0; i < standardPricingArray.length(); i++) {

                            JSONObject packageDetails = standardPricingArray.getJSONObject(i);
                            // Entries with any other package or associate_type are skipped.
                            // Example: an entry with package 2, associate_type 5 and base_fee 800
                            // puts baseFee 800 into type5.
                            if (packageDetails.optInt("package") == 2 && packageDetails.optInt("associate_type") == 3) {
                                type3.put("baseFee", packageDetails.optInt("base_fee"));
                                type3.put("base_distance", packageDetails.optInt("base_distance"));
                                type3.put("insurance", packageDetails.optInt("insurance"));
                                type3.put("price_per_additional_distance", packageDetails.optInt("price_per_additional_distance"));
                                type3.put("price_per_stop", packageDetails.optInt("price_per_stop"));
                                type3.put("loading_fee", packageDetails.optInt("loading_fee"));

                            } else if (packageDetails.optInt("package") == 2 && packageDetails.optInt("associate_type") == 5) {
                                type5.put("baseFee", packageDetails.optInt("base_fee"));
                                type5.put("base_distance", packageDetails.optInt("base_distance"));
                                type5.put("insurance", packageDetails.optInt("insurance"));
                                type5.put("price_per_additional_distance", packageDetails.optInt("price_per_additional_distance"));
                                type5.put("price_per_stop", packageDetails.optInt("price_per_stop"));
                                type5.put("loading_fee", packageDetails.optInt("loading_fee"));


                            } else if (packageDetails.optInt("package") == 2 && packageDetails.optInt("associate_type") == 6) {
                                type6.put("baseFee", packageDetails.optInt("base_fee"));
                                type6.put("base_distance", packageDetails.optInt("base_distance"));
                                type6.put("insurance", packageDetails.optInt("insurance"));
                                type6.put("price_per_additional_distance", packageDetails.optInt("price_per_additional_distance"));
                                type6.put("price_per_stop", packageDetails.optInt("price_per_stop"));
                                type6.put("loading_fee", packageDetails.optInt("loading_fee"));


                            } else if (packageDetails.optInt("package") == 2 && packageDetails.optInt("associate_type") == 7) {
                                type7.put("baseFee", packageDetails.optInt("base_fee"));
                                type7.put("base_distance", packageDetails.optInt("base_distance"));
                                type7.put("insurance", packageDetails.optInt("insurance"));
                                type7.put("price_per_additional_distance", packageDetails.optInt("price_per_additional_distance"));
                                type7.put("price_per_stop", packageDetails.optInt("price_per_stop"));
                                type7.put("loading_fee", packageDetails.optInt("loading_fee"));
                            } else if (packageDetails.optInt("package") == 2 && packageDetails.optInt("associate_type") == 8) {
                                type8.put("baseFee", packageDetails.optInt("base_fee"));
                                type8.put("base_distance", packageDetails.optInt("base_distance"));
                                type8.put("insurance", packageDetails.optInt("insurance"));
                                type8.put("price_per_additional_distance", packageDetails.optInt("price_per_additional_distance"));
                                type8.put("price_per_stop", packageDetails.optInt("price_per_stop"));
                                type8.put("loading_fee", packageDetails.optInt("loading_fee"));
                            } else if (packageDetails.optInt("package") == 2 && packageDetails.optInt("associate_type") == 9) {
                                type9.put("baseFee", packageDetails.optInt("base_fee"));
                                type9.put("base_distance", packageDetails.optInt("base_distance"));
                                type9.put("insurance", packageDetails.optInt("insurance"));
                                type9.put("price_per_additional_distance", packageDetails.optInt("price_per_additional_distance"));
                                type9.put("price_per_stop", packageDetails.optInt("price_per_stop"));
                                type9.put("loading_fee", packageDetails.optInt("loading_fee"));
                            }

                        }
                    } else if (res.has("custom_pricing")) {

                        // Same field mapping as the standard branch, applied to the custom list.
                        JSONArray customPricingArray = res.getJSONArray("custom_pricing");
                        for (int i = 0; i < customPricingArray.length(); i++) {

                            JSONObject packageDetails = customPricingArray.getJSONObject(i);
                            if (packageDetails.optInt("package") == 2 && packageDetails.optInt("associate_type") == 3) {
                                type3.put("baseFee", packageDetails.optInt("base_fee"));
                                type3.put("base_distance", packageDetails.optInt("base_distance"));
                                type3.put("insurance", packageDetails.optInt("insurance"));
                                type3.put("price_per_additional_distance", packageDetails.optInt("price_per_additional_distance"));
                                type3.put("price_per_stop", packageDetails.optInt("price_per_stop"));
                                type3.put("loading_fee", packageDetails.optInt("loading_fee"));

                            } else if (packageDetails.optInt("package") == 2 && packageDetails.optInt("associate_type") == 5) {
                                type5.put("baseFee", packageDetails.optInt("base_fee"));
                                type5.put("base_distance", packageDetails.optInt("base_distance"));
                                type5.put("insurance", packageDetails.optInt("insurance"));
                                type5.put("price_per_additional_distance", packageDetails.optInt("price_per_additional_distance"));
                                type5.put("price_per_stop", packageDetails.optInt("price_per_stop"));
                                type5.put("loading_fee", packageDetails.optInt("loading_fee"));


                            } else if (packageDetails.optInt("package") == 2 && packageDetails.optInt("associate_type") == 6) {
                                type6.put("baseFee", packageDetails.optInt("base_fee"));
                                type6.put("base_distance", packageDetails.optInt("base_distance"));
                                type6.put("insurance", packageDetails.optInt("insurance"));
                                type6.put("price_per_additional_distance", packageDetails.optInt("price_per_additional_distance"));
                                type6.put("price_per_stop", packageDetails.optInt("price_per_stop"));
                                type6.put("loading_fee", packageDetails.optInt("loading_fee"));


                            } else if (packageDetails.optInt("package") == 2 && packageDetails.optInt("associate_type") == 7) {
                                type7.put("baseFee", packageDetails.optInt("base_fee"));
                                type7.put("base_distance", packageDetails.optInt("base_distance"));
                                type7.put("insurance", packageDetails.optInt("insurance"));
                                type7.put("price_per_additional_distance", packageDetails.optInt("price_per_additional_distance"));
                                type7.put("price_per_stop", packageDetails.optInt("price_per_stop"));
                                type7.put("loading_fee", packageDetails.optInt("loading_fee"));
                            } else if (packageDetails.optInt("package") == 2 && packageDetails.optInt("associate_type") == 8) {
                                type8.put("baseFee", packageDetails.optInt("base_fee"));
                                type8.put("base_distance", packageDetails.optInt("base_distance"));
                                type8.put("insurance", packageDetails.optInt("insurance"));
                                type8.put("price_per_additional_distance", packageDetails.optInt("price_per_additional_distance"));
                                type8.put("price_per_stop", packageDetails.optInt("price_per_stop"));
                                type8.put("loading_fee", packageDetails.optInt("loading_fee"));
                            } else if (packageDetails.optInt("package") == 2 && packageDetails.optInt("associate_type") == 9) {
                                type9.put("baseFee", packageDetails.optInt("base_fee"));
                                type9.put("base_distance", packageDetails.optInt("base_distance"));
                                type9.put("insurance", packageDetails.optInt("insurance"));
                                type9.put("price_per_additional_distance", packageDetails.optInt("price_per_additional_distance"));
                                type9.put("price_per_stop", packageDetails.optInt("price_per_stop"));
                                type9.put("loading_fee", packageDetails.optInt("loading_fee"));
                            }

                        }
                    }

                    // One item per entry in MoveConstants.MOVE_NAMES, taking icon, type id and
                    // capacity from the parallel arrays at the same index, so those arrays must be
                    // at least as long as MOVE_NAMES.
                    ArrayList<PricingItem> list = new ArrayList<>();
                    for (int i = 0; i < MoveConstants.MOVE_NAMES.length; i++) {
                        PricingItem pricingItem = new PricingItem();
                        pricingItem.icon = MoveConstants.MOVE_ICONS[i];
                        pricingItem.name = MoveConstants.MOVE_NAMES[i];
                        pricingItem.title = MoveConstants.MOVE_NAMES[i];
                        // Index to map: 0 takes type3, 1 type5, 2 type6, 3 type7, 4 type9 and 5
                        // type8; indexes from 6 on get no fee fields from the response.
                        if (i == 0) {
                            pricingItem.baseFee = type3.get("baseFee");
                            pricingItem.pricePerAdditionalDistance = type3.get("price_per_additional_distance");
                            pricingItem.baseDistance = type3.get("base_distance");
                            pricingItem.insurance = type3.get("insurance");
                            pricingItem.pricePerStop = type3.get("price_per_stop");
                            pricingItem.loadingFee = type3.get("loading_fee");
                        } else if (i == 1) {
                            pricingItem.baseFee = type5.get("baseFee");
                            pricingItem.pricePerAdditionalDistance = type5.get("price_per_additional_distance");
                            pricingItem.baseDistance = type5.get("base_distance");
                            pricingItem.insurance = type5.get("insurance");
                            pricingItem.pricePerStop = type5.get("price_per_stop");
                            pricingItem.loadingFee = type5.get("loading_fee");
                        } else if (i == 2) {
                            pricingItem.baseFee = type6.get("baseFee");
                            pricingItem.pricePerAdditionalDistance = type6.get("price_per_additional_distance");
                            pricingItem.baseDistance = type6.get("base_distance");
                            pricingItem.insurance = type6.get("insurance");
                            pricingItem.pricePerStop = type6.get("price_per_stop");
                            pricingItem.loadingFee = type6.get("loading_fee");
                        } else if (i == 3) {
                            pricingItem.baseFee = type7.get("baseFee");
                            pricingItem.pricePerAdditionalDistance = type7.get("price_per_additional_distance");
                            pricingItem.baseDistance = type7.get("base_distance");
                            pricingItem.insurance = type7.get("insurance");
                            pricingItem.pricePerStop = type7.get("price_per_stop");
                            pricingItem.loadingFee = type7.get("loading_fee");
                        } else if (i == 4) {
                            pricingItem.baseFee = type9.get("baseFee");
                            pricingItem.pricePerAdditionalDistance = type9.get("price_per_additional_distance");
                            pricingItem.baseDistance = type9.get("base_distance");
                            pricingItem.insurance = type9.get("insurance");
                            pricingItem.pricePerStop = type9.get("price_per_stop");
                            pricingItem.loadingFee = type9.get("loading_fee");
                        } else if (i == 5) {
                            pricingItem.baseFee = type8.get("baseFee");
                            pricingItem.pricePerAdditionalDistance = type8.get("price_per_additional_distance");
                            pricingItem.baseDistance = type8.get("base_distance");
                            pricingItem.insurance = type8.get("insurance");
                            pricingItem.pricePerStop = type8.get("price_per_stop");
                            pricingItem.loadingFee = type8.get("loading_fee");
                        }

                        // The description comes from the constant rate arrays, not from the
                        // fetched fees. Example: ROUTE_RATES[i] of 50 and FLOOR_RATES[i] of 10
                        // give "Ksh 50/km is charged past  10km".
                        pricingItem.description = String.format(Locale.ENGLISH,
                                "Ksh %d/km is charged past  %dkm",
                                MoveConstants.ROUTE_RATES[i],
                                MoveConstants.FLOOR_RATES[i]);
                        pricingItem.truckTypeId = MoveConstants.MOVE_TYPE_IDS[i];
                        pricingItem.capacity = MoveConstants.MOVE_QUANTITIES[i];
                        list.add(pricingItem);
                    }

                    // A fresh adapter is built for every response, replacing any earlier list; it
                    // gets the distance and stop count this task was created with.
                    LitePackageAdapter adapter = new LitePackageAdapter(
                            hostActivity,
                            list,
                            distance,
                            stopCount);
                    // Adapter changes do not resize the RecyclerView itself, and the items stack
                    // vertically.
                    trucksRecycler.setHasFixedSize(true);
                    trucksRecycler.setLayoutManager(
                            new LinearLayoutManager(hostActivity,
                                    RecyclerView.VERTICAL, false));
                    trucksRecycler.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Set after the adapter is attached; a click builds the order from the
                    // activity's fields as they are at click time, not from values captured when
                    // the task started.
                    adapter.setClickListener(new LitePackageAdapter.OnPackageClickListener() {

                        @Override
                        public void onPackageClick(PricingItem pricingItem) {
                            if (null != pricingItem) {
                                // Clicks are ignored until both pick-up and destination are known.
                                if (currentPlace != null && destinationPlace != null) {
                                    Order orderRequest = new Order();
                                    orderRequest.categoryId = 2;
                                    orderRequest.device = "Android";
                                    // The order's package price is the item's base fee, and its
                                    // distance is totalDistance as it stands when the user clicks.
                                    orderRequest.packagePrice = pricingItem.baseFee;
                                    orderRequest.distance = totalDistance;
                                    orderRequest.truckTypeId = pricingItem.truckTypeId;
                                    orderRequest.stopsCount = stopOverPlaces == null ? 0 : stopOverPlaces.size();
                                    // Stops list the pick-up first with (0, 0), the destination
                                    // second with (1, 0), then each stop-over with (0, 1); this
                                    // differs from the pick-up, stop-overs, destination order used
                                    // for the leg distances.
                                    List<StopLocation> stops = new ArrayList<>();
                                    stops.add(OrderItemFactory.convert(currentPlace, 0, 0));
                                    stops.add(OrderItemFactory.convert(destinationPlace, 1, 0));
                                    for (Place stopOver : stopOverPlaces) {
                                        stops.add(OrderItemFactory.convert(stopOver, 0, 1));
                                    }
                                    orderRequest.stops = stops;

                                    // The action string and extra keys must match what
                                    // PackageDetailsActivity reads; the consignee and sender
                                    // extras pass on exactly what the last search result supplied.
                                    Intent packageDetailsIntent = new Intent(hostActivity,
                                            PackageDetailsActivity.class);
                                    packageDetailsIntent.setAction("volant.pd.action_package_details");
                                    packageDetailsIntent.putExtra("volant.pd.intent_order_res",
                                            orderRequest);
                                    packageDetailsIntent.putExtra("volant.pd.intent_v_package", pricingItem);
                                    packageDetailsIntent.putExtra("volant.pd.intent_v_pick_up_place", currentPlace.getName());
                                    packageDetailsIntent.putExtra("volant.pd.intent_v_dest_place", destinationPlace.getName());
                                    packageDetailsIntent.putExtra("CONTACT_LIST", consigneeNames);
                                    packageDetailsIntent.putExtra("PHONE_LIST", consigneePhoneNumbers);
                                    packageDetailsIntent.putExtra("NOTES_LIST", consigneeNotes);
                                    packageDetailsIntent.putExtra("senderName", senderName);
                                    packageDetailsIntent.putExtra("senderPhoneNumber", senderPhoneNumber);
                                    packageDetailsIntent.putExtra("PACKAGE_DESCRIPTION", packageDescription);
                                    packageDetailsIntent.putExtra("recipeint_name", recipientName);
                                    packageDetailsIntent.putExtra("RECIPIENT_NUMBER", recipientNumber);
                                    packageDetailsIntent.putExtra("PICK_UP_DATE", pickUpDate);
                                    packageDetailsIntent.putExtra("PICK_UP_NOTES", pickUpNotes);
                                    packageDetailsIntent.putExtra("LOADING_SERVICES", loadingServicesCharge);
                                    startActivity(packageDetailsIntent);
                                }
                            }
                        }
                    });
                    // Reached only once the list is in place; a failed parse jumps to the catch
                    // below, which just prints the stack trace.
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // The user id is read as an int from the user_details preferences, defaulting to
                // 0, and sent as text.
                String userId = String.valueOf(context.getSharedPreferences("com.tornedex.volantparcel.user_details",
                        0).getInt("USER_ID", 0));
                // The connection uses the socket factory from the SSLContext built by
                // SslContextFactory instead of the platform default.
                SSLContext sslContext = new SslContextFactory(context).createSslContext();
                URL url = new URL("https://pricing.example/api/getUserPricing");
                connection = (HttpsURLConnection) url.openConnection();
                connection.setSSLSocketFactory(sslContext.getSocketFactory());

                // Connect and read each give up after 10 seconds, which surfaces as an IOException
                // caught below and a null result.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

                connection.connect();

                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));

                //write the POST variables here
                String post_data
                        = URLEncoder.encode("userId", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");

                // The body is form-encoded; for example a stored user id of 57 is sent as
                // userId=57.
                writer.write(post_data);
                writer.flush();
                writer.close();
                outputStream.close();

                // Lines are joined without separators, which the JSON parser in onPostExecute does
                // not need.
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                // An empty body is returned as null so onPostExecute shows the error toast instead
                // of parsing.
                if (builder.length() == 0) {
                    return null;
                }
                response = builder.toString();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, the early null return included, so the connection and reader
                // are released each time.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Null after any caught exception, since response is assigned only after a successful,
            // non-empty read.
            return response;
        }

    }

    /**
     * Called by the pendingRequests observer with the summed metres and the stop-over count at
     * that moment; each call starts a new task.
     */
    private void fetchPricing(int distance, int stopCount) {
        PricingFetchTask task = new PricingFetchTask(this.hostActivity, progressBar, distance,
                stopCount);
        task.execute();
    }


    /**
     * Passes any places already chosen so the search screen opens with them; its answer comes back
     * to onActivityResult under request code 242.
     */
    private void openPlacesSearch() {
        Intent placesSearchIntent = new Intent(this.hostActivity, PlacesActivity.class);
        if (destinationPlace != null) {
            placesSearchIntent.putExtra("volant.p.intent_destination_places_search", destinationPlace);
        }
        if (currentPlace != null) {
            placesSearchIntent.putExtra("volant.p.intent_pick_places_search", currentPlace);
        }
        placesSearchIntent.setAction("volant.p.action_places_search");
        startActivityForResult(placesSearchIntent, 242);

    }

    private void showDestinationMarker(Place destination) {

        // The old marker is removed before the null checks, so passing a place without coordinates
        // just clears the destination marker.
        if (destinationMarker != null) {
            destinationMarker.remove();
        }

        if (destination == null) {
            return;
        }
        if (destination.getLatLng() == null) {
            return;
        }
        LatLng destinationLatLng = destination.getLatLng();
        String placeName = destination.getName();

        if (destinationLatLng != null) {
            // Uses a hue other than the default so the destination stands apart from the pick-up
            // marker; the camera recentres on it and then animates to zoom 10.
            destinationMarker = this.googleMap.addMarker(new MarkerOptions()
                    .position(destinationLatLng)
                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(120.0f))
                    .title(placeName));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(destinationLatLng));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(10.0f));
        }


    }

    private void showCurrentLocationMarker(Place currentPlace) {
        // Same pattern as the destination marker: removal first, then a default-coloured marker
        // and a recentre at zoom 10.
        if (pickMarker != null) {
            pickMarker.remove();
        }

        if (currentPlace == null) {
            return;
        }
        if (currentPlace.getLatLng() == null) {
            return;
        }
        LatLng currentLocationLatLng = currentPlace.getLatLng();
        String placeName = currentPlace.getName();

        if (currentLocationLatLng != null) {
            pickMarker = googleMap.addMarker(new MarkerOptions()
                    .position(currentLocationLatLng)
                    .title(placeName));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLocationLatLng));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(10));

        }
    }

    private void setupClickListeners() {
        // Only one of the two texts shows: the prompt while there is no destination, the
        // destination text once there is one. Both open the same search.
        selectLocationText.setVisibility(destinationPlace != null ? View.GONE : View.VISIBLE);
        destinationText.setVisibility(destinationPlace != null ? View.VISIBLE : View.GONE);

        selectLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CargoActivity.this.openPlacesSearch();
            }
        });

        destinationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CargoActivity.this.openPlacesSearch();
            }
        });

        // The bottom sheet is set up last, after bindViews has found its view.
        setupBottomSheet();
    }

    /**
     * Adds markers to put at different stops of the item
     *
     * @param stopOverPlaces StopOver locations
     */
    private void addStopMarkers(ArrayList<Place> stopOverPlaces) {
        //free up the markers holder
        if (stopMarkers != null && stopMarkers.size() > 0) {
            // Removes the previous search's stop markers from the map and empties the holder
            // before the new ones are added.
            for (Marker marker : stopMarkers) marker.remove();
            stopMarkers.clear();
        }
        for (Place stopOver : stopOverPlaces) {
            // Null stops and stops without coordinates are skipped and get no marker, so
            // stopMarkers can end up shorter than the list.
            if (stopOver == null) {
                continue;
            }
            if (stopOver.getLatLng() == null) {
                continue;
            }
            LatLng stopLatLng = stopOver.getLatLng();
            String placeName = stopOver.getName();

            if (stopLatLng != null) {
                // Stop markers use their own hue, set apart from the pick-up and destination
                // markers.
                stopMarkers.add(
                        googleMap.addMarker(new MarkerOptions()
                                .position(stopLatLng)
                                .title(placeName)
                                .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(30.f))));
                // The camera recentres on each stop in turn, so it finishes on the last stop that
                // has coordinates.
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(stopLatLng));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(10));
            }
        }

    }

    /**
     * Parses a Directions JSON answer off the main thread and draws the result on the map as a
     * polyline.
     */
    @SuppressLint("StaticFieldLeak")
    private class RouteDrawTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            // Stays null if parsing throws, and onPostExecute then draws nothing.
            List<List<HashMap<String, String>>> routes = null;

            try {
                // Any parse failure, a missing element included, leaves routes null.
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
            ArrayList<LatLng> points;
            // Rebuilt for each route in the loop, so afterwards only the last route's options
            // remain to be drawn.
            com.google.android.gms.maps.model.PolylineOptions lineOptions = null;

            // Traversing through all the routes
            for (int i = 0; result != null && i < result.size(); i++) {
                points = new ArrayList<>();
                lineOptions = new com.google.android.gms.maps.model.PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    // Each point is a map whose "lat" and "lng" values are decimal strings.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to the line options
                lineOptions.addAll(points);
                lineOptions.width((float) 10);
                lineOptions.color(Color.BLUE);
            }

            // Drawing the last route's line on the map
            if (lineOptions != null) {
                // The previous route line is removed so only one line shows; when there are no
                // routes, the old line stays.
                if (routePolyline != null) {
                    routePolyline.remove();
                }
                routePolyline = googleMap.addPolyline(lineOptions);
                // The accent colour replaces the blue given in the options once the line is on the
                // map.
                routePolyline.setColor(CargoActivity.this.getResources().getColor(R.color.colorAccent));
            }
        }
    }

    /**
     * Requests directions from the pick up location through the stop over locations to the
     * destination and passes the JSON response to RouteDrawTask, which draws the route on the map
     */
    @SuppressLint("StaticFieldLeak")
    private void requestDirections() {

        String str_origin;
        String str_dest;
        //Store some of the Lat Lon
        LatLng tempLatLng;

        ArrayList<String> viaWaypoints = new ArrayList<>();
        String concatWayPoints = "";

        // Builds the waypoint string as "via:lat%2Clng" entries joined by "|", with no separator
        // after the last; stopOverPlaces must be non-null since this loop runs before the checks
        // below. Example: stops at (1.5, 2.5) and (3.0, 4.0) give via:1.5%2C2.5|via:3.0%2C4.0, and
        // a stop without coordinates adds 0.0%2C0.0.
        for (int i = 0; i < stopOverPlaces.size(); i++) {
            double viaLatitude = 0;
            double viaLongitude = 0;
            tempLatLng = stopOverPlaces.get(i).getLatLng();
            if (tempLatLng != null) {
                viaLatitude = tempLatLng.latitude;
                viaLongitude = tempLatLng.longitude;
            }
            if (stopOverPlaces.size() == 1) {
                concatWayPoints += "via:" + String.valueOf(viaLatitude) + "%2C" + String.valueOf
                        (viaLongitude);
            } else if (i == stopOverPlaces.size() - 1) {
                concatWayPoints += "via:" + String.valueOf(viaLatitude) + "%2C" + String.valueOf
                        (viaLongitude);
            } else if (i < stopOverPlaces.size()) {
                concatWayPoints += "via:" + String.valueOf(viaLatitude) + "%2C" + String.valueOf
                        (viaLongitude) + "|";
            }
            viaWaypoints.add(concatWayPoints);
        }

        // Nothing is requested unless both ends of the route are known.
        if (destinationPlace == null) {
            return;
        }

        if (currentPlace == null) {
            return;
        }

        // Origin and destination are sent as place ids, while the stop-overs go as coordinates.
        str_origin = "origin=place_id:" + currentPlace.getId();

        // Destination of route
        str_dest = "destination=place_id:" + destinationPlace.getId();
        String sensor = "sensor=false";

        // Building the parameters to the web service

        String parameters;
        // With no stop-overs the request has only origin and destination; otherwise the waypoint
        // string is added.
        if (stopOverPlaces.size() == 0) {
            parameters = str_origin + "&" + str_dest;
        } else if (viaWaypoints.size() != 0) {
            String waypointsParam = "waypoints=" + concatWayPoints;
            parameters =
                    str_origin + "&" + str_dest + "&" + "&" + waypointsParam;
        } else {
            parameters = str_origin + "&" + str_dest;
        }
        // Building the url to the web service

        String url = "https://maps.googleapis" + "" +
                ".com/maps/api/directions/json?" + parameters + "&" + sensor +
                "CA&key=" + getString(R.string.google_directions_key);

        // DirectionsRequest fetches the URL and hands the body to onResult; this answer feeds only
        // the drawn route and the duration, not the priced distance.
        new DirectionsRequest(url, new DirectionsRequest.DirectionsListener() {

            @Override
            public void onResult(String result) {

                try {
                    JSONObject routesObject = new JSONObject(result);
                    // Reads the first leg of the first route; an answer without routes throws
                    // JSONException, which is printed, and nothing is drawn.
                    JSONObject distanceDurationObject = routesObject.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
                    JSONObject distanceObj = distanceDurationObject.getJSONObject("distance");
                    JSONObject durationObj = distanceDurationObject.getJSONObject("duration");
                    String text = durationObj.getString("text") + " (" + distanceObj.getString("text") + ")";
                    duration = durationObj.getString("text");
                    // The full JSON, not just this leg, goes to RouteDrawTask for parsing and
                    // drawing.
                    RouteDrawTask routeDrawTask = new RouteDrawTask();

                    // Invokes the thread for parsing the JSON data
                    routeDrawTask.execute(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Requests one Directions call per consecutive pair in pick-up, stop-overs, destination order
     * and adds each leg's metres to totalDistance. With two stops there are four places and three
     * requests. The pricing fetch is wired to the distance posted once every leg has answered.
     */
    private void requestLegDistances() {

        // Each search sums its own legs from zero; an earlier search's answers are left out.
        totalDistance = 0;
        legsAnswered = 0;
        // Captured per search; each callback compares it with legSearches and drops answers that
        // belong to an older search.
        final int search = ++legSearches;
        ArrayList<Place> directionsLegs = new ArrayList<>();
        // If any of the three is null the list stays empty, the loop below sends no request and no
        // total is posted.
        if (destinationPlace != null && currentPlace != null && stopOverPlaces != null) {
            directionsLegs.add(currentPlace);
            directionsLegs.addAll(stopOverPlaces);
            directionsLegs.add(destinationPlace);
        }

        // One request per consecutive pair; with n stop-overs there are n + 1 legs, and zero
        // stop-overs gives a single pick-up to destination request.
        for (int i = 0; i < directionsLegs.size() - 1; i++) {
            String str_origin;
            String str_dest;
            str_origin = "origin=place_id:" + directionsLegs.get(i).getId();

            // Destination of route
            str_dest = "destination=place_id:" + directionsLegs.get(i + 1).getId();
            String sensor = "sensor=false";

            // Building the parameters to the web service

            String parameters;

            // Unlike requestDirections, no waypoints are sent, so each request covers only its own
            // pair of places.
            parameters = str_origin + "&" + str_dest + "&" + sensor;
            // Building the url to the web service

            String url = "https://maps.googleapis" + "" +
                    ".com/maps/api/directions/json?" + parameters +
                    "CA&key=" + getString(R.string.google_directions_key);

            new DirectionsRequest(url, new DirectionsRequest.DirectionsListener() {

                @Override
                public void onResult(String result) {

                    // An answer that fails to parse is never counted, so that search's total is
                    // never posted.
                    try {
                        JSONObject routesObject = new JSONObject(result);
                        JSONArray routesArray = routesObject.getJSONArray("routes");
                        JSONObject object = routesArray.getJSONObject(0);
                        JSONArray legsArray = object.getJSONArray("legs");
                        JSONObject legsObject = legsArray.getJSONObject(0);
                        JSONObject distanceObj = legsObject.getJSONObject("distance");
                        JSONObject durationObj = legsObject.getJSONObject("duration");
                        String text = durationObj.getString("text") + " (" + distanceObj.getString("text") + ")";
                        duration = durationObj.getString("text");
                        // The leg's distance value in metres. Example: legs of 4200, 3100 and 5000
                        // m give totalDistance 12300, posted when the third answer arrives.
                        int total = distanceObj.getInt("value");
                        // Checked before anything is added, so a stale answer never changes the
                        // current total or count.
                        if (search != legSearches) return;
                        totalDistance += total;
                        // Posted once every leg has answered
                        if (++legsAnswered == directionsLegs.size() - 1) pendingRequests.setValue(totalDistance);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        // One observer at a time, tied to this activity's lifecycle: an earlier search's is taken
        // off. The stop count is read when the callback fires, not when it is registered.
        pendingRequests.removeObservers(hostActivity);
        // This observer is the only path from the leg total to fetchPricing.
        pendingRequests.observe(hostActivity, distance -> {
            fetchPricing(distance, stopOverPlaces.size());
        });
    }

    /**
     * Looks up the toolbar, map fragment and bottom-sheet views, then asks for the map
     * asynchronously; onMapReady arrives later, after this returns.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        // The toolbar is installed as the action bar first, so the up button enabled next applies
        // to it.
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id
                .main_map);

        progressBar = findViewById(R.id.progressBar);
        destinationText = findViewById(R.id.mp_destination);
        bottomSheetParent = findViewById(R.id.mp_bottom_sheet_parent);
        // These three are looked up inside the bottom sheet, while the truck list and its title
        // are looked up from the whole layout.
        welcomeText = bottomSheetParent.findViewById(R.id.mt_bs_welcome);
        placeholderIcon = bottomSheetParent.findViewById(R.id.mt_bs_placeholder_icon);
        selectLocationText = bottomSheetParent.findViewById(R.id
                .mp_bs_select_location);
        trucksRecycler = findViewById(R.id.mt_bs_trucks_recycler);
        selectTruckTitle = findViewById(R.id.mt_bs_select_truck_title);

        mapFragment.getMapAsync(this);

    }

    private void showWelcome() {
        // Same preferences file the pricing task reads the user id from; a missing name gives an
        // empty string in the greeting.
        SharedPreferences userPrefs = getSharedPreferences("com.tornedex.volantparcel.user_details", MODE_PRIVATE);
        String userName = userPrefs.getString("USER_NAME", "");
        welcomeText.setText(this.getString(R.string.welcome_user,
                userName));
    }

    /**
     * Moves the camera to the default location and sets up the map's UI settings once the map
     * is ready.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        // Fixed starting view at zoom 12, kept until a search result places markers and moves the
        // camera.
        LatLng defaultLatLng = new LatLng(-1.2, 36.9);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 12));

        // Zoom buttons and gestures are on; the my-location button is off.
        uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 242, the places search started in openPlacesSearch, is handled here;
        // other codes go to the superclass.
        switch (requestCode) {
            case 242:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        if (data.getAction() != null) {
                            // Besides RESULT_OK and non-null data, the result must carry this
                            // exact action or it is ignored.
                            if (data.getAction().equals("volant.search.action_places_search_results")) {
                                // Each search result replaces pick-up, destination and stop-overs
                                // outright; a missing extra sets the field to null.
                                currentPlace = data.getParcelableExtra("volant.p.intent_pick_places_search");
                                destinationPlace = data.getParcelableExtra("volant.p.intent_destination_places_search");
                                stopOverPlaces = data.getParcelableArrayListExtra("volant.p.intent_stop_over_places_search");

                                // Logged so the forwarded consignee data can be checked in logcat.
                                consigneeNames = data.getStringArrayListExtra("CONTACT_LIST");
                                consigneePhoneNumbers = data.getStringArrayListExtra("PHONE_LIST");
                                consigneeNotes = data.getStringArrayListExtra("NOTES_LIST");

                                Log.d("names data", String.valueOf(consigneeNames));
                                Log.d("phones data", String.valueOf(consigneePhoneNumbers));
                                Log.d("notes data", String.valueOf(consigneeNotes));

                            // Handed on to the package details with the chosen truck.
                            senderName = data.getStringExtra("senderName");
                            senderPhoneNumber = data.getStringExtra("senderPhoneNumber");
                            packageDescription = data.getStringExtra("PACKAGE_DESCRIPTION");
                            recipientName = data.getStringExtra("recipeint_name");
                            recipientNumber = data.getStringExtra("RECIPIENT_NUMBER");
                            pickUpDate = data.getStringExtra("PICK_UP_DATE");
                            pickUpNotes = data.getStringExtra("PICK_UP_NOTES");
                            loadingServicesCharge = data.getIntExtra("LOADING_SERVICES", 0);


                                // Routing and pricing start only when both ends are known;
                                // otherwise the earlier truck list and markers are left as they
                                // are.
                                if (destinationPlace != null && currentPlace != null) {
                                    destinationText.setText(destinationPlace.getName());
                                    trucksRecycler.setVisibility(View.VISIBLE);
                                    selectTruckTitle.setVisibility(View.VISIBLE);
                                    placeholderIcon.setVisibility(View.GONE);
                                    showCurrentLocationMarker(currentPlace);
                                    showDestinationMarker(destinationPlace);
                                    // Two separate request paths: requestDirections draws the
                                    // route, requestLegDistances computes the distance used for
                                    // pricing.
                                    requestDirections();
                                    requestLegDistances();
                                }

                                // An earlier search's stop markers go, and this one's are added
                                // after the pick-up and destination, so the camera ends on the last
                                // stop.
                                if (stopOverPlaces != null) {
                                    addStopMarkers(stopOverPlaces);
                                }

                                // Updates the prompt and destination text the same way
                                // setupClickListeners does at start.
                                selectLocationText.setVisibility(destinationPlace != null ? View
                                        .GONE : View.VISIBLE);
                                destinationText.setVisibility(destinationPlace != null ? View
                                        .VISIBLE : View.GONE);
                            }
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Places are saved only when set; onCreate reads them back under the same keys.
        if (destinationPlace != null) {
            outState.putParcelable("volant.cargo.destination", destinationPlace);
        }
        if (currentPlace != null) {
            outState.putParcelable("volant.cargo.current_location", currentPlace);
        }

        // Written on every save, zero included.
        outState.putInt("volant.cargo.distance", totalDistance);

        // Written only once a Directions answer has set it.
        if (duration != null) {
            outState.putString("volant.cargo.duration", duration);
        }
        super.onSaveInstanceState(outState);
    }
}
