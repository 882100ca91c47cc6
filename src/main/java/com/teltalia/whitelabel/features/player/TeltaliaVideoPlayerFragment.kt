/*
 * Hosts a video player fragment that owns one AdManager and wires it to the layout's surfaces,
 * captions, controls and analytics. Binding happens in attachViews, which both onCreateView and
 * bind call; it only proceeds once a view exists and a listener is pending, so whichever call
 * comes last does the work. The last source and position live in companion fields, which onLoad,
 * onError and onPause write and which attachViews and the retry button read back. The inner
 * PlaybackListener receives player, ad, metadata and control events and drives the loading,
 * shutter and error views, the PlaybackLogger and the Nielsen adapter. onPause and onDestroyView
 * both stop and release the player.
 */
package com.teltalia.whitelabel.features.player

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.metadata.id3.PrivFrame
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.SubtitleView
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.core.playback.PlaybackLogger
import com.teltalia.whitelabel.core.playback.SourceLoggerFactory
import com.teltalia.whitelabel.features.player.analytics.nielsen.NielsenAdapter
import com.teltalia.whitelabel.features.player.sources.ChannelSource
import com.teltalia.whitelabel.features.player.playback.AdInfo
import com.teltalia.whitelabel.features.player.playback.AdManager
import com.teltalia.whitelabel.features.player.playback.MediaSource2
import com.teltalia.whitelabel.features.player.playback.OrientationLock
import com.teltalia.whitelabel.features.player.playback.Player2
import com.teltalia.whitelabel.features.player.playback.PlaybackPosition
import kotlinx.android.synthetic.main.fragment_teltalia_video_player.*
import kotlinx.android.synthetic.main.fragment_teltalia_video_player.view.*

class TeltaliaVideoPlayerFragment : Fragment() {

    companion object {
        /**
         * Used in onAttach as the name of the SharedPreferences file, not as a key inside it;
         * CAPTIONS_KEY is the boolean stored in that file.
         */
        private val CONTROL_VIEW_KEY = "syncbakvideoplayerfragment:playbackcontrolview"
        private val CAPTIONS_KEY = "cc"
        /**
         * Companion fields are shared by every instance of this fragment in the process, so a new
         * instance still sees the last stored source and position.
         */
        private var currentSource: MediaSource2? = null
        private var currentPosition: PlaybackPosition? = null

        /**
         * Walks the cause chain until it runs out. An exception that wraps a
         * BehindLiveWindowException at any depth returns true, and a null error returns false.
         */
        fun isBehindLiveWindow(error: Throwable?): Boolean {
            var error = error
            while (error != null) {
                if (error is BehindLiveWindowException) {
                    return true
                }
                error = error.cause
            }
            return false
        }
    }

    // Assigned in onAttach; reading it before attach throws UninitializedPropertyAccessException.
    private lateinit var userPlayerSettingsStore: SharedPreferences
    // Replaced on each onStarted, after the previous logger has been stopped.
    private var tracker: PlaybackLogger? = null
    private var nielsenAdapter: NielsenAdapter? = null
    // Pending listener set by bind and cleared by attachViews once consumed, so each bind leads to
    // at most one binding.
    private var bindingListener: SourceAttachListener? = null
    private var playbackControls: PlaybackControllerView? = null
    // A single instance is registered in several roles, so onDestroyView and bindControls can
    // remove it by the same reference.
    private val playbackListener = PlaybackListener()
    private var orientationController = OrientationLock()
    private var player: AdManager = ImaAdPlayer()

