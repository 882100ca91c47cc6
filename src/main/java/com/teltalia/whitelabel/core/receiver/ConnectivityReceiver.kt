/*
 * register subscribes it to the connectivity broadcast, and each broadcast triggers a fresh online
 * check for the listener until unregister.
 */
package com.teltalia.whitelabel.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.teltalia.whitelabel.common.util.NetworkChecker

/**
 * Tells its listener whether the device is connected whenever the connectivity changes.
 */
@Suppress("DEPRECATION")
class ConnectivityReceiver(private val listener: ConnectivityListener) : BroadcastReceiver() {

    interface ConnectivityListener {
        fun onConnectivityChanged(isConnected: Boolean)
    }

    fun register(ctx: Context) {
        ctx.registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun unregister(ctx: Context) {
        // No registered flag guards this, so calls must pair with register; unregistering twice
        // makes Android throw.
        ctx.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The broadcast's extras are not read; the state comes from NetworkChecker.
        listener.onConnectivityChanged(NetworkChecker.isOnline(context))
    }
}
