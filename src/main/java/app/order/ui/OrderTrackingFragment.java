/*
 * Shows one order's tracking screen: a map with pickup, dropoff and stopover markers and a route
 * line, a vertical list of status steps, and a cancel action. onCreateView reads the order from
 * the arguments, binds the views, builds the status list and wires the cancel dialog. The map
 * arrives later in onMapReady, which draws the stop markers and requests directions once both
 * pickup and dropoff are known. The directions JSON returns through onResult, and RouteTask parses
 * it off the main thread and swaps the route polyline. A successful cancel sets the order's status
 * to 5 locally and rebuilds the status list.
 */
package app.order.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.OrderStatusAdapter;

import app.dialog.TwoButtonDialog;
import app.dialog.TwoButtonDialogBuilder;
import app.dto.Order;
import app.dto.StopLocation;
import app.model.StatusItem;

import com.tornedex.volantparcel.R;
import com.tornedex.volantparcel.RouteParser;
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
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import api.ApiBuilder;
import api.ApiService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.pricing.DirectionsRequest;

import utils.loading.LoadingDialog;

/**
 * Acts as both the map-ready callback and the directions listener, so both asynchronous results
 * land on this instance.
 */
public class OrderTrackingFragment extends Fragment implements OnMapReadyCallback, DirectionsRequest.DirectionsListener {

    /**
     * Static, so it is shared by every instance and holds the adapter from whichever instance last
     * ran updateStatusList; onCreateView reads it right after that call to select the current
     * step.
     */
    public static OrderStatusAdapter statusAdapter;
    /**
     * The arrays are parallel: index i of a title array, its ETA array and its flag array together
     * describe one step. The order arrays have five entries each and the mover arrays six, and
     * updateStatusList indexes all three with the same i. In both flag arrays only the first entry
     * is 1, and a null ETA leaves that item's eta null.
     */
    private static final String[] orderStatuses = {"Order received","You are being matched with a driver","Your driver is arriving to your pickup location","Your package has been picked and is in-transit","Delivery completed"};
    private static final String[] moverStatuses = {"Order received","Waiting for a confirmation call","Scheduled","Mover on the way","Your package has been picked and is in-transit","Move completed"};
    private static final int[] moverStatusFlags = {1,0,0,0,0,0};
    private static final String[] moverEtaTexts = {null,null,null,"about 30 minutes","Approximately 2 hours",null};
    private static final String[] orderEtaTexts = {null,null,"about 30 minutes","Approximately 2 hours",null};
    private static final int[] orderStatusFlags = {1,0,0,0,0};
    private TextView titleView;
    private TextView orderNumberView;
    private SupportMapFragment mapFragment;
    private TextView cancelButton;
    private RecyclerView recyclerView;
    private GoogleMap googleMap;
    private Context context;
    private ApiService apiService;
    private LoadingDialog loadingDialog;
    private Order order;
    private LinearLayout routeContainer;
    View rootView;
    private Place pickupPlace;
    private Place dropoffPlace;
    private Marker pickupMarker;
    private Marker dropoffMarker;
    /**
     * Orange stopover markers, kept so showStopMarkers can call remove on them before drawing
     * again.
     */
    private ArrayList<Marker> stopMarkers = new ArrayList<>();
    /**
     * The route line on the map; onPostExecute removes it before adding a new one.
     */
    private Polyline routePolyline = null;
    /**
     * buildWaypoints appends to waypointsParam and then adds its current text to this list;
     * fetchDirections reads only element 0.
     */
    ArrayList<String> waypoints = new ArrayList<>();
    String waypointsParam = "";

    /**
     * No-argument constructor for when the system recreates the fragment; the order then comes
     * only from the saved arguments.
     */
    public OrderTrackingFragment(){
    }

    /**
     * The order is taken at construction and kept in the arguments; all later drawing and status
     * logic reads from this field.
     */
    public OrderTrackingFragment(Order order){
        this.order = order;
        // onCreateView reads the order back from this bundle under the key "order" and overwrites
        // the field, so the order must be Parcelable.
        Bundle arguments = new Bundle();
        arguments.putParcelable("order", order);
        setArguments(arguments);
    }

