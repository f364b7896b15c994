/*
 * Checks the map screens: picking pick-up and destination by search, drawing the route, sending a
 * ride request, taking the pick-up from the device's location, the location permission rationale,
 * and the fixed start point of the plain map screen. rideMap stores user 7 and builds the ride
 * screen, and mapOf reaches the GoogleMap inside its map fragment. Sent ride requests are read
 * back from shared preferences by rideRequests.
 */
package com.tornedex.volantparcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MapsTest extends AppTest {

    /**
     * The stored user supplies the greeting name and the phone and email that end up in the ride
     * request.
     */
    private MenuActivity rideMap() {
        storeSignedInUser(seedUser(7));
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    private static GoogleMap mapOf(MenuActivity activity) {
        return mapOf((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_map));
    }

    @Test
    public void rideMapRoutesTwoSearchedPlacesAndSendsTheRequestWithInstructions() throws Exception {
        MenuActivity activity = rideMap();
        GoogleMap map = mapOf(activity);
        assertEquals("Hello Amina, where are we going today?", text(activity, R.id.mt_bs_welcome));

        click(activity, R.id.mt_bs_select_location);
        // Searching returns every matching suggestion, here two, before the named one is chosen.
        assertEquals(List.of("Kenyatta Avenue", "Jomo Kenyatta Airport"), searchPlace(activity, "kenyatta", "Kenyatta Avenue"));
        click(activity, R.id.mt_bs_destination);
        assertEquals(List.of("Westlands"), searchPlace(activity, "Westl", "Westlands"));
        // Waits for both the distance line and the route, which appear together only once both
        // places are set.
        waitFor(() -> activity.findViewById(R.id.mt_bs_info_distance_time).getVisibility() == View.VISIBLE
                && map.getPolylines().size() == 1);

        // Kenyatta Avenue to Westlands is 2.30 km as the crow flies, 276 s at the stand-in's 30 km/h.
        assertEquals("5 mins (2.3 km)", text(activity, R.id.mt_bs_info_distance_time));
        // Pick-up is always the first marker and destination the second.
        List<Marker> markers = map.getMarkers();
        assertEquals("PickUp Location", markers.get(0).getTitle());
        assertEquals(new LatLng(-1.2841, 36.8233), markers.get(0).getPosition());
        assertEquals("Destination", markers.get(1).getTitle());
        assertEquals(new LatLng(-1.2676, 36.8108), markers.get(1).getPosition());
        // The route has just the two end points, a straight line between the places.
        assertEquals(List.of(new LatLng(-1.2841, 36.8233), new LatLng(-1.2676, 36.8108)), map.getPolylines().get(0).getPoints());

        // Without instructions, Continue writes no ride request.
        click(activity, R.id.mt_bs_continue_btn);
        // The empty list shows that Continue with no instructions sends nothing at all.
        assertEquals(List.of(), rideRequests());

        click(activity, R.id.mt_bs_description);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_username)).setText("Ring at the gate");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("Ring at the gate", text(activity, R.id.mt_bs_description));
        assertTrue(activity.findViewById(R.id.mt_bs_continue_btn).getVisibility() == View.VISIBLE);
        click(activity, R.id.mt_bs_continue_btn);
        List<JsonObject> requests = rideRequests();
        assertEquals(1, requests.size());
        JsonObject request = requests.get(0);
        assertEquals("+254712345678", request.get("phone").getAsString());
        assertEquals("amina.otieno@mail.example", request.get("email").getAsString());
        assertEquals("Kenyatta Avenue", request.get("pickUp").getAsString());
        assertEquals("Westlands", request.get("destination").getAsString());
        assertEquals("Ring at the gate", request.get("comment").getAsString());
        // The duration is sent as the same text shown on screen, without the distance part.
        assertEquals("5 mins", request.get("duration").getAsString());
        // Distance is sent as whole metres and must equal the helper's leg length for the same two
        // places.
        assertEquals(legMetres(place("ChIJ-kenyatta-avenue"), place("ChIJ-westlands")), request.get("distance").getAsInt());
    }

    /** The ride requests that the database stand-in holds under the users path. */
    private static List<JsonObject> rideRequests() {
        List<JsonObject> requests = new ArrayList<>();
        // Every stored value is read as a JSON string; only keys under /users/ count as ride
        // requests.
        for (Map.Entry<String, ?> entry : context().getSharedPreferences("firebase_database_stub",
                Context.MODE_PRIVATE).getAll().entrySet()) {
            if (entry.getKey().startsWith("/users/")) requests.add(JsonParser.parseString((String) entry.getValue()).getAsJsonObject());
        }
        return requests;
    }

    @Test
    @Config(shadows = ShadowDeviceGeocoder.class)
    public void rideMapTakesThePickUpFromTheDevicesLocation() {
        // Permissions are granted on the application, so the screen finds them already held and
        // asks for nothing.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        deviceAt(LocationManager.GPS_PROVIDER, -1.3194, 36.7073);
        Address address = new Address(Locale.US);
        address.setFeatureName("Karen");
        address.setAddressLine(0, "Karen, Nairobi");
        // The screen shows the address's feature name, Karen, not its full address line.
        ShadowDeviceGeocoder.addresses = List.of(address);

        MenuActivity activity = rideMap();
        GoogleMap map = mapOf(activity);
        // The marker appears only after the location and its address are found, so the test waits
        // for it.
        waitFor(() -> !map.getMarkers().isEmpty());
        assertTrue(map.isMyLocationEnabled());
        assertEquals("Karen", text(activity, R.id.mt_bs_select_location));
        assertEquals("Current Location", map.getMarkers().get(0).getTitle());
        // The marker sits on the device's own coordinates, not on the geocoded address.
        assertEquals(new LatLng(-1.3194, 36.7073), map.getMarkers().get(0).getPosition());
    }

    @Test
    public void rideMapAsksForTheLocationPermissionWithItsRationale() {
        shadowOf(context().getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_FINE_LOCATION, true);
        MenuActivity activity = rideMap();
        mapOf(activity);
        waitFor(() -> true);
        // The rationale waits for OK on its snackbar before asking.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        View snackbarAction = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        snackbarAction.performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void mapScreenOpensOnTheFixedPoint() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        GoogleMap map = mapOf((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_map));
        // Waiting on the zoom first ensures the camera has moved before its target is checked.
        waitFor(() -> map.getCameraPosition().zoom == 12);
        assertEquals(new LatLng(-1.2, 36.9), map.getCameraPosition().target);
    }
}
