/*
 * Wraps the fused location provider so a listener hears about accurate fixes whose coordinates
 * changed. start resets state, asks for the last known location and then, unless stopped
 * meanwhile, requests updates: fast if no usable fix was found, slow otherwise. Every fix, whether
 * from a last-location query or the update callback, passes through handleLocation, which keeps
 * only fixes accurate to 1 km and switches fast polling to slow after the first accepted fix.
 * lastLocation is shared by all these paths.
 */
package com.teltalia.whitelabel.location

import android.content.Context
import android.location.Location
import android.util.Log
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class LocationTracker(private val ctx: Context): LocationSource {

    private var listener: LocationSource.LocationListener? = null
    private var lastLocation: Location? = null
    private val callback: ProviderCallback = ProviderCallback()
    private val client: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(ctx)
    private var locationRequest: LocationRequest = LocationRequest.create()
    /** Set by stop(), so a listener that stops the tracker from its callback is not undone. */
    private var stopped = true

    override fun setListener(listener: LocationSource.LocationListener?) {
        this.listener = listener
    }

    override fun start() {
        // Stopping first removes any earlier update request and forgets the last fix, so start can
        // be called repeatedly.
        stop()
        stopped = false
        client.lastLocation.addOnSuccessListener { handleLocation(it) }.addOnCompleteListener {
            // stop may run before the last-location task completes; this check keeps a stopped
            // tracker from requesting updates.
            if (stopped) return@addOnCompleteListener
            // lastLocation is set only when the last known fix passed the accuracy check, so no
            // usable fix gives FAST_INTERVAL_MS (300 ms), otherwise SLOW_INTERVAL_MS (1200000 ms,
            // twenty minutes).
            val millis = if (lastLocation == null) FAST_INTERVAL_MS else SLOW_INTERVAL_MS
            requestUpdates(millis, PRIORITY)
        }
    }

    override fun stop() {
        stopped = true
        client.removeLocationUpdates(callback)
        clearLastLocation()
    }

    fun clearLastLocation() {
        lastLocation = null
    }

    private fun requestUpdates(millis: Long, priority: Int) {
        // Example: for 1200000 ms the fastest interval is 600000 ms and batched results wait at
        // most 1200000 ms.
        locationRequest.fastestInterval = millis / 2
        locationRequest.maxWaitTime = millis
        locationRequest.interval = millis
        locationRequest.smallestDisplacement = 300f // 300m
        locationRequest.priority = priority
        client.requestLocationUpdates(locationRequest, callback, null)
    }

    private fun handleLocation(location: Location?) {
        Log.d("@@@@", "FLP - location update -> $location")
        val last = lastLocation
        // A missing fix or one coarser than 1000 m clears lastLocation, so the next availability
        // event queries the last location again.
        lastLocation = if (location != null && location.accuracy <= ACCURACY_THRESHOLD) location else null
        if (location != null && location.accuracy <= ACCURACY_THRESHOLD) {
            // Exact latitude and longitude equality with the previous kept fix suppresses a repeat
            // notification.
            if (last == null || !isSameLocation(last, location)) {
                listener?.onLocationAccepted(location)
            }
            // Example: while polling every 300 ms, an accepted fix re-requests at 1200000 ms and
            // returns without a rejection callback.
            if (locationRequest.interval == FAST_INTERVAL_MS) {
                if (!stopped) requestUpdates(SLOW_INTERVAL_MS, PRIORITY)
                return
            }
        }
        listener?.onLocationRejected(location)
    }

    private inner class ProviderCallback : LocationCallback() {
        override fun onLocationAvailability(la: LocationAvailability) {
            // Availability triggers a one-off last-location query only while no usable fix is
            // held.
            if (lastLocation == null && la.isLocationAvailable) {
                client.lastLocation.addOnSuccessListener {
                    handleLocation(it)
                }
            }
        }

        override fun onLocationResult(lr: LocationResult) {
            handleLocation(lr.lastLocation)
        }
    }

    private companion object {

        private fun isSameLocation(lhs: Location, rhs: Location): Boolean {
            return lhs.latitude == rhs.latitude && lhs.longitude == rhs.longitude
        }

        private const val FAST_INTERVAL_MS = 300L
        private const val SLOW_INTERVAL_MS = 1200000L
        private const val PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY
        private const val ACCURACY_THRESHOLD = 1000f // 1000m, 1km
    }
}
