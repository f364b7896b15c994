/* Stand-in for Play's in-app updates (needs the Play Store): what the store offers. */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability == AppUpdateManagerFactory.UPDATE_AVAILABLE;
    }
}
