package com.teltalia.whitelabel.common.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

@Suppress("MemberVisibilityCanPrivate")
object LocationSettingsChecker {

    /**
     * Only fine location is checked, so a grant of coarse location alone counts as denied.
     */
    fun isLocationPermissionDenied(ctx: Context): Boolean {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * Checks if the settings on the user's device are good for use with fused location provider.
     * The callback returns true if it is, false if changes need to be made.
     */
    fun requestSettings(ctx: Context, callback: (Boolean) -> Unit) {
        val settingsClient = LocationServices.getSettingsClient(ctx)
        requestSettings(settingsClient, callback)
    }

    /**
     * Any failure maps to false and the exception is dropped, so callers cannot tell failure
     * causes apart.
     */
    fun requestSettings(settingsClient: SettingsClient, callback: (Boolean) -> Unit) {
        requestSettings(settingsClient)
                .addOnSuccessListener(SettingsSuccessListener(callback))
                .addOnFailureListener(SettingsFailureListener(callback))
    }

    fun requestSettings(settingsClient: SettingsClient): Task<LocationSettingsResponse> {
        // the LocationRequest is specified in order to trigger the user to be notified if we need the
        //  settings in a particular way, and we are not currently there yet (for example, if they have to turn on WIFI)
        val locationRequest = LocationRequest.create()
                .setInterval(0)
                .setFastestInterval(0)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        return settingsClient.checkLocationSettings(
                LocationSettingsRequest.Builder().setAlwaysShow(false)
                        .addLocationRequest(locationRequest)
                        .build())
    }

    /**
     * Checks to see if we have both runtime permission to use the location provider, and that the settings are correct for
     * using the location provider.
     * The callback returns 2 Booleans, in this order:
     *   isChecked - Indicates if the check was possible - this will be false if runtime permissions were denied
     *   settingsAreOk - Indicates if the settings are correct - this will be undefined if isChecked is false
     */
    fun checkSettings(ctx: Context, callback: (Boolean, Boolean) -> Unit) {
        // Settings are never queried without permission, and the second argument is then
        // meaningless.
        if (isLocationPermissionDenied(ctx)) {
            return callback(false, false)
        }
        // The callback arrives later from the task listeners, not synchronously.
        requestSettings(ctx) { callback(true, it) }
    }

    private class SettingsSuccessListener(private val callback: (Boolean) -> Unit) : OnSuccessListener<LocationSettingsResponse> {
        override fun onSuccess(response: LocationSettingsResponse) = handleResponse(response)

        /**
         * The response contents are ignored; success alone means the settings are satisfied.
         */
        private fun handleResponse(response: LocationSettingsResponse) {
            callback(true)
        }
    }

    private class SettingsFailureListener(private val callback: (Boolean) -> Unit) : OnFailureListener {
        override fun onFailure(e: Exception) {
            callback(false)
        }
    }
}
