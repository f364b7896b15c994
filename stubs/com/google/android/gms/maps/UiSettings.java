/* Stand-in for Google Maps (needs Google Play services to draw): the map's controls. */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compass, myLocationButton, zoomControls, zoomGestures;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }
}
