/* Stand-in for Play services location (needs Google Play services): what the device offers. */
package com.google.android.gms.location;

public class LocationSettingsStates {
    private final boolean usable;

    LocationSettingsStates(boolean usable) {
        this.usable = usable;
    }

    public boolean isLocationUsable() {
        return usable;
    }
}
