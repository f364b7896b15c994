package com.tornedex.volantparcel;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/** The device's geocoder, which names the place at any point with the address that a run sets. */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {
    static List<Address> addresses = List.of();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }
}
