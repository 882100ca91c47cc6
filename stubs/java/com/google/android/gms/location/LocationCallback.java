// Stand-in for Google Play services location (com.google.android.gms.location), called members only:
// the receiver of location updates.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
