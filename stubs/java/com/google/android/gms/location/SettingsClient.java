// Stand-in for Google Play services location (com.google.android.gms.location), called members only:
// the settings check: it succeeds while a location provider is enabled, and fails with a
// ResolvableApiException (RESOLUTION_REQUIRED) that opens the location settings when location is off.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final LocationManager manager;

    SettingsClient(Context context) {
        manager = LocationServices.locationManager(context);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        if (LocationServices.isLocationEnabled(manager)) return Tasks.forResult(new LocationSettingsResponse());
        return Tasks.forException(new ResolvableApiException(CommonStatusCodes.RESOLUTION_REQUIRED,
                "RESOLUTION_REQUIRED", new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }
}
