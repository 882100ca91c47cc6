/*
 * Walks the user through the startup checks in a fixed chain: network, location permission,
 * location settings, finding a location, then loading channels. Whenever a step is blocked, a
 * tagged fragment is put in the single container, and that fragment later calls back into one of
 * the listener methods here to resume the chain. Fragments are looked up by tag before being
 * created, so re-entering a step reuses the fragment already shown. The chain ends by clearing
 * cached data, loading channels and routing either home or to the out-of-market screen.
 */
package com.teltalia.whitelabel.features.resolution

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.ConfigurationCache
import com.teltalia.whitelabel.api.Callback
import com.teltalia.whitelabel.api.Result
import com.teltalia.whitelabel.api.WhitelabelApiClient
import com.teltalia.whitelabel.api.models.ChannelsResponse
import com.teltalia.whitelabel.api.models.Configuration
import com.teltalia.whitelabel.cache.Cache
import com.teltalia.whitelabel.common.util.LocationSettingsChecker
import com.teltalia.whitelabel.common.util.NetworkChecker
import com.teltalia.whitelabel.common.util.toLocation
import com.teltalia.whitelabel.core.activity.ActivityComponent
import com.teltalia.whitelabel.core.activity.ActivityModule
import com.teltalia.whitelabel.features.common.BaseActivity
import javax.inject.Inject

class ResolutionActivity : BaseActivity(),
    LocationEnableFragment.LocationEnabledListener,
    FindLocationFragment.LocationFoundListener,
    LocationPermissionFragment.LocationPermissionsListener,
    NoConnectionFragment.NoConnectionListener {

    @Inject lateinit var whitelabelApiClient: WhitelabelApiClient
    /**
     * This field is not injected, so loadChannels checks isInitialized before clearing it.
     */
    lateinit var cache: Cache

    override fun createComponent(): ActivityComponent {
        return app().appComponent().plusActivity(ActivityModule(this))
    }

    override fun injectComponent(component: ActivityComponent) {
        component.injectResolution(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_resolution)

        // The chain is only started on a fresh launch; after recreation the fragment manager
        // restores whichever step fragment was already showing.
        if (savedInstanceState == null) checkConnection()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // result of the location settings resolution goes to the enable-location screen
        if (requestCode == 6001) {
            val enableLocationFragment =
                    supportFragmentManager.findFragmentByTag(Tags.TAG_LOCATION_ENABLED)
            // If no fragment with that tag is attached, the safe call means the result is ignored.
            enableLocationFragment?.onActivityResult(requestCode, resultCode, data)
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    private fun checkConnection() = NetworkChecker.isOnline(this) { hasConnection ->
        if (!hasConnection) {
            val (fragmentFound, fragment) = findOrCreateFragment(Tags.TAG_NO_CONNECTION) {
                NoConnectionFragment()
            }
            // An existing no-connection fragment is left as it is, so another failed check does
            // not replay the slide animation.
            if (!fragmentFound) replaceFragment(fragment, Tags.TAG_NO_CONNECTION)
        } else onRetry()
    }

    override fun onRetry() {
        // The configuration fetch is started with an empty callback, so the permission check runs
        // straight away without waiting for it.
        ConfigurationCache.fetch(this) { _: Configuration? -> }

        if (LocationSettingsChecker.isLocationPermissionDenied(this)) {
            val (fragmentFound, fragment) = findOrCreateFragment(Tags.TAG_ACCESS_LOCATION_PERM) {
                LocationPermissionFragment()
            }
            if (!fragmentFound) replaceFragment(fragment, Tags.TAG_ACCESS_LOCATION_PERM)
        } else onPermissionGranted()
    }

    /**
     * When the settings are not satisfied, the enable screen is created with resolveLocation set
     * to false. When they are satisfied, the chain continues to the location finder.
     */
    override fun onPermissionGranted() = LocationSettingsChecker.requestSettings(this) { satisfied ->
        if (!satisfied) {
            val (fragmentFound, fragment) = findOrCreateFragment(Tags.TAG_LOCATION_ENABLED) {
                LocationEnableFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("EnableLocationFragment:argument:resolveLocation", false)
                    }
                }
            }
            if (!fragmentFound) replaceFragment(fragment, Tags.TAG_LOCATION_ENABLED)
        } else onLocationUnavailable()
    }

    override fun onLocationUnavailable() {
        val (fragmentFound, fragment) = findOrCreateFragment(Tags.TAG_LOCATION_FINDER) {
            FindLocationFragment()
        }
        if (!fragmentFound) replaceFragment(fragment, Tags.TAG_LOCATION_FINDER)
    }

    /**
     * The client's cache is cleared before the new location is set, and only then are channels
     * requested.
     */
    override fun onLocationFound(location: Location) {
        whitelabelApiClient.clearCache()
        whitelabelApiClient.setLocation(location.toLocation())
        loadChannels()
    }

    private fun loadChannels() {
        if (this::cache.isInitialized) cache.clear()
        helper.showProgress(true)
        whitelabelApiClient.whitelabelService.getChannels(object : Callback<ChannelsResponse>() {
            override fun success(result: Result<ChannelsResponse>) {
                Log.d("@@@@", "channels -> " + result.data.channels.size)
                // For channels [out, in], the second one matches and the user goes home. An empty
                // list, or one with no channel in market, leads to the out-of-market screen.
                val channel = result.data.channels.firstOrNull { it.isInMarket() }
                if (channel != null) helper.goHome()
                else helper.openOutOfMarket()
            }
        })
    }

    private fun replaceFragment(fragment: Fragment, tag: String) =
        with(supportFragmentManager.beginTransaction()) {
            // The slide is skipped for the very first fragment, so the first screen appears
            // without animation and only later steps slide in.
            if (supportFragmentManager.fragments.size != 0) setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
            replace(R.id.location_fragment_container, fragment, tag)
            // The commit runs synchronously, so the next findFragmentByTag sees the fragment.
            // Allowing state loss means a callback that arrives after the state has been saved
            // still commits.
            commitNowAllowingStateLoss()
        }

    /**
     * The factory is only invoked when no fragment has that tag. The Boolean is true when an
     * existing fragment is returned, after an unchecked cast to T.
     */
    private fun <T> findOrCreateFragment(tag: String, factory: () -> T): Pair<Boolean, T> {
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        return if (fragment == null) Pair(false, factory()) // need to create; return false then
        else Pair(true, fragment as T) // already exists; return true
    }

    private object Tags {
        const val TAG_NO_CONNECTION = "NoConnectionFragment"
        const val TAG_ACCESS_LOCATION_PERM = "LocationPermissionFragment"
        const val TAG_LOCATION_ENABLED = "EnableLocationFragment"
        const val TAG_LOCATION_FINDER = "FindLocationFragment"
    }
}
