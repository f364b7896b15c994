/*
 * Builds a StopLocation from a Places result, copying the name, id and coordinates and storing
 * both flags as given.
 */
package app.pricing;

import com.google.android.libraries.places.api.model.Place;

import app.dto.StopLocation;

public class OrderItemFactory {
    public static StopLocation convert(final Place place, final int destinationFlag, final int stopoverFlag){
        final StopLocation item     = new StopLocation();
        // A missing address becomes "n/a" instead of null.
        item.address                = (place.getAddress() == null) ? "n/a" : place.getAddress();
        item.destinationFlag        = destinationFlag;
        item.stopoverFlag           = stopoverFlag;
        item.placeName              = place.getName();
        item.locationId             = place.getId();
        // Coordinates narrow from double to float, keeping about seven significant digits; for
        // example, 36.8172448 becomes roughly 36.817245.
        item.longitude              = (float) place.getLatLng().longitude;
        item.latitude               = (float) place.getLatLng().latitude;
        return item;
    }
}
