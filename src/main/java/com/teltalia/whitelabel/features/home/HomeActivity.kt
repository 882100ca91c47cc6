/*
 * Runs the home screen: it hosts the video player fragment, a navigation drawer and side widgets,
 * and serves as the view for HomePresenter. onCreate builds the layout and the two constraint
 * sets, restores HomeActivityState and attaches the presenter. onResumed starts loading and
 * registers listeners, and onPaused removes those registrations and stops the monitors. Presenter
 * results come back through showChannels, showConfiguration, showSchedule and showVods, and each
 * of them pushes the shared navigationBuilder's items to the drawer menu. Playback runs through
 * PlaybackManager: a channel source becoming current selects that channel, and schedule item
 * changes refresh the content description shown in CurrentlyOnView.
 */
package com.teltalia.whitelabel.features.home

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.location.Location
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.BuildGate
import com.teltalia.whitelabel.ClientHolder
import com.teltalia.whitelabel.PlaybackManager
import com.teltalia.whitelabel.ScheduleMonitor
import com.teltalia.whitelabel.ApiClientProvider
import com.teltalia.whitelabel.api.WhitelabelApiClient
import com.teltalia.whitelabel.api.models.Channel
import com.teltalia.whitelabel.api.models.Configuration
import com.teltalia.whitelabel.api.models.Schedule
import com.teltalia.whitelabel.api.models.ScheduleItem
import com.teltalia.whitelabel.api.models.Vod
import com.teltalia.whitelabel.common.dialog.ContentDialog
import com.teltalia.whitelabel.common.util.LocationSettingsChecker
import com.teltalia.whitelabel.common.util.NetworkChecker
import com.teltalia.whitelabel.common.util.disableImmersiveMode
import com.teltalia.whitelabel.common.util.enableImmersiveMode
import com.teltalia.whitelabel.common.util.toLocation
import com.teltalia.whitelabel.core.activity.ActivityComponent
import com.teltalia.whitelabel.core.activity.ActivityModule
import com.teltalia.whitelabel.core.receiver.ConnectivityReceiver
import com.teltalia.whitelabel.core.receiver.LocationReceiver
import com.teltalia.whitelabel.features.analytics.Analytics
import com.teltalia.whitelabel.features.analytics.PrivacyPolicyDialog
import com.teltalia.whitelabel.features.common.BaseActivity
import com.teltalia.whitelabel.features.player.TeltaliaVideoPlayerFragment
import com.teltalia.whitelabel.features.player.analytics.nielsen.NielsenAdapter
import com.teltalia.whitelabel.features.player.sources.ChannelSource
import com.teltalia.whitelabel.features.player.playback.AdManager
import com.teltalia.whitelabel.features.player.playback.MediaSource2
import com.teltalia.whitelabel.features.player.playback.Player2
import com.teltalia.whitelabel.location.LocationSource
import com.teltalia.whitelabel.ui.widgets.CurrentlyOnView
import javax.inject.Inject

/**
 * One instance handles the drawer, location, connectivity, schedule, playback, fullscreen and
 * source-attach callbacks, so they all read and change the same fields.
 */
