/*
 * Drives the splash screen. On each resume it checks the network, then the location settings, and
 * then starts the shared location client with this activity as listener. An accepted location
 * resets the channel and API caches, sets the client location, requests the configuration and asks
 * for in-market channels. Each outcome is posted two seconds later as one of three runnables on
 * the shared main Handler. pendingRunnable keeps the latest one so onPaused can cancel it along
 * with the location request.
 */
package com.teltalia.whitelabel.features.splash

import android.location.Location
import android.os.Bundle
import android.os.Handler
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.ClientHolder
import com.teltalia.whitelabel.ConfigurationCache
import com.teltalia.whitelabel.api.WhitelabelApiClient
import com.teltalia.whitelabel.api.models.Channel
import com.teltalia.whitelabel.api.models.Configuration
import com.teltalia.whitelabel.channel.ChannelRepository
import com.teltalia.whitelabel.common.util.LocationSettingsChecker
import com.teltalia.whitelabel.common.util.NetworkChecker
import com.teltalia.whitelabel.common.util.toLocation
import com.teltalia.whitelabel.core.activity.ActivityComponent
import com.teltalia.whitelabel.core.activity.ActivityModule
import com.teltalia.whitelabel.features.common.BaseActivity
import com.teltalia.whitelabel.location.LocationSource
import javax.inject.Inject

/**
 * Activity shown on initial load.  Checks connectivity and location settings and
 * attempts to find a Channel for the user.
 */
class SplashActivity : BaseActivity(), LocationSource.LocationListener {

  /**
   * Each runnable shows the progress indicator before handing off to home, the error screen or the
   * out-of-market screen.
   */
  private val homeRunnable = Runnable {
    helper.showProgress(true)
    helper.goHome()
  }
  private val errorRunnable = Runnable {
    helper.showProgress(true)
    helper.showError()
  }
  private val emptyRunnable = Runnable {
    helper.showProgress(true)
    helper.openOutOfMarket()
  }

  /**
   * Latest runnable passed to scheduleRunnable; onPaused removes it from mainHandler.
   */
  private var pendingRunnable: Runnable? = null

  @Inject
  lateinit var channelRepo: ChannelRepository
  @Inject
  lateinit var whitelabelClient: WhitelabelApiClient

  /* Inject Dagger component */
  override fun createComponent(): ActivityComponent {
    return app().appComponent()
        .plusActivity(ActivityModule(this))
  }

  override fun injectComponent(component: ActivityComponent) {
    component.injectSplash(this)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_splash)
  }

  override fun onResumed() {
    checkLocationPermission()
  }

  override fun onPaused() {
    mainHandler.removeCallbacks(pendingRunnable)
    // onResumed starts the checks, and with them the location request, again.
    stopLocationRequest()
  }

  override fun onLocationAccepted(location: Location) {
    stopLocationRequest()
    // Caches are cleared before the new location is set so later requests start without entries
    // gathered for another location.
    channelRepo.cache.clear()
    whitelabelClient.clearCache()
    whitelabelClient.setLocation(location.toLocation())

    // Attempt to load the configuration.
    ConfigurationCache.fetch(this, ConfigurationCallback)

    channelRepo.getInMarketChannels(object : ChannelRepository.ChannelCallback {

      override fun onSuccess(data: List<Channel>) {
        channelRepo.cache.clear()
        whitelabelClient.clearCache()
        // Three channels lead to homeRunnable and an empty list to emptyRunnable; a failed lookup
        // in onFailure still goes home.
        scheduleRunnable(if (!data.isEmpty()) {
          homeRunnable
        } else {
          emptyRunnable
        })
      }

      override fun onFailure() {
        scheduleRunnable(homeRunnable)
      }
    })
  }

  /**
   * A rejected location leaves the client running and the listener set until a later acceptance or
   * onPaused.
   */
  override fun onLocationRejected(location: Location?) {
    // no-op.
  }

  private fun startLocationRequest() {
    val client = ClientHolder.getClient(this)
    client.setListener(this)
    client.start()
  }

  private fun stopLocationRequest() {
    val client = ClientHolder.getClient(this)
    client.setListener(null)
    client.stop()
  }

  /**
   * The delay defaults to 2000 ms, so scheduleRunnable(errorRunnable) shows the error two seconds
   * later unless onPaused removes it first.
   */
  private fun scheduleRunnable(runnable: Runnable, delay: Long = 2000L) {
    pendingRunnable = runnable
    mainHandler.postDelayed(pendingRunnable, delay)
  }

  private fun checkLocationPermission() {
    NetworkChecker.isOnline(this) { online ->
      if (!online) {
        scheduleRunnable(errorRunnable)
      } else {
        // Location updates start only when location is on and enabled for the app; any other
        // combination schedules the error screen.
        LocationSettingsChecker.checkSettings(this) { active, appEnabled ->
          if (active && appEnabled) {
            startLocationRequest()
          } else {
            scheduleRunnable(errorRunnable)
          }
        }
      }
    }
  }

  /**
   * Passed to ConfigurationCache.fetch as a plain function; onConfigurationLoaded does nothing, so
   * the configuration does not steer navigation.
   */
  private object ConfigurationCallback : (Configuration?) -> Unit {
    override fun invoke(configuration: Configuration?) = onConfigurationLoaded(configuration)
    fun onConfigurationLoaded(configuration: Configuration?) {
      // no-op.
    }
  }

  companion object {
    /**
     * Handler() binds to the looper of the thread that initializes the companion, and this one
     * instance is shared by every SplashActivity.
     */
    private val mainHandler = Handler()
  }
}
