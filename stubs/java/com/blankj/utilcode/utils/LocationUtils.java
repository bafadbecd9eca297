// Stand-in for the utility library's location class: whether location is on, and its settings.
package com.blankj.utilcode.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationUtils {
    /** GPS is on. */
    public static boolean isGpsEnabled() {
        return manager().isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Some location provider is on. */
    public static boolean isLocationEnabled() {
        return isGpsEnabled() || manager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Opens the location settings. */
    public static void openGpsSettings() {
        Utils.getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static LocationManager manager() {
        return (LocationManager) Utils.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