class HomeActivity : BaseActivity(),
        NavigationView.OnNavigationItemSelectedListener,
        LocationSource.LocationListener,
        LocationReceiver.LocationListener,
        ConnectivityReceiver.ConnectivityListener,
        ScheduleMonitor.Listener,
        PlaybackManager.Listener,
        HomeView,
        Player2.FullscreenListener,
        TeltaliaVideoPlayerFragment.SourceAttachListener {

    /**
     * onLocationAccepted sets the location on this client and clears its cache before reloading.
     */
    @Inject
    lateinit var whitelabelClient: WhitelabelApiClient
    @Inject
    lateinit var presenter: HomePresenter

    /**
     * Assigned in setupDrawer, which onCreate calls, so it must not be read before onCreate.
     */
    private lateinit var drawerToggle: ActionBarDrawerToggle
    /**
     * Counts version-item taps in a row; any handled drawer item sets it back to zero, and
     * reaching 7 opens the test menu.
     */
    private var versionTapCount = 0
    /**
     * Set only by selectChannel and null until then; onItemChanged and onDescriptionChanged take
     * fallback images from it.
     */
    private var currentChannel: Channel? = null
    private var playerFragment: TeltaliaVideoPlayerFragment? = null
    /**
     * Written to the bundle under "homeactivity:state" and read back in onCreate;
     * onSaveInstanceState sets wasRestored first, so a state read back from a bundle always
     * carries true.
     */
    private lateinit var state: HomeActivityState
    /**
     * Both receivers are built with this activity as their listener; startTracking registers them
     * and stopTracking unregisters them.
     */
    private val locationReceiver = LocationReceiver(this)
    private val connectivityReceiver = ConnectivityReceiver(this)
    /**
     * Collects channel, feed, schedule and page entries across presenter callbacks; after each
     * change the whole item list is pushed to navigation_menu.
     */
    private val navigationBuilder = NavigationItemManager()
    /**
     * These defaults are kept unless showConfiguration receives a non-blank replacement; the help,
     * about and license drawer items open them in a ContentDialog.
     */
    private var helpUrl = "http://www.tvapp.example/support"
    private var aboutUrl = "https://www.tvapp.example"
    private var legalUrl = "https://www.tvapp.example/eula"
    /**
     * Both sets are cloned from layouts in onCreate; setFullscreen applies one of them to
     * home_content.
     */
    private val homeConstraints = ConstraintSet()
    private val fullscreenConstraints = ConstraintSet()

    override fun createComponent(): ActivityComponent = app().appComponent().plusActivity(ActivityModule(this))

    override fun injectComponent(component: ActivityComponent) {
        component.injectHome(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before any findViewById call below.
        setContentView(R.layout.activity_home)

        // The stub is inflated in place; its views only exist for later lookups after this call.
        findViewById<ViewStub>(ViewIds.home_constraints).inflate()
        homeConstraints.clone(this, R.layout.constraint_set_home)
        fullscreenConstraints.clone(this, R.layout.constraint_set_home_fullscreen)

        // With no saved bundle, or no entry under the key, a fresh state is used.
        state = savedInstanceState?.getParcelable("homeactivity:state") ?: HomeActivityState()

        val videoWrapper: FrameLayout = findViewById(ViewIds.video_container_wrapper)
        // An existing fragment, such as one restored by the FragmentManager, is reused so a second
        // player is not added.
        playerFragment = findOrCreatePlayerFragment(videoWrapper.id)

        val drawerView: DrawerLayout = findViewById(ViewIds.home_drawer)
        val navigationView: NavigationView = findViewById(ViewIds.home_navigation)
        val toolbar: Toolbar = findViewById(ViewIds.home_toolbar)
        setupDrawer(drawerView, navigationView, toolbar)

        // Attached last, after all views and the player fragment exist, because the presenter's
        // callbacks look up views.
        presenter.attachView(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Set before writing, so the next onCreate can tell that it is a recreation.
        state.wasRestored = true
        outState.putParcelable("homeactivity:state", state)
        super.onSaveInstanceState(outState)
    }

    /**
     * Only request code 12100 combined with RESULT_OK reloads channels; every path still calls
     * super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = when {
        requestCode == 12100 -> {
            if (resultCode == Activity.RESULT_OK) {
                presenter.loadChannels()
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
        else -> super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Orientation is applied first and may switch to fullscreen. The online and location check can
     * then start the market check before configuration loads and the player is bound with an
     * analytics adapter.
     */
    override fun onResumed() {
        applyOrientation()
        checkLocationPermission()
        presenter.loadConfiguration()
        playerFragment?.bind(this, NielsenAdapter.create(Analytics.getInstance()))
        ScheduleMonitor.instance.addListener(this)
        findViewById<GoogleAdView>(ViewIds.ad_banner).onResume()
        findViewById<TwitterFeedView>(ViewIds.twitter_feed).startRefresh()
        startTracking()
    }

    override fun onPaused() {
        // stop() has to run before player is cleared, or there would be no player left to stop.
        PlaybackManager.run {
            player?.stop()
            player = null
            removeListener(this@HomeActivity)
        }
        // Clears the listener before stopping, so the client is not left holding this paused
        // activity.
        stopMarketCheck()
        ScheduleMonitor.instance.run {
            removeListener(this@HomeActivity)
            // After stop, the monitor runs again only when showSchedule receives a schedule with
            // items.
            stop()
        }
        findViewById<GoogleAdView>(ViewIds.ad_banner).onPause()
        findViewById<TwitterFeedView>(ViewIds.twitter_feed).stopRefresh()
        stopTracking()
    }

    override fun onDestroy() {
        // The presenter is destroyed before super.onDestroy, while the activity is still intact.
        presenter.destroy()
        findViewById<GoogleAdView>(ViewIds.ad_banner).onDestroy()
        super.onDestroy()
    }

    /**
     * A handled item closes the drawer and resets the version counter; unhandled items leave the
     * drawer open.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        var handled = true

        when (item.itemId) {
            R.id.drawer_about -> ContentDialog.create(this, getString(R.string.menu_about), aboutUrl).show()
            R.id.drawer_attributions -> {
                val dialog = AlertDialog.Builder(this)
                        .setTitle(getString(R.string.menu_attribution))
                        .setView(R.layout.layout_attributions)
                        .setCancelable(true)
                        .setPositiveButton("Close", DismissListener())
                        .create()
                dialog.setCanceledOnTouchOutside(true)
                dialog.show()
            }
            R.id.drawer_help -> ContentDialog.create(this, getString(R.string.menu_help), helpUrl).show()
            R.id.drawer_license -> ContentDialog.create(this, getString(R.string.menu_license), legalUrl).show()
            R.id.drawer_version -> {
                // Marked unhandled so the counter keeps growing. Example: seven version taps in a
                // row give counts 1 to 7, and at 7 the count resets to 0 and the test menu opens.
                // Tapping about after the third tap resets the count to 0.
                versionTapCount++
                handled = false
            }
            R.id.drawer_nielsen_privacy_policy -> PrivacyPolicyDialog.create(this, Analytics.getInstance()).show()
            else -> {
                handled = false
            }
        }

        if (handled) {
            versionTapCount = 0
            findViewById<DrawerLayout>(ViewIds.home_drawer).closeDrawers()
        }
        if (versionTapCount >= 7) {
            versionTapCount = 0
            helper.showTestMenu()
        }
        return false
    }

    /**
     * The client's location is set and its cache cleared before configuration and channels are
     * loaded again for the new location.
     */
    override fun onLocationAccepted(location: Location) {
        whitelabelClient.run {
            setLocation(location.toLocation())
            clearCache()
        }
        presenter.loadConfiguration()
        presenter.loadChannels()
    }

    override fun onLocationRejected(location: Location?) {
    }

    /**
     * Only losing the connection acts here; regaining it does not hide the error.
     */
    override fun onConnectivityChanged(isConnected: Boolean) {
        if (!isConnected) {
            helper.run {
                setActive(true)
                showError()
            }
        }
    }

    /**
     * Only location being turned off acts; turning it back on does nothing here.
     */
    override fun onLocationStateChanged(locationEnabled: Boolean) {
        if (!locationEnabled) {
            helper.run {
                setActive(true)
                showError()
            }
        }
    }

    /**
     * The activity listens for fullscreen changes on the attached player and becomes
     * PlaybackManager's listener until onPaused.
     */
    override fun onSourceAttached(player: AdManager, sourceAttached: Boolean) {
        player.setFullscreenListener(this)
        PlaybackManager.run {
            this.player = player
            addListener(this@HomeActivity)
        }
    }

    /**
     * Acts only while the playing content is a ChannelSource. With no current item, the schedule
     * is loaded again for currentChannel, if one is set.
     */
    override fun onItemChanged(previousItem: ScheduleItem?, currentItem: ScheduleItem?) {
        val channel = currentChannel
        if (currentItem != null) {
            val existingContent = PlaybackManager.currentContent
            if (existingContent?.source is ChannelSource) {
                // With no channel or no images this falls back to an empty string, which
                // onDescriptionChanged treats as a missing image.
                val imageUrl = channel?.images?.firstOrNull()?.imageUrl ?: ""
                // Schedule times are in seconds and are scaled to milliseconds; for example, a
                // duration of 1800 becomes 1,800,000 ms.
                val description = PlaybackManager.ContentDescription(
                        currentItem.name,
                        currentItem.description ?: "",
                        currentItem.duration * 1000L,
                        currentItem.startTime * 1000L,
                        imageUrl
                )
                PlaybackManager.updateDescription(description)
                findViewById<CurrentlyOnView>(ViewIds.currently_on).setContentDescription(description)
            }
        } else if (channel != null) {
            presenter.loadSchedule(channel)
        }
    }

    /**
     * The presenter calls this when nothing is available; it shows the out-of-market screen.
     */
    override fun showEmptyState() {
        Log.d("@@@@", "user out of market")
        helper.setActive(true)
        helper.openOutOfMarket()
    }

    override fun showChannels(channels: List<Channel>, marketsChanged: Boolean) {
        navigationBuilder.addChannel(channels, this)
        findViewById<WidgetNavigationView>(ViewIds.navigation_menu)
                .setNavigationItems(navigationBuilder.getItems())
        // After a restore, the saved channel is matched by mediaId; if it is found it is selected
        // and nothing is auto-played. Otherwise the first in-market channel plays, unless the
        // activity was restored and marketsChanged is false. The first call throws
        // NoSuchElementException when no channel isInMarket.
        if (state.wasRestored) {
            val restoredChannel = channels.firstOrNull { it.mediaId == state.channelMediaId }
            if (restoredChannel != null) {
                selectChannel(restoredChannel)
                return
            }
        }
        if (!state.wasRestored || marketsChanged) {
            // The other description fields keep ContentDescription's defaults and only the image
            // is set; the channel is selected later through onSourceChanged.
            val channel = channels.first { it.isInMarket }
            val source = ChannelSource(channel, ApiClientProvider.getClient(this).whitelabelService)
            val description = PlaybackManager.ContentDescription(imageUrl = channel.images.firstOrNull()?.imageUrl ?: "")
            PlaybackManager.load(source, description, true)
        }
    }

    override fun showConfiguration(configuration: Configuration) {
        for (feed in configuration.rssFeeds) {
            navigationBuilder.addFeed(feed)
        }
        findViewById<WidgetNavigationView>(ViewIds.navigation_menu)
                .setNavigationItems(navigationBuilder.getItems())

        // Inside run, the bare names resolve to the settings' properties, because the lambda's
        // receiver comes first; the activity's fields need this@HomeActivity.
        configuration.settings.run {
            if (!helpUrl.isBlank()) this@HomeActivity.helpUrl = helpUrl
            if (!aboutUrl.isBlank()) this@HomeActivity.aboutUrl = aboutUrl
            if (!legalUrl.isBlank()) this@HomeActivity.legalUrl = legalUrl
        }
    }

    override fun showSchedule(channel: Channel, schedule: Schedule) {
        navigationBuilder.addSchedule(channel)
        findViewById<WidgetNavigationView>(ViewIds.navigation_menu)
                .setNavigationItems(navigationBuilder.getItems())
        // A schedule with no items does not start the monitor.
        if (schedule.hasItems()) {
            ScheduleMonitor.instance.start(schedule)
        }
    }

    override fun showVods(channel: Channel, vods: List<Vod>) {
        if (vods.isNotEmpty()) {
            // The VOD page entry is keyed by stationId and is added only when VODs exist;
            // otherwise any existing page is removed.
            navigationBuilder.addPage(channel.stationId)
        } else {
            navigationBuilder.removePage()
        }
        findViewById<WidgetNavigationView>(ViewIds.navigation_menu)
                .setNavigationItems(navigationBuilder.getItems())
    }

    override fun onSourceChanged(source: MediaSource2) {
        if (source is ChannelSource) {
            selectChannel(source.streamable)
        }
    }

    override fun onDescriptionChanged(description: PlaybackManager.ContentDescription) {
        // A description without an image gets the first image's largeImageUrl from currentChannel,
        // keeping its other fields. It is pushed through updateDescription and the method returns
        // without updating CurrentlyOnView. With no channel or no images, the description is shown
        // unchanged.
        if (description.imageUrl.isBlank()) {
            currentChannel?.run {
                if (images.isNotEmpty()) {
                    val newDescription = description.run {
                        PlaybackManager.ContentDescription(name, synopsis, durationMs, airedOnMs, images.first().largeImageUrl)
                    }
                    PlaybackManager.updateDescription(newDescription)
                    return
                }
            }
        }

        findViewById<CurrentlyOnView>(ViewIds.currently_on).setContentDescription(description)
    }

    /**
     * The player asks for fullscreen: in fullscreen, the action bar is hidden, fullscreen
     * constraints are applied and immersive mode is on.
     */
    override fun onFullscreenChanged(fullscreen: Boolean) {
        setFullscreen(fullscreen)
    }

    private fun setFullscreen(fullscreen: Boolean) {
        if (fullscreen) {
            supportActionBar?.hide()
            // The banner is hidden only in the fullscreen set; homeConstraints keeps its own
            // visibility for the banner.
            fullscreenConstraints.setVisibility(R.id.ad_banner, View.GONE)
            fullscreenConstraints.applyTo(findViewById<ConstraintLayout>(ViewIds.home_content))
            // Immersive mode is switched together with the constraints, so the system bars follow
            // the layout.
            enableImmersiveMode()
        } else {
            supportActionBar?.show()
            homeConstraints.applyTo(findViewById<ConstraintLayout>(ViewIds.home_content))
            disableImmersiveMode()
        }
    }

    /**
     * State stores both IDs so that, after recreation, showChannels can find this channel by
     * mediaId. Both VODs and schedule are reloaded on each selection.
     */
    private fun selectChannel(channel: Channel) {
        state.run {
            stationId = channel.stationId
            channelMediaId = channel.mediaId
        }
        currentChannel = channel
        presenter.loadVods(channel)
        presenter.loadSchedule(channel)
    }

    /**
     * Being offline shows the error and skips the location check. Otherwise the market check
     * starts only when location is both enabled and permitted; every other case shows the error.
     */
    private fun checkLocationPermission() = NetworkChecker.isOnline(this) { isOnline ->
        if (!isOnline) {
            helper.run {
                setActive(true)
                showError()
            }
            return@isOnline
        }

        LocationSettingsChecker.checkSettings(this) { isLocationEnabled, isPermitted ->
            when {
                isLocationEnabled && isPermitted -> startMarketCheck()
                else -> helper.run {
                    setActive(true)
                    showError()
                }
            }
        }
    }

    /**
     * Fullscreen is chosen only when the orientation resource is SCREEN_ORIENTATION_UNSPECIFIED
     * and the device is in landscape. A fixed orientation from the resource always gives the
     * normal layout.
     */
    private fun applyOrientation() {
        requestedOrientation = resources.getInteger(R.integer.orientation)
        val fullscreen = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED == requestedOrientation
                && android.content.res.Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation
        setFullscreen(fullscreen)
    }

    /**
     * Registers this activity as the client's listener and starts it; stopMarketCheck reverses
     * both steps.
     */
    private fun startMarketCheck() = ClientHolder.getClient(this).run {
        setListener(this@HomeActivity)
        start()
    }

    private fun stopMarketCheck() = ClientHolder.getClient(this).run {
        setListener(null)
        stop()
    }

    private fun startTracking() {
        locationReceiver.register(this)
        connectivityReceiver.register(this)
    }

    private fun stopTracking() {
        locationReceiver.unregister(this)
        connectivityReceiver.unregister(this)
    }

    /**
     * The tag lets an existing fragment be found again after recreation.
     */
    private fun findOrCreatePlayerFragment(containerId: Int): TeltaliaVideoPlayerFragment {
        val tag = "TeltaliaVideoPlayerFragment"
        var fragment = supportFragmentManager.findFragmentByTag(tag) as TeltaliaVideoPlayerFragment?

        if (fragment == null) {
            fragment = TeltaliaVideoPlayerFragment()
            supportFragmentManager.run {
                // commitNow adds the fragment at once, so it is attached before this method
                // returns. executePendingTransactions then runs any other queued transactions.
                beginTransaction().add(containerId, fragment, tag).commitNow()
                executePendingTransactions()
            }
        }

        return fragment
    }

    private fun setupDrawer(drawer: DrawerLayout, navigationView: NavigationView, toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        // The action bar is non-null here because setSupportActionBar was called on the line
        // before.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        drawerToggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close)
        drawerToggle.syncState()
        // The privacy policy item is added to the navigation group at order 0 only when
        // BuildGate.isAllowed; otherwise its drawer case is never reached.
        if (BuildGate.isAllowed) {
            navigationView.menu.add(R.id.drawer_group_navigation, R.id.drawer_nielsen_privacy_policy, 0, R.string.drawer_nielse_privacy_policy)
        }

        navigationView.setNavigationItemSelectedListener(this)
    }

    /**
     * The attributions dialog's Close button uses this to dismiss the dialog.
     */
    private class DismissListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
