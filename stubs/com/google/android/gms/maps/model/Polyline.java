/* Stand-in for Google Maps (needs Google Play services to draw): a line on the map. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final PolylineOptions options;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public void remove() {
        owner.remove(this);
    }

    public void setColor(int color) {
        options.color = color;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.points);
    }
}
