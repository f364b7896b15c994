/* Stand-in for Google Maps (needs Google Play services to draw): marker images. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Descriptors here hold a text label, not an image.
 */
public final class BitmapDescriptorFactory {
    public static final float HUE_GREEN = 120.0f;
    public static final float HUE_ORANGE = 30.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor("hue:" + hue);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor("resource:" + resourceId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor("bitmap:" + image);
    }
}
