// Stand-in for Google Play services location (com.google.android.gms.location), called members only:
// the last fix and fixes at the requested interval, polled from LocationManager on the given looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, Updates> updates = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = LocationServices.locationManager(context);
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(LocationServices.lastLocation(manager));
    }

    /** Replaces an earlier request with the same callback. A null looper means the calling thread's. */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        if (looper == null) looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Updates u = new Updates(request, callback, new Handler(looper));
        updates.put(callback, u);
        u.handler.post(u);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        Updates u = updates.remove(callback);
        if (u != null) {
            u.stopped = true;
            u.handler.removeCallbacks(u);
        }
    }

    private final class Updates implements Runnable {
        final long interval;
        final float displacement;
        final LocationCallback callback;
        final Handler handler;
        boolean stopped;
        Boolean available;
        Location lastSent;

        Updates(LocationRequest request, LocationCallback callback, Handler handler) {
            this.interval = request.getInterval();
            this.displacement = request.getSmallestDisplacement();
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            boolean enabled = LocationServices.isLocationEnabled(manager);
            if (available == null || available != enabled) {
                available = enabled;
                callback.onLocationAvailability(new LocationAvailability(enabled));
            }
            Location location = LocationServices.lastLocation(manager);
            // A fix is sent when it has moved at least the smallest displacement from the last one sent.
            if (!stopped && location != null && (lastSent == null || lastSent.distanceTo(location) >= displacement)) {
                lastSent = location;
                callback.onLocationResult(new LocationResult(location));
            }
            if (!stopped) handler.postDelayed(this, interval);
        }
    }
}