    /**
     * Removes the previous dropoff marker before the null check, so a null place or position
     * clears the marker and draws nothing. It uses googleMap, so it may run only after onMapReady.
     * The camera centres on the point and then animates to zoom 10.
     */
    private void showDropoffMarker(Place place) {
        if(dropoffMarker != null){
            dropoffMarker.remove();
        }

        if(place == null || place.getLatLng() == null){
            return;
        }
        LatLng latLng = place.getLatLng();
        if (latLng != null) {
            dropoffMarker = googleMap.addMarker(new MarkerOptions().position(latLng).title(place.getName()));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(10));
        }
    }

    /**
     * Same steps as showDropoffMarker, but for the pickup, drawn with the green default marker.
     */
    private void showPickupMarker(Place place) {

        if(pickupMarker != null){
            pickupMarker.remove();
        }

        if(place == null || place.getLatLng() == null){
            return;
        }
        LatLng latLng = place.getLatLng();
        if (latLng != null) {
            pickupMarker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).title(place.getName()));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(10));
        }
    }

    /**
     * Walks the stops once, in order. A stop with stopoverFlag 1 gets an orange marker and the
     * camera follows it. Any other stop sets pickupPlace when destinationFlag is 0 and
     * dropoffPlace when it is 1. Once both are set, each later non-stopover stop redraws both
     * markers and calls fetchDirections again. For example, [pickup, dropoff] gives one request;
     * [pickup, dropoff, dropoff] gives two, and the third stop replaces the dropoff.
     */
    private void showStopMarkers(List<StopLocation> stops) {

        if(stopMarkers != null && stopMarkers.size() > 0){
            for(Marker marker : stopMarkers){
                marker.remove();
            }
        }

        // stops must be non-null; onMapReady checks this and that the list is not empty before
        // calling.
        for(StopLocation stopLocation : stops) {
            if(stopLocation == null){
                continue;
            }
            LatLng latLng = new LatLng(stopLocation.latitude, stopLocation.longitude);
            if(stopLocation.stopoverFlag == 1){
                if(stopMarkers != null){
                    stopMarkers.add(googleMap.addMarker(new MarkerOptions().position(latLng).title(stopLocation.placeName).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(10));
                }
            }else{
                if(stopLocation.destinationFlag == 0){
                    // Builds a Place from the stored coordinates, id and name. The marker methods
                    // use its position, and fetchDirections sends getId as a place_id.
                    pickupPlace = Place.builder().setLatLng(new LatLng(stopLocation.latitude, stopLocation.longitude)).setId(stopLocation.locationId).setName(stopLocation.placeName).build();
                }
                if(stopLocation.destinationFlag == 1){
                    dropoffPlace = Place.builder().setLatLng(new LatLng(stopLocation.latitude, stopLocation.longitude)).setId(stopLocation.locationId).setName(stopLocation.placeName).build();
                }

                if(pickupPlace != null && dropoffPlace != null) {
                    showPickupMarker(pickupPlace);
                    showDropoffMarker(dropoffPlace);
                    fetchDirections();
                }
            }
        }
    }

    /**
     * Sends the cancel request through Retrofit's enqueue, so this returns at once. Retrofit on
     * Android delivers the callbacks on the main thread. Both callbacks dismiss the loading dialog
     * that the click handler showed.
     */
    private void cancelOrder(int orderId, int userId, String orderNumber) {
        apiService.cancelOrder(orderId,userId,orderNumber).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                if(loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }

                // The local order is set to status 5 before updateStatusList runs, so the list
                // switches to the cancelled title. The response body replaces the order only when
                // it has a senderPhone; otherwise the local copy with status 5 is kept.
                if(response.isSuccessful() && response.code() == 200){
                    showAlert("Success",response.message());
                    order.status = 5;
                    cancelButton.setVisibility(View.GONE);
                    updateStatusList();
                    if(response.body() != null && response.body().senderPhone != null){
                        order = response.body();
                        Toast.makeText(context,"Success:"+response.message(),Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(context,"Failed:"+response.message(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                if(loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                call.cancel();
                Toast.makeText(context, "Error:"+t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a Google Directions API query from the pickup and dropoff place ids. The response
     * reaches onResult through DirectionsRequest.
     */
    private void fetchDirections() {

        buildWaypoints(order.stops);
        if(dropoffPlace != null && pickupPlace != null) {
            String sensor = "false";
            String originParam = "origin=place_id:" + pickupPlace.getId();
            String destinationParam = "destination=place_id:" + dropoffPlace.getId();
            String params;
            // Example: pickup id A, dropoff id B and one stopover at 1.5, 36.8 give
            // waypoints.get(0) = "via:1.5%2C36.8|", so params becomes
            // "origin=place_id:A&destination=place_id:B&&waypoints=via:1.5%2C36.8|".
            if(waypoints.size() == 0) {
                params = originParam+"&"+destinationParam;
            }else {
                params = originParam+"&"+destinationParam + "&&waypoints="+ waypoints.get(0);
            }
            String strParams =  params + "&" + "sensor=" + sensor;
            String url = "https://maps.googleapis.com/maps/api/directions/json?" + strParams+"CA"+"&key="+getString(R.string.google_directions_key);
            // The listener is this fragment, so the response comes back through
            // onResult.
            new DirectionsRequest(url, this).start();
        }
    }

    /**
     * Dereferences order, so the order must be set before this runs. Status 5 shows the cancelled
     * title and leaves the list empty. Category 3 with a non-null status uses the mover steps.
     * Everything else, including a null status, uses the order steps. A new adapter is built on
     * each call and stored in the static field.
     */
    private void updateStatusList(){

        ArrayList<StatusItem> statusItems = new ArrayList<>();
        //order cancelled
        if(order.status != null && order.status == 5){
            titleView.setText(R.string.order_cancelled);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)routeContainer.getLayoutParams();
            // While the list is empty, the route container gets a 500-pixel bottom margin.
            params.setMargins(0, 0, 0, 500);

        }else if(order.status != null && order.categoryId == 3){
            for(int i = 0; i < moverStatuses.length; i++){
                StatusItem statusItem = new StatusItem();
                statusItem.title = moverStatuses[i];
                statusItem.eta = moverEtaTexts[i];
                statusItem.flag = moverStatusFlags[i];
                statusItems.add(statusItem);
            }
        }else{
            for(int i = 0; i < orderStatuses.length; i++){
                StatusItem statusItem = new StatusItem();
                statusItem.title = orderStatuses[i];
                statusItem.eta = orderEtaTexts[i];
                statusItem.flag = orderStatusFlags[i];
                statusItems.add(statusItem);
            }
        }
        statusAdapter = new OrderStatusAdapter(statusItems);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(statusAdapter);
        statusAdapter.notifyDataSetChanged();
    }

    /**
     * The order of steps matters. The order comes from the arguments, the views are bound before
     * updateStatusList touches them, and the loading dialog and apiService are ready before any
     * cancel click can use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order comes from the arguments, which a fragment recreated by the system keeps
        order = getArguments().getParcelable("order");
        rootView = inflater.inflate(R.layout.fragment_order_tracking, container, false);
        context = getContext();
        // Places is initialised only once per process, with the same key resource that the
        // directions URL uses.
        if(!com.google.android.libraries.places.api.Places.isInitialized()) {
            com.google.android.libraries.places.api.Places.initialize(context, getString(R.string.google_directions_key));
        }
        bindViews();
        loadingDialog = LoadingDialog.create(context);
        loadingDialog.setStyle(LoadingDialog.Style.SPIN_INDETERMINATE);
        loadingDialog.setLabel(getString(R.string.please_wait), getResources().getColor(android.R.color.black));
        loadingDialog.setSize(108,108);
        loadingDialog.setCancelable(false);
        loadingDialog.setBackgroundColor(context.getResources().getColor(R.color.colorAdButton));
        loadingDialog.setDimAmount(0.5f);
        // The ApiBuilder is constructed with the context before getInstance is read.
        new ApiBuilder(context);
        apiService = ApiBuilder.getInstance().create(ApiService.class);
        SharedPreferences preferences = context.getSharedPreferences("com.tornedex.volantparcel.user_details",Context.MODE_PRIVATE);
        // userId falls back to 0 when no value is stored; the cancel click handler captures it.
        int userId = preferences.getInt("USER_ID",0);

        updateStatusList();
        if(order != null){

            // The raw status value goes to the adapter as the selected step; for example, status 2
            // selects step 2.
            if(statusAdapter != null && order.status != null) {
                statusAdapter.setSelectedStep(order.status);
            }

            if(order.orderNumber != null) {
                orderNumberView.setText(order.orderNumber);
            }else{
                orderNumberView.setVisibility(View.GONE);
            }

            try {
                // The title always comes from orderStatuses, even for mover orders. Status 5
                // passes the check, throws and is caught, so the cancelled title set by
                // updateStatusList stays.
                if(order.status != null && order.status <= orderStatuses.length) {
                    titleView.setText(orderStatuses[order.status]);
                }
            }catch (IndexOutOfBoundsException e){
                e.printStackTrace();
            }
        }

        // Statuses 2 through 5 hide the cancel action; a null status or any other value keeps it
        // visible.
        if(order != null && order.status != null && (order.status == 2 || order.status == 3 || order.status == 4 || order.status == 5)){
            cancelButton.setVisibility(View.GONE);
        }
        // For an order that is not yet cancelled, this asks for confirmation first. The OK button
        // shows the loading dialog, starts cancelOrder and closes the prompt. A cancelled order
        // gets a snackbar instead.
        cancelButton.setOnClickListener(view -> {
            if (order != null) {
                try {
                    if (order.status != 5) {
                        TwoButtonDialogBuilder builder = new TwoButtonDialogBuilder(context);
                        builder.setTitle("Order cancellation");
                        builder.setSubtitle(String.format(Locale.ENGLISH,"Are you sure you want to cancel your order? You will be charged a  cancellation fee of Ksh. 100 on your next transaction",order.total,599534));
                        builder.setOkBold(true);
                        builder.setCancelable(false);
                        builder.setOkButton(getString(R.string.cancel), (dialog) -> {
                            loadingDialog.show();
                            try {
                                cancelOrder(order.id,userId,order.orderNumber);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        });
                        builder.setNoButton(getString(R.string.dismiss), TwoButtonDialog::dismiss);
                        builder.build().show();
                    } else {
                        Snackbar.make(cancelButton, "The order is already cancelled", Snackbar.LENGTH_SHORT).show();
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }

    /**
     * Must run after rootView is inflated. The map is a child fragment found by id, and
     * getMapAsync registers this fragment, so onMapReady follows later.
     */
    private void bindViews() {
        mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.main_map);
        if(mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        recyclerView = rootView.findViewById(R.id.tr_orders_status_recycler);
        cancelButton = rootView.findViewById(R.id.cancel_action);
        titleView = rootView.findViewById(R.id.tr_title);
        orderNumberView = rootView.findViewById(R.id.orderNoTextView);
        routeContainer = rootView.findViewById(R.id.linearLayout);
    }

    /**
     * Appends "via:lat%2Clng|" for each stopover to the current text of waypointsParam; for
     * example, stopovers at (1.5, 36.8) and (1.6, 36.9) give "via:1.5%2C36.8|via:1.6%2C36.9|".
     * Null entries are skipped, and the text is added to waypoints even when it is empty.
     */
    private void buildWaypoints(List<StopLocation> stops) {
        // Stopovers are appended as pass-through ("via:") waypoints
        for(StopLocation stop : stops){

            if(stop == null){
                continue;
            }
            LatLng latLng = new LatLng(stop.latitude,stop.longitude);
            if(stop.stopoverFlag == 1){
                waypointsParam += "via:"+String.valueOf(stop.latitude)+"%2C"+String.valueOf(stop.longitude)+"|";

            }
        }
        waypoints.add(waypointsParam);
    }

    /**
     * A dialog with a single OK button that dismisses it; unlike the cancel prompt, it can be
     * closed by cancelling.
     */
    private void showAlert(String title,String message) {
        TwoButtonDialogBuilder builder = new TwoButtonDialogBuilder(context);
        builder.setTitle(title);
        builder.setSubtitle(message);
        builder.setCancelable(true);
        builder.setOkBold(true);
        builder.setOkButton(getString(R.string.ok),TwoButtonDialog::dismiss);
        builder.build().show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        LatLng latLng = new LatLng(-1.2, 36.9);
        this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        if(order != null && order.stops != null && order.stops.size() > 0) {
            showStopMarkers(order.stops);
        }
    }

    @Override
    public void onResult(String result) {
        new RouteTask().execute(result);
        try {
            JSONObject obj = new JSONObject(result);
            JSONArray array = obj.getJSONArray("routes");
            // routes array contains legs array and it has our routes,distances and times
            JSONObject legs = array.getJSONObject(0).getJSONArray("legs").getJSONObject(0);
            JSONObject distance = legs.getJSONObject("distance");
            String distanceText = distance.getString("text");
            // Get duration
            JSONObject duration = legs.getJSONObject("duration");
            String durationText = duration.getString("text");
            String mDistance = String.format("%s (%s)", durationText, distanceText);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class RouteTask extends AsyncTask<String, Integer, List<List<HashMap<String,String>>>> {

        @Override
        protected List<List<HashMap<String,String>>> doInBackground(String... params) {
            // If parsing throws, routes stays null, and onPostExecute's loop then draws nothing.
            List<List<HashMap<String, String>>> routes = null;
            try {
                JSONObject jObject = new JSONObject(params[0]);
                RouteParser parser = new RouteParser();
                routes = parser.parseRoutes(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions polyLineOptions = null;
            // Each path gets new points and a new options object, so only the last path's options
            // survive the loop and get drawn. Each point map holds "lat" and "lng" as strings,
            // parsed to doubles.
            for (int i = 0; result != null && i < result.size(); i++) {
                points = new ArrayList<>();
                polyLineOptions = new PolylineOptions();
                List<HashMap<String, String>> path = result.get(i);
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    points.add(position);
                }
                polyLineOptions.addAll(points);
                polyLineOptions.width(10);
                polyLineOptions.color(Color.BLUE);
            }
            // Options stay null when the result is empty or could not be parsed, and then the
            // current polyline is left as it is, as it is when the screen has been left.
            if(polyLineOptions != null && isAdded()){
                if(routePolyline != null){
                    routePolyline.remove();
                }
                // isAdded guards getResources, which throws when the fragment is not attached. The
                // colorAccent colour set after adding replaces the blue set in the options.
                routePolyline = googleMap.addPolyline(polyLineOptions);
                routePolyline.setColor(getResources().getColor(R.color.colorAccent));
            }
        }
    }
}
