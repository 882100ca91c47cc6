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

    fun register(ctx: Context) {
        ctx.registerReceiver(this, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
    }

    fun unregister(ctx: Context) {
        ctx.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        listener.onLocationStateChanged(manager.getProviders(true).any { it != LocationManager.PASSIVE_PROVIDER })
    }
}
