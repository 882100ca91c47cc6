package com.teltalia.whitelabel.common.util

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.os.Looper
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.HttpsURLConnection

@Suppress("DEPRECATION")
object NetworkChecker {
    /**
     * Results are always posted here, so callbacks run on the main thread on every path.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * With a single thread, probes run one at a time in submission order.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * This also counts a network that is still connecting, so true does not prove internet access.
     */
    fun isOnline(ctx: Context) = getNetworkInfo(ctx)?.isConnectedOrConnecting ?: false

    // Asynchronously tests to see if we have network access to the real world.  A connected network
    //  does NOT necessarily imply that we have access.  For example, if we are connected to a bar or
    //  other hotspot that requires a login, we probably have a network connection but no real access
    //  to the greater internet.  The callback is invoked on the main thread with the result of this
    //  probe; a positive result means that you can reasonably assume you can access the greater internet.
    fun isOnline(ctx: Context, callback: (Boolean) -> Unit) {
        // The result starts false and becomes true only after a successful connect.
        val result = AtomicBoolean(false)
        if (!isOnline(ctx)) {
            // The result is posted even when offline, so the callback never runs inside this call.
            mainHandler.post(ResultRunnable(callback, result))
            return
        }
        executor.submit(ProbeRunnable(result, callback))
    }

    private class ProbeRunnable(private val result: AtomicBoolean, private val callback: (Boolean) -> Unit) : Runnable {
        override fun run() {
            try {
                val url = URL("https://probe.example/")
                val urlConnection = url.openConnection() as HttpsURLConnection
                with(urlConnection) {
                    requestMethod = "GET"
                    connectTimeout = 3000
                    // Only the connection is opened and closed; no response is read. Any
                    // exception, including the 3000 ms connect timeout, leaves the result false.
                    connect()
                    disconnect()
                }
                result.set(true)
            } catch (e: Exception) {
                // Eat it, it is already false
            } finally {
                // Because this is in finally, the callback fires exactly once whether the probe
                // succeeds or throws.
                mainHandler.post(ResultRunnable(callback, result))
            }
        }
    }

    private class ResultRunnable(private val callback: (Boolean) -> Unit, private val result: AtomicBoolean) : Runnable {
        override fun run() {
            callback(result.get())
        }
    }

    private fun getNetworkInfo(context: Context): NetworkInfo? {
        // The service is always looked up through the application context, whatever context was
        // passed.
        val app = context as? Application ?: context.applicationContext
        return (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    }
}
