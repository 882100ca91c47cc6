// Stand-in for Google Play services location (com.google.android.gms.location), called members only:
// the answer of a settings check that succeeded.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
