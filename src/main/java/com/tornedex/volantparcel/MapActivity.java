/*
 * Shows a Google map and moves its camera to a fixed point at city zoom. onCreate first sets up
 * the Places SDK with a key from the string resources, then sets the layout, finds the map
 * fragment and asks for the map asynchronously. onMapReady receives the map and moves the camera.
 * The fragment lookup depends on setContentView running first.
 */
package com.tornedex.volantparcel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;

    private void initMap(){
        // The map comes back later through onMapReady, and this activity is the callback.
        mapFragment.getMapAsync(this);
    }
    private void findMapFragment(){
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.main_map);
    }


    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // About 1.2 degrees south and 36.9 east. Zoom 12 shows roughly city level.
        LatLng nairobi = new LatLng(-1.2, 36.9);
        // animateCamera moves the view smoothly instead of jumping to it.
        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(nairobi, 12));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the SDK
        if (!Places.isInitialized()) {
            // The check stops a second initialization when the activity is created again.
            Places.initialize(getApplicationContext(), getString(R.string.google_directions_key));
        }

        setContentView(R.layout.activity_map);

        // The fragment lookup needs the layout inflated by setContentView above.
        findMapFragment();
        initMap();

    }


}
