/*
 * Screen that watches location and lets the user retry it or open a support page. On resume it
 * checks location permission and settings, then makes this activity the listener of the location
 * source from ClientHolder; pausing detaches and stops that source. When the source rejects a
 * location, the screen shows its coordinates, clears caches, hands the location to the API client
 * and asks for channels. The first in-market channel in the reply triggers a reload through
 * helper. A result for request 12100 with RESULT_OK runs the same channel lookup.
 */
package com.teltalia.whitelabel.features.home

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.ClientHolder
import com.teltalia.whitelabel.api.Callback
import com.teltalia.whitelabel.api.Result
import com.teltalia.whitelabel.api.WhitelabelApiClient
import com.teltalia.whitelabel.api.models.Channel
import com.teltalia.whitelabel.api.models.ChannelsResponse
import com.teltalia.whitelabel.cache.Cache
import com.teltalia.whitelabel.common.util.LocationSettingsChecker
import com.teltalia.whitelabel.common.util.toLocation
import com.teltalia.whitelabel.core.activity.ActivityComponent
import com.teltalia.whitelabel.core.activity.ActivityModule
import com.teltalia.whitelabel.features.common.BaseActivity
import com.teltalia.whitelabel.location.LocationSource
import javax.inject.Inject

class OutOfMarketActivity : BaseActivity(), LocationSource.LocationListener {
    companion object {
        private val supportUri = Uri.parse("http://www.help-center.example/support#caniwatch")
        private val supportIntent = Intent(Intent.ACTION_VIEW, supportUri)
    }

    @Inject
    lateinit var whitelabelApiClient: WhitelabelApiClient

    @Inject
    lateinit var cache: Cache

    /**
     * Taps on the market image; it goes back to zero on the seventh tap and in onPaused, so taps
     * made before a pause never count toward the test menu.
     */
    private var clickCount = 0

    override fun createComponent() = app().appComponent().plusActivity(ActivityModule(this))

    override fun injectComponent(component: ActivityComponent) {
        component.injectOutOfMarket(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_out_of_market)
        findViewById<ImageView>(ViewIds.market_image).setOnClickListener {
            // Taps one to six do nothing; the seventh opens the test menu and restarts the count
            // at zero.
            clickCount++
            if (clickCount >= 7) {
                clickCount = 0
                helper.showTestMenu()
            }
        }

        findViewById<Button>(ViewIds.market_action).setOnClickListener {
            // Detaching and stopping first means the retry starts the source again with this
            // activity as its only listener.
            stopLocationListenerInternal()
            startLocationListenerInternal()
        }

        findViewById<Button>(ViewIds.market_learn_more).setOnClickListener {
            startActivity(supportIntent)
        }
    }

    override fun onResumed() {
        // If either check fails, the error is shown and no location listening starts.
        LocationSettingsChecker.checkSettings(this) { permissionGranted: Boolean, settingsEnabled: Boolean ->
            if (permissionGranted && settingsEnabled) {
                startLocationListenerInternal()
            } else {
                helper.showError()
            }
        }
    }

    override fun onPaused() {
        clickCount = 0
        stopLocationListenerInternal()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only this request code with RESULT_OK leads to a channel lookup; every result still
        // reaches super.
        if (requestCode == 12100) {
            if (resultCode == RESULT_OK) {
                // Look up the in-market channel and refresh with it.
                whitelabelApiClient.getWhitelabelService().getChannels(object : Callback<ChannelsResponse>() {
                    override fun success(result: Result<ChannelsResponse>) {
                        // If no channel is in market, nothing is refreshed and the screen stays as
                        // it is.
                        val channel = result.data.channels.firstOrNull { channel: Channel -> channel.isInMarket() }
                        Log.d("@@@@", "channel loaded -> ${channel?.name}")
                        channel?.let {
                            refreshChannel(it)
                        }
                    }
                })
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun startLocationListenerInternal() {
        // Start and stop both fetch the source from ClientHolder, so they act on whatever object
        // it returns for this context.
        val locationSource = ClientHolder.getClient(this)
        locationSource.setListener(this)
        locationSource.start()
    }

    private fun stopLocationListenerInternal() {
        val locationSource = ClientHolder.getClient(this)
        locationSource.setListener(null)
        locationSource.stop()
    }

    /**
     * The injected cache is cleared only once it has been set; the API client's cache is always
     * cleared before the reload is flagged and run.
     */
    private fun refreshChannel(channel: Channel) {
        // Clear cached data.
        if (::cache.isInitialized) {
            cache.clear()
        }
        whitelabelApiClient.clearCache()

        helper.setReloadRequired(true)
        helper.reload()
    }

    override fun onLocationAccepted(location: Location) {
        Log.d("@@@@","OOM - new location -> $location")
    }

    override fun onLocationRejected(location: Location?) {
        // The field is blanked first, so a null location leaves it empty.
        findViewById<TextView>(ViewIds.market_gps).text = ""
        location?.let {
            findViewById<TextView>(ViewIds.market_gps).text =
                "[${location.latitude},${location.longitude}]"
            if (::cache.isInitialized) {
                cache.clear()
            }
            whitelabelApiClient.clearCache()
            // The location is set before the channel request, so the lookup uses the rejected
            // coordinates.
            whitelabelApiClient.setLocation(it.toLocation())
            whitelabelApiClient.getWhitelabelService().getChannels(object : Callback<ChannelsResponse>() {
                override fun success(result: Result<ChannelsResponse>) {
                    val channel = result.data.channels.firstOrNull { channel: Channel -> channel.isInMarket() }
                    channel?.let {
                        refreshChannel(it)
                    }
                }
            })
        }
    }
}
