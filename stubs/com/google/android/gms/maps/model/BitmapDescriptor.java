/* Stand-in for Google Maps (needs Google Play services to draw): a marker image. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final String source;

    BitmapDescriptor(String source) {
        this.source = source;
    }
}