    override fun onCreate(savedInstanceState: Bundle?) {
        // With retainInstance set, this instance and its player survive configuration changes
        // while the view is still recreated.
        retainInstance = true
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        userPlayerSettingsStore = context.getSharedPreferences(CONTROL_VIEW_KEY, Context.MODE_PRIVATE)
        // Checks the passed context but hands the fragment's activity property to the orientation
        // controller.
        if (context is Activity) {
            orientationController.setActivity(activity)
        }
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_teltalia_video_player, container, false)
        v.video_retry.setOnClickListener {
            hideErrorView()
            showLoading()
            // Reloads whatever onLoad or onError last stored, at the stored position.
            applySourceAndPosition(currentSource, currentPosition)
        }
        attachViews(player, v)
        return v
    }

    // Stores the position before releasing the player, so a later attachViews or retry can seek
    // back to it.
    override fun onPause() {
        player.let {
            storePosition(it.getPlaybackPosition())
            it.stop()
            it.release()
        }
        orientationController.stopListening()
        nielsenAdapter?.release()
        super.onPause()
    }

    // Unregisters the same listener and caption view that bindVideoSurfaces registered.
    override fun onDestroyView() {
        player.let {
            it.removePlayerListener(playbackListener)
            it.removeListener(playbackListener)
            it.removeTextOutput(video_captions)
            it.stop()
            it.release()
        }
        playbackControls?.detach()
        tracker?.onStop()
        super.onDestroyView()
    }

    // Passes lockDevice as false, so a rotation only changes the fullscreen state and never locks
    // the device.
    override fun onConfigurationChanged(newConfig: Configuration) {
        val landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        applyOrientation(landscape, false)
        super.onConfigurationChanged(newConfig)
    }

    // May be called before the view exists; attachViews then returns early and keeps the listener
    // pending until onCreateView.
    fun bind(listener: SourceAttachListener, nielsenAdapter: NielsenAdapter?) {
        this.bindingListener = listener
        this.nielsenAdapter = nielsenAdapter
        attachViews(player, view)
    }

    // Does nothing unless both a root view and a pending listener exist. Clearing the pending
    // listener before binding means the listener is told once per bind.
    private fun attachViews(player: AdManager, rootView: View?) {
        if (rootView == null) return
        val bindingListener = bindingListener ?: return
        this.bindingListener = null
        val container: AspectRatioFrameLayout = rootView.video_container
        bindAspectRatioLayout(player, container)

        val videoSurface: SurfaceView = rootView.video_surface
        val videoAdSurface: SurfaceView = rootView.video_ad_surface
        val videoAdContainer: FrameLayout = rootView.video_ad_container_overlay
        bindVideoSurfaces(player, videoSurface, videoAdSurface, videoAdContainer, rootView.video_captions)

        val videoControls: PlaybackControllerView = rootView.video_playback_controls
        bindControls(player, videoControls)
        // True only when a stored source was loaded; false when nothing has been stored yet.
        val sourceAttached = applySourceAndPosition(currentSource, currentPosition)
        bindingListener.onSourceAttached(player, sourceAttached)
    }

    private fun storeSource(source: MediaSource2?) {
        currentSource = source
    }

    private fun storePosition(position: PlaybackPosition?) {
        // A null position becomes PlaybackPosition(0L, -1L), and because its position of 0 is not
        // above 0, applySourceAndPosition will not seek.
        currentPosition = position ?: PlaybackPosition(0L, -1L)
    }

    private fun showLoading() {
        video_loading.show()
    }

    private fun hideLoading() {
        video_loading.hide()
    }

    private fun showShutter() {
        video_shutter.show()
    }

    private fun hideShutter() {
        video_shutter.hide()
    }

    private fun showErrorView() {
        val errorLayout: RelativeLayout = video_error_container
        errorLayout.visibility = View.VISIBLE
    }

    private fun hideErrorView() {
        val errorLayout: RelativeLayout = video_error_container
        errorLayout.visibility = View.GONE
    }

    // Returns whether a source was loaded. It seeks only for a position above 0 and a source that
    // is not a ChannelSource: a stored position of 45000 with another source type gives load then
    // seekTo(45000), while a ChannelSource is only loaded.
    private fun applySourceAndPosition(source: MediaSource2?, position: PlaybackPosition?): Boolean {
        var sourceAttached = false
        if (source != null) {
            player.load(source)
            sourceAttached = true
        }
        if (position != null && position.position > 0 && source !is ChannelSource) {
            player.seekTo(position.position)
        }
        return sourceAttached
    }

    // Always updates fullscreen and refreshes the controls. The device is locked only when
    // lockDevice is set and the activity has no requested orientation or a lock was already
    // requested. The SENSOR variants still allow either landscape or either portrait side.
    private fun applyOrientation(landscape: Boolean, lockDevice: Boolean) {
        player.setFullscreen(landscape)
        playbackControls?.refresh()
        if (lockDevice) {
            // Throws if the fragment is detached when a fullscreen change arrives.
            val activity = activity!!
            if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || orientationController.lockRequested) {
                if (landscape) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    orientationController.lock(Configuration.ORIENTATION_LANDSCAPE)
                } else {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    orientationController.lock(Configuration.ORIENTATION_PORTRAIT)
                }
            }
        }
    }

    private fun bindVideoSurfaces(player: AdManager, videoSurface: SurfaceView, videoAdSurface: SurfaceView, videoAdContainer: ViewGroup, captionSubtitles: SubtitleView) {
        // Surfaces, views and listeners are all set before attach(context!!), which is the last
        // step and requires the fragment to be attached.
        player.setUserAgent("Station/5.4.5.919 (Whitelabel Android)")
        player.setVideoSurface(videoSurface)
        player.setAdVideoSurface(videoAdSurface)
        player.attachView(videoAdContainer)
        player.addPlayerListener(playbackListener)
        player.addListener(playbackListener)
        player.addMetadataOutput(playbackListener)
        player.addTextOutput(captionSubtitles)
        player.attach(context!!)
    }

    private fun bindAspectRatioLayout(player: AdManager, aspectRatioFrameLayout: AspectRatioFrameLayout) {
        // Fixes the container's width-to-height ratio at about 1.78 regardless of the stream.
        aspectRatioFrameLayout.setAspectRatio(1.77778f)
        // Tapping hides the controls during a linear ad and toggles them while content plays. When
        // nothing plays, it calls showFor with the current time.
        aspectRatioFrameLayout.setOnClickListener {
            val playbackControls = playbackControls
            if (playbackControls != null) {
                if (player.isLinearAdPlaying()) {
                    playbackControls.hide()
                } else if (playbackControls.isShowing && player.isPlaying()) {
                    playbackControls.hide()
                } else if (!playbackControls.isShowing && player.isPlaying()) {
                    playbackControls.show()
                } else {
                    playbackControls.showFor(System.currentTimeMillis())
                }
            }
        }
    }

    private fun bindControls(player: AdManager, newPlaybackControls: PlaybackControllerView) {
        // Detaches the previous controls so an old view no longer receives callbacks
        // or holds the player.
        playbackControls?.let {
            it.fullscreenComponentListener = null
            it.textTrackChangeListener = null
            it.detach()
        }
        // The same PlaybackListener receives fullscreen and caption toggles from the new controls.
        newPlaybackControls.fullscreenComponentListener = playbackListener
        newPlaybackControls.textTrackChangeListener = playbackListener
        newPlaybackControls.setAdManager(player)
        playbackControls = newPlaybackControls
    }

    private fun reportSourceChange(source: MediaSource2) {
        // Divides the player's duration by 1000 before passing it on, so a duration of 90000 is
        // reported as 90.
        nielsenAdapter?.loadSource(source, player.isLive(), player.getPlaybackPosition().duration / 1000)
    }

    private fun notifyPlaybackStopped() {
        // Called on load, pause, completion and before each new report, so the adapter sees an end
        // before every new loadSource.
        nielsenAdapter?.end()
    }

    interface SourceAttachListener {
        fun onSourceAttached(player: AdManager, sourceAttached: Boolean)
    }

    // Implements every callback role the player and controls need, so one object can be registered
    // everywhere.
    private inner class PlaybackListener : MetadataOutput, PlaybackControllerView.FullscreenListener, PlaybackControllerView.TextTrackListener, AdManager.AdEventListener, Player2.PlayerListener {

        /**
         * Ignores null metadata. It keeps only PrivFrame entries and passes each frame's owner to
         * the Nielsen adapter, dropping every other frame type.
         */
        override fun onMetadata(track: Metadata?) {
            if (track != null) {
                val metadata = (0 until track.length()).map { track[it] }
                metadata.filterIsInstance<PrivFrame>()
                    .forEach { nielsenAdapter?.trackUrl(it.owner) }
            }
        }

        override fun onFullscreenChanged(fullscreen: Boolean) {
            applyOrientation(fullscreen, true)
        }

        override fun onTextTrackChanged(captionsEnabled: Boolean) {
            // This saves the player's current caption state rather than the callback argument.
            // onStarted reads it back, defaulting to false.
            userPlayerSettingsStore.edit().putBoolean(CAPTIONS_KEY, player.isCaptionsEnabled()).apply()
        }

        /**
         * Records the source for retry and reattachment, shows the shutter and spinner until
         * playback or an ad starts, and ends any Nielsen session from the previous source.
         */
        override fun onLoad(playbackSource: MediaSource2) {
            storeSource(playbackSource)
            hideErrorView()
            showShutter()
            showLoading()
            notifyPlaybackStopped()
        }

        /**
         * Stops the previous logger before creating one for the new source, so only one logger is
         * active. It then restores the saved caption choice and reports the source to Nielsen.
         */
        override fun onStarted(playbackSource: MediaSource2) {
            hideLoading()
            hideShutter()
            tracker?.onStop()
            tracker = SourceLoggerFactory.create(playbackSource, activity!!.application)
            tracker?.onStart()
            player.setCaptionsEnabled(userPlayerSettingsStore.getBoolean(CAPTIONS_KEY, false))
            reportSourceChange(playbackSource)
        }

        /**
         * Pausing ends the Nielsen session, and onResumed reports the source again.
         */
        override fun onPaused(playbackSource: MediaSource2) {
            tracker?.onPause()
            notifyPlaybackStopped()
        }

        override fun onResumed(playbackSource: MediaSource2) {
            hideShutter()
            tracker?.onStart()
            reportSourceChange(playbackSource)
        }

        override fun onBuffering(playbackSource: MediaSource2) {
            showLoading()
        }

        /**
         * Completion stops the logger without replacing it; the next onStarted creates a new one.
         */
        override fun onCompleted(playbackSource: MediaSource2) {
            tracker?.onStop()
            notifyPlaybackStopped()
        }

        /**
         * Source and position are stored before branching, so the retry button reloads at the
         * failed position. The behind-live reload loads the source again without seeking.
         */
        override fun onError(throwable: Throwable, playbackSource: MediaSource2) {
            storeSource(playbackSource)
            storePosition(player.getPlaybackPosition())
            // fell behind the live window: reload the source instead of showing the error
            if (isBehindLiveWindow(throwable)) {
                showShutter()
                showLoading()
                player.load(playbackSource)
            } else {
                hideLoading()
                showErrorView()
                tracker?.onStop()
            }
        }

        /**
         * Ad events other than start and completion only satisfy the interface.
         */
        override fun onAdLoaded(adInfo: AdInfo, playbackSource: MediaSource2) = Unit

        override fun onAdError(adInfo: AdInfo?, err: String, playbackSource: MediaSource2) = Unit

        /**
         * Hides the loading and shutter overlays so the ad is visible.
         */
        override fun onAdStarted(adInfo: AdInfo, playbackSource: MediaSource2) {
            hideLoading()
            hideShutter()
        }

        override fun onAdPaused(adInfo: AdInfo?, playbackSource: MediaSource2) = Unit

        override fun onAdResumed(adInfo: AdInfo, playbackSource: MediaSource2) = Unit

        /**
         * The shutter stays up after an ad until content calls onStarted or onResumed, which hide
         * it.
         */
        override fun onAdCompleted(adInfo: AdInfo, playbackSource: MediaSource2) {
            showShutter()
        }

        override fun onAdBreakStarted(playbackSource: MediaSource2) = Unit

        override fun onAdBreakEnded(playbackSource: MediaSource2) = Unit
    }
}
