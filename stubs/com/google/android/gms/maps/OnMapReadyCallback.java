/* Stand-in for Google Maps (needs Google Play services to draw): told when the map is ready. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
