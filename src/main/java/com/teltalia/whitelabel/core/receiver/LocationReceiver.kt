package com.teltalia.whitelabel.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager

/**
 * Tells its listener whether any location provider is enabled whenever the providers change.
 */
class LocationReceiver(private val listener: LocationListener) : BroadcastReceiver() {

    interface LocationListener {
        fun onLocationStateChanged(locationEnabled: Boolean)
    }

    private var registered = false

    /**
     * Registering again, or unregistering when not registered, does nothing: above API 23
     * LocationEnableFragment registers from both onStart and onResume.
     */
    fun register(ctx: Context) {
        if (!registered) ctx.registerReceiver(this, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        registered = true
    }

    fun unregister(ctx: Context) {
        if (registered) ctx.unregisterReceiver(this)
        registered = false
    }

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        listener.onLocationStateChanged(manager.getProviders(true).any { it != LocationManager.PASSIVE_PROVIDER })
    }
}
