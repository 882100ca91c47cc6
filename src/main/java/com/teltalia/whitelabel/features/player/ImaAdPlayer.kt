/*
 * Plays a content stream on one ExoPlayer and linear IMA ads on a second ExoPlayer, switching
 * which view is shown and forwarding playback and ad events to registered listeners. A caller sets
 * the surfaces, ad container and outputs, then calls attach to build both players, then calls
 * load. Load asks the MediaSource2 for a URL, prepares content and, when an ad tag comes back,
 * pauses content and requests ads through a new AdsLoader. The IMA SDK drives the ad player
 * through AdPlayerAdapter, while AdsListener turns ad events into pausing and resuming content and
 * into AdEventListener calls. The adPlaying flag marks an ad break and sends play, pause and seek
 * either to the ads manager or to the content player. PlayerEventListener turns content state
 * changes into PlayerListener calls, and release frees both players and the ads manager so attach
 * can run again.
 */
package com.teltalia.whitelabel.features.player

import android.content.Context
import android.net.Uri
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Clock
import com.teltalia.whitelabel.features.player.playback.AdInfo
import com.teltalia.whitelabel.features.player.playback.AdManager
import com.teltalia.whitelabel.features.player.playback.AdManager.AdEventListener
import com.teltalia.whitelabel.features.player.playback.MediaSource2
import com.teltalia.whitelabel.features.player.playback.PlaybackPosition
import com.teltalia.whitelabel.features.player.playback.Player2.FullscreenListener
import com.teltalia.whitelabel.features.player.playback.Player2.PlayerListener
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements AdManager with two SimpleExoPlayer instances: contentPlayer for the stream and
 * adPlayer for linear ads, shown one at a time by prepareAdViews and prepareContentViews.
 */
class ImaAdPlayer : AdManager {
    /**
     * Source of the current load; null before the first load and after stop(). While it is null,
     * player callbacks that need a source and all ad events are dropped.
     */
    private var playbackSource: MediaSource2? = null
    private var fullscreenListener: FullscreenListener? = null

    /**
     * Set by attach, then used by createMediaSource and requestAds.
     */
    private lateinit var context: Context
    /**
     * Both players are built in attach; they are lateinit, so any method that touches them before
     * the first attach throws.
     */
    private lateinit var contentPlayer: SimpleExoPlayer
    private lateinit var adPlayer: SimpleExoPlayer
    /**
     * Latest loader from requestAds; kept so the next request can detach it and so the end of
     * content can be reported to it.
     */
    private var adsLoader: AdsLoader? = null
    /**
     * Current manager from onAdsManagerLoaded; replaced each time new ads load and destroyed in
     * release.
     */
    private var adsManager: AdsManager? = null

    /**
     * One meter feeds both track selections and every data source built by createMediaSource, so
     * ad and content downloads share one bandwidth estimate.
     */
    private val bandwidthMeter = DefaultBandwidthMeter()
    /**
     * Content uses explicit adaptive-selection thresholds, while the ad factory below keeps the
     * library defaults.
     */
    private val contentTrackFactory = AdaptiveTrackSelection.Factory(
            bandwidthMeter,
            10000,
            25000,
            25000,
            0.75f,
            0.1f,
            2000L,
            Clock.DEFAULT)
    private val adTrackFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)

    /**
     * Separate selectors keep caption overrides on the content player only.
     */
    private val contentTrackSelector = DefaultTrackSelector(contentTrackFactory)
    private val adTrackSelector = DefaultTrackSelector(adTrackFactory)

    /**
     * One listener instance is registered with every loader and manager, so removing it by
     * reference detaches it from an old one.
     */
    private val adsListener = AdsListener()
    /**
     * Filled by IMA through AdPlayerAdapter.addCallback and told of ad play, pause, resume, end
     * and error.
     */
    private val adPlayerCallbacks = arrayListOf<VideoAdPlayerCallback>()
    private val playerListeners = arrayListOf<PlayerListener>()
    private val adPlaybackListeners = arrayListOf<AdEventListener>()

    /**
     * Read whenever a data source factory is built, so a change applies only to sources created
     * afterwards.
     */
    private var userAgent: String = "ImaAdVideoPlayer"
    private val sdkFactory = ImaSdkFactory.getInstance()
    /**
     * Set by pauseAd and cleared when the ad plays again or the flags are reset.
     */
    private val adPaused = AtomicBoolean(false)
    /**
     * Marks an ad break. The first playAd sets it; stopAd, CONTENT_RESUME_REQUESTED and load clear
     * it. While it is set, play and pause go to the ads manager and seekTo is ignored.
     */
    private val adPlaying = AtomicBoolean(false)
    private val fullscreen = AtomicBoolean(false)
    /** A seek made before the content is prepared, which prepare() would reset; applied after it. */
    private var pendingSeek = 0L

    /**
     * Both are replaced in attach, so each attach starts with cleared paused and started flags;
     * the ad player's instance has forAds set.
     */
    private var playerEventListener = PlayerEventListener()
    private var adPlayerEventListener = PlayerEventListener(true)
    /**
     * Views and outputs are held weakly. A collected one is skipped when views are shown or
     * hidden, except the content surface, which attach requires.
     */
    private var contentSurface = WeakReference<SurfaceView?>(null)
    private var adSurface = WeakReference<SurfaceView?>(null)
    private var adContainer = WeakReference<ViewGroup?>(null)
    private var textOutput = WeakReference<TextOutput?>(null)
    private var metadataOutput = WeakReference<MetadataOutput?>(null)
    /**
     * Guards attach and release so each runs once per cycle; onAdsManagerLoaded also reads it.
     */
    private val initialized = AtomicBoolean(false)

    /**
     * No-op while attached; release() allows it again. Throws if no content surface is set or it
     * has been collected. A null ad surface leaves the ad player without a surface.
     */
    override fun attach(ctx: Context) {
        if (initialized.get()) return

        this.context = ctx

        // Outputs registered through addTextOutput and addMetadataOutput reach the player only
        // here, so they must be set before attach.
        val text = this.textOutput.get()
        val metadata = this.metadataOutput.get()
        val contentSurface = this.contentSurface.get()
        val adSurface = this.adSurface.get()

        if (contentSurface == null) throw RuntimeException("Rendering surface has been disposed of")

        playerEventListener = PlayerEventListener()
        adPlayerEventListener = PlayerEventListener(true)

        // New players are built on each attach because release() frees the old ones; the track
        // selectors are reused.
        contentPlayer = ExoPlayerFactory.newSimpleInstance(ctx, contentTrackSelector)
        adPlayer = ExoPlayerFactory.newSimpleInstance(ctx, adTrackSelector)

        contentPlayer.setVideoSurfaceView(contentSurface)
        adPlayer.setVideoSurfaceView(adSurface)

        contentPlayer.addListener(playerEventListener)
        adPlayer.addListener(adPlayerEventListener)

        if (text != null) contentPlayer.addTextOutput(text)
        if (metadata!= null) contentPlayer.addMetadataOutput(metadata)

        initialized.set(true)
    }

    override fun setFullscreenListener(listener: FullscreenListener) {
        fullscreenListener = listener
    }

    override fun addPlayerListener(listener: PlayerListener) {
        playerListeners.add(listener)
    }

    override fun removePlayerListener(listener: PlayerListener) {
        playerListeners.remove(listener)
    }

    override fun addListener(listener: AdEventListener) {
        adPlaybackListeners.add(listener)
    }

    override fun removeListener(listener: AdEventListener) {
        adPlaybackListeners.remove(listener)
    }

    /**
     * Reads the content window only, even during an ad break; a dynamic window marks a live
     * stream.
     */
    override fun isLive(): Boolean {
        return contentPlayer.isCurrentWindowDynamic
    }

    /**
     * True only when content is set to play and has reached READY; buffering makes it false.
     */
    override fun isPlaying(): Boolean {
        return contentPlayer.playWhenReady && contentPlayer.playbackState == Player.STATE_READY
    }

    override fun isLinearAdPlaying(): Boolean {
        return adPlaying.get()
    }

    override fun isFullscreen(): Boolean {
        // Returns the flag stored by setFullscreen.
        return fullscreen.get()
    }

    override fun hasCaptions(): Boolean {
        // False until the selector has mapped tracks for the current content.
        val trackInfo = contentTrackSelector.currentMappedTrackInfo ?: return false
        val indices = 0 until trackInfo.rendererCount
        return indices.firstOrNull { contentPlayer.getRendererType(it) == C.TRACK_TYPE_TEXT}?.compareTo(0) == 1
    }

    /**
     * True only while a selection override sits on the first text renderer, as set by
     * setCaptionsEnabled(true). Before tracks are mapped this is false.
     */
    override fun isCaptionsEnabled(): Boolean {
        val trackInfo = contentTrackSelector.currentMappedTrackInfo ?: return false

        return (0 until trackInfo.rendererCount)
                .firstOrNull { contentPlayer.getRendererType(it) == C.TRACK_TYPE_TEXT}
                ?.let {
                    val trackGroups = trackInfo.getTrackGroups(it)
                    contentTrackSelector.parameters.getSelectionOverride(it, trackGroups)
                } != null
    }

    override fun getCuePoints(): List<Float> {
        return adsManager?.adCuePoints ?: emptyList()
    }

    override fun setCaptionsEnabled(enabled: Boolean) {
        // Does nothing before tracks are mapped, when there is no text renderer, or when that
        // renderer has no track groups.
        val mappedTrackInfo = contentTrackSelector.currentMappedTrackInfo
        mappedTrackInfo?.let {
            val rendererIndex = (0 until it.rendererCount).firstOrNull { contentPlayer.getRendererType(it) == C.TRACK_TYPE_TEXT } ?: return
            val trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex)
            trackGroupArray.takeIf {it.length > 0 }?.let {
                val parametersBuilder = contentTrackSelector.buildUponParameters()
                if (enabled) {
                    // Forces group 0, track 0 of the first text renderer; for example, with two
                    // subtitle groups the first one is picked.
                    parametersBuilder.setSelectionOverride(rendererIndex, it, DefaultTrackSelector.SelectionOverride(0, 0))
                } else {
                    // Clearing the override hands text selection back to the selector's own
                    // choice.
                    parametersBuilder.clearSelectionOverride(rendererIndex, it)
                }
                // Applying the new parameters makes the selector pick tracks again on the content
                // player.
                contentTrackSelector.setParameters(parametersBuilder)
            }
        }
    }

    /**
     * Only stores the flag and tells the listener; no view is changed here.
     */
    override fun setFullscreen(fullscreen: Boolean) {
        this.fullscreen.set(fullscreen)
        fullscreenListener?.onFullscreenChanged(fullscreen)
    }

    override fun setUserAgent(ua: String) {
        // A blank agent falls back to the default, so "   " gives "ImaAdVideoPlayer".
        userAgent = ua.takeIf { it.isNotBlank() } ?: "ImaAdVideoPlayer"
    }

    /**
     * Must be set before an ad tag is loaded, because requestAds throws without it.
     */
    override fun attachView(view: ViewGroup) {
        adContainer = WeakReference(view)
    }

    /**
     * Must be set before attach, which throws if it is missing.
     */
    override fun setVideoSurface(surface: SurfaceView) {
        contentSurface = WeakReference(surface)
    }

    /**
     * Optional; read only by attach and by the view toggles.
     */
    override fun setAdVideoSurface(surface: SurfaceView) {
        adSurface = WeakReference(surface)
    }

    override fun load(playbackSource: MediaSource2) {
        // Stops both players and clears the ad flags, so the new source starts outside an ad
        // break.
        resetPlayback()

        // Assigned after resetPlayback, whose stop() clears it.
        this.playbackSource = playbackSource
        // Cleared so a seek from an earlier source does not carry over; seekTo may set it again
        // before the source is ready.
        pendingSeek = 0L

        // Listeners hear onLoad before the source resolves, so it comes before any onStarted or
        // onError for this source.
        playerListeners.forEach { it.onLoad(playbackSource) }
        // The source resolves itself and calls back with a URL, media type and ad tag; on failure,
        // every PlayerListener gets a Throwable carrying the message.
        playbackSource.load(ready = { url, type, adTagUrl ->
            contentPlayer.prepare(createMediaSource(Uri.parse(url), type))
            if (pendingSeek > 0) contentPlayer.seekTo(pendingSeek)
            adTagUrl.takeIf { it.isNotBlank() }
                    ?.let {
                        // With an ad tag, content stays paused and hidden until
                        // CONTENT_RESUME_REQUESTED. Pausing must come first, because
                        // prepareAdViews throws on playing content.
                        pause()
                        prepareAdViews()
                        requestAds(adTagUrl, playbackSource)
                    }
                    ?: run {
                        // Without an ad tag, content is shown and started at once.
                        prepareContentViews()
                        play()
                    }
        }, failed = { message ->
            playerListeners.forEach {
                it.onError(Throwable(message), playbackSource)
            }
        })
    }

    override fun pause() {
        // The elvis branch runs only outside an ad break. Because also returns the non-null true,
        // exactly one of the two branches runs.
        isLinearAdPlaying().takeIf { it }?.also {
            adsManager?.pause()
        } ?: run {
            contentPlayer.playWhenReady = false
        }
    }

    override fun play() {
        isLinearAdPlaying().takeIf { it }?.also {
            adsManager?.resume()
        } ?: run {
            // Live content asks for the largest possible position before playing, so it resumes as
            // far ahead as the player allows rather than where it stopped.
            if (isLive()) seekTo(Long.MAX_VALUE)
            contentPlayer.playWhenReady = true
        }
    }

    override fun stop() {
        // Stopping sends the content player to IDLE, which resets its listener's flags and screen
        // lock; clearing the source then silences callbacks that need a source.
        contentPlayer.stop()
        adPlayer.stop()
        playbackSource = null
    }

    override fun seekTo(position: Long) {
        // Seeks are ignored during an ad break. For example, a seek to 30000 made before content
        // is prepared is kept in pendingSeek and applied again after prepare in load.
        isLinearAdPlaying().takeIf { !it }?.also {
            if (contentPlayer.playbackState == Player.STATE_IDLE) pendingSeek = position
            contentPlayer.seekTo(position)
        }
    }

    override fun getPlaybackPosition(): PlaybackPosition {
        // Duration can be C.TIME_UNSET while the content length is not yet known.
        return PlaybackPosition(contentPlayer.currentPosition, contentPlayer.duration)
    }

    fun getAdPlaybackPosition(): PlaybackPosition {
        // Outside an ad break both values are C.TIME_UNSET, so ad events arriving then carry no ad
        // position.
        return isLinearAdPlaying().takeIf { it }?.let {
            PlaybackPosition(adPlayer.currentPosition, adPlayer.duration)
        } ?: PlaybackPosition(C.TIME_UNSET, C.TIME_UNSET)
    }

    override fun addMetadataOutput(listener: MetadataOutput) {
        // Only stores the output; attach is what adds it to the content player, and a second call
        // replaces the first.
        metadataOutput = WeakReference(listener)
    }

    /**
     * Stored weakly like the metadata output and added to the player only in attach.
     */
    override fun addTextOutput(output: TextOutput) {
        textOutput = WeakReference(output)
    }

    override fun removeTextOutput(output: TextOutput) {
        // Unlike addTextOutput, this acts on the player directly, so it works only after attach.
        contentPlayer.removeTextOutput(output)
    }

    override fun release() {
        // Does nothing unless attached, so a second release returns at once.
        if (!initialized.get()) return

        contentPlayer.release()
        adPlayer.release()

        // Both listener lists are emptied, so callers must register again after the next attach.
        playerListeners.clear()
        adPlaybackListeners.clear()

        // Listeners come off before destroy so no later event from this manager reaches
        // adsListener.
        adsManager?.also {
            it.removeAdErrorListener(adsListener)
            it.removeAdEventListener(adsListener)
            it.destroy()
        }
        adsManager = null

        // Reset last; an ads manager that arrives after this is destroyed on arrival.
        initialized.set(false)
    }

    private fun resetPlayback() {
        stop()
        resetAdFlags()
    }

    /**
     * Clearing both flags ends the ad break as far as play, pause and seek routing are concerned.
     */
    private fun resetAdFlags() {
        adPlaying.set(false)
        adPaused.set(false)
    }

    private fun prepareAdViews() {
        // Callers pause content first; showing the ad surface over playing content is refused.
        if (isPlaying()) throw RuntimeException("The player should be paused before preparing for ad playback")

        val adContainer = adContainer.get()
        val contentSurface = contentSurface.get()
        val adSurface = adSurface.get()

        // Shows the ad container and ad surface and hides content; views already collected are
        // skipped.
        adContainer?.visibility = View.VISIBLE
        adSurface?.visibility = View.VISIBLE
        contentSurface?.visibility = View.GONE
    }

    private fun prepareContentViews() {
        // Callers clear the ad flags first, as the CONTENT_RESUME_REQUESTED handler does.
        if (isLinearAdPlaying()) throw RuntimeException("The ad player should be stopped before preparing for content playback")

        val adContainer = adContainer.get()
        val contentSurface = contentSurface.get()
        val adSurface = adSurface.get()

        adContainer?.visibility = View.GONE
        adSurface?.visibility = View.GONE
        contentSurface?.visibility = View.VISIBLE
    }

    private fun requestAds(tag: String, source: MediaSource2) {
        // A blank tag requests nothing; load only calls this with a non-blank one.
        if (tag.isBlank()) return
        if (adContainer.get() == null) throw RuntimeException("No ad container set to render ads to")

        // Ad breaks start on their own once the manager is started; the player type and version
        // strings are passed to IMA as given.
        val settings = sdkFactory.createImaSdkSettings() .apply {
            setAutoPlayAdBreaks(true)
            playerType = "examplecorp/exo.ext.ima"
            playerVersion = "2.8.2"
        }
        // Each request gets a new loader, heard by the shared adsListener.
        val adsLoader = sdkFactory.createAdsLoader(context, settings)
                .apply {
                    addAdsLoadedListener(adsListener)
                    addAdErrorListener(adsListener)
                }

        // Ads render into the attached container, and IMA plays ad media through AdPlayerAdapter,
        // which means through adPlayer.
        val container = sdkFactory.createAdDisplayContainer()
                .apply {
                    setAdContainer(this@ImaAdPlayer.adContainer.get())
                    player = AdPlayerAdapter()
                }


        val request = sdkFactory.createAdsRequest()
                .apply {
                    setAdWillAutoPlay(true)
                    adDisplayContainer = container
                    // IMA polls this to place ad breaks against content time; until the content
                    // duration is known it reports VIDEO_TIME_NOT_READY.
                    contentProgressProvider = object : ContentProgressProvider {
                        override fun getContentProgress(): VideoProgressUpdate {
                            return contentPlayer.duration.takeUnless { it == C.TIME_UNSET }
                                    ?.let { VideoProgressUpdate(contentPlayer.currentPosition, contentPlayer.duration) }
                                    ?: VideoProgressUpdate.VIDEO_TIME_NOT_READY
                        }
                    }
                }

        // A string that is a valid URL is fetched as an ad tag; any other string is passed in as
        // the ads response itself.
        if (URLUtil.isValidUrl(tag)) request.adTagUrl = tag
        else request.adsResponse = tag

        // The request goes out before the old loader is detached; the swap below happens
        // afterwards.
        adsLoader.requestAds(request)

        // The previous loader's reply is for an earlier source; it is no longer heard.
        this.adsLoader?.apply {
            removeAdsLoadedListener(adsListener)
            removeAdErrorListener(adsListener)
        }
        this.adsLoader = adsLoader
    }

    // type 1 is an HLS stream, type 2 a progressive file
    private fun createMediaSource(uri: Uri, type: Int): MediaSource {
        // Both kinds share the user agent, the bandwidth meter and a minimum retry count of 3 for
        // loading errors.
        return when (type) {
            1 -> {
                // HLS wraps the default factory, so playlists and segments use the same agent and
                // meter.
                val defaultDataSourceFactory = DefaultDataSourceFactory(context, userAgent, bandwidthMeter)
                val dataSourceFactory = DefaultHlsDataSourceFactory(defaultDataSourceFactory)
                val builder = HlsMediaSource.Factory(dataSourceFactory).setMinLoadableRetryCount(3)
                builder.createMediaSource(uri)
            }
            2 -> {
                val dataSourceFactory = DefaultDataSourceFactory(context, userAgent, bandwidthMeter)
                val builder = ExtractorMediaSource.Factory(dataSourceFactory).setMinLoadableRetryCount(3)
                builder.createMediaSource(uri)
            }
            else -> throw RuntimeException("Unknown media type cannot be played for $uri")
        }
    }

    /**
     * One instance listens to each player. Source callbacks come only from the content player and
     * are skipped during an ad break. ENDED is forwarded to IMA only during one.
     */
    private inner class PlayerEventListener(private val forAds: Boolean = false) : Player.EventListener {
        /**
         * When set, the next READY-while-playing state counts as a resume rather than a start.
         */
        private var wasPaused = false
        /** Content held paused before it first plays (behind a pre-roll) has not been paused yet. */
        private var started = false

        override fun onLoadingChanged(isLoading: Boolean) {
            //No-op
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
            //No-op
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // Content reaching IDLE, after stop or an error, releases the screen lock and resets
            // the start and pause flags, whether or not a source is loaded.
            if (playbackState == Player.STATE_IDLE && !forAds) {
                updateKeepScreenOn(false)
                clearWasPaused()
            }

            // Handled for content only, outside ad breaks, while a source is loaded.
            playbackSource
                    ?.takeIf { !forAds && !isLinearAdPlaying() }
                    ?.also { source ->
                        if (playWhenReady && playbackState == Player.STATE_READY) {
                            // For example: playing gives onStarted and sets started; pausing sets
                            // wasPaused from started and gives onPaused; playing again gives
                            // onResumed. READY while playing after buffering, with no pause in
                            // between, reports onStarted again.
                            if (!wasPaused) {
                                started = true
                                updateKeepScreenOn(true)
                                playerListeners.forEach { it.onStarted(source) }
                            } else {
                                wasPaused = false
                                playerListeners.forEach { it.onResumed(source) }
                            }
                        } else if (!playWhenReady && playbackState == Player.STATE_READY) {
                            wasPaused = started
                            playerListeners.forEach { it.onPaused(source) }
                        } else if (playbackState == Player.STATE_ENDED) {
                            // The end of content is reported to the loader so IMA can play
                            // post-rolls, and then listeners hear onCompleted.
                            updateKeepScreenOn(false)
                            clearWasPaused()
                            adsLoader?.contentComplete()
                            playerListeners.forEach { it.onCompleted(source) }
                        } else if (playbackState == Player.STATE_BUFFERING) {
                            // Buffering is reported on every entry, whether playing or paused.
                            playerListeners.forEach { it.onBuffering(source) }
                        }
                    }

            // When the ad player reaches the end of its media during an ad break, IMA is told the
            // ad finished; once stopAd clears the flag, nothing is forwarded.
            if (forAds && isLinearAdPlaying() && playbackState == Player.STATE_ENDED) {
                adPlayerCallbacks.forEach { it.onEnded() }
            }
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
            //No-Op
        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            //No-Op
        }

        /**
         * The source is captured before stop() clears it, so listeners still get it. stop() leaves
         * adPlaying unchanged, so the ad-break check below sees the same state.
         */
        override fun onPlayerError(error: ExoPlaybackException) {
            playbackSource
                    ?.takeIf { !forAds && !isLinearAdPlaying() }
                    ?.also { source ->
                        stop()
                        updateKeepScreenOn(false)
                        // The ExoPlayer error is mapped to its underlying cause before it is
                        // reported.
                        val e = PlaybackErrorMapper.toThrowable(error)
                        playerListeners.forEach { it.onError(e, source) }
                    }

            if (forAds && isLinearAdPlaying()) adPlayerCallbacks.forEach { it.onError() }
        }

        override fun onPositionDiscontinuity(reason: Int) {
            //No-Op
        }

        override fun onSeekProcessed() {
            //No-op
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
            //No-Op
        }

        override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {
            //No-Op
        }

        private fun updateKeepScreenOn(keepScreenOn: Boolean) {
            // Keep-screen-on is set on the content surface's holder, even while ads play on the
            // other surface.
            contentSurface.get()?.holder?.setKeepScreenOn(keepScreenOn)
        }

        private fun clearWasPaused() {
            wasPaused = false
            started = false
        }
    }

    private inner class AdsListener : AdErrorEvent.AdErrorListener,
            AdEvent.AdEventListener, AdsLoader.AdsLoadedListener {

        //region IMA Callbacks
        override fun onAdsManagerLoaded(event: AdsManagerLoadedEvent) {

            // A manager that arrives after release() is destroyed rather than kept.
            if (!initialized.get()) {
                event.adsManager.destroy()
                return
            }

            // An older manager is detached and destroyed before the new one is set up.
            adsManager?.also {
                it.removeAdEventListener(adsListener)
                it.removeAdErrorListener(adsListener)
                it.destroy()
            }

            val manager = event.adsManager
            // Default rendering settings are used.
            val settings = sdkFactory.createAdsRenderingSettings()

            with(manager) {
                addAdEventListener(this@AdsListener)
                addAdErrorListener(this@AdsListener)
                // Listeners are added before init, so events raised during and after init reach
                // this listener.
                init(settings)
            }

            adsManager = event.adsManager
        }

        override fun onAdEvent(event: AdEvent) {

            // Ad events are dropped while no source is loaded. event.ad can be null; toAdInfo then
            // reports -1 for position and pod index. adSkipped is true only for SKIPPED.
            playbackSource
                    ?.also { source ->
                        val adInfo = event.ad.toAdInfo().also { it.adSkipped = event.type == AdEvent.AdEventType.SKIPPED }
                        // Event types not listed here are ignored.
                        when (event.type) {
                            AdEvent.AdEventType.LOADED -> {
                                // Each LOADED event starts the manager.
                                adsManager?.start()
                                adPlaybackListeners.forEach { it.onAdLoaded(adInfo, source) }
                            }
                            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                                // pause() stops content here as long as no ad has started playing;
                                // prepareAdViews below throws on playing content.
                                pause()
                                prepareAdViews()
                                adPlaybackListeners.forEach { it.onAdBreakStarted(source) }
                            }
                            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                                // Flags must be cleared first. prepareContentViews throws while
                                // isLinearAdPlaying() is true, and play() would resume the ads
                                // manager instead of content.
                                resetAdFlags()
                                prepareContentViews()
                                play()
                                adPlaybackListeners.forEach { it.onAdBreakEnded(source) }
                            }
                            AdEvent.AdEventType.STARTED -> {
                                adPlaybackListeners.forEach { it.onAdStarted(adInfo, source) }
                            }
                            // Skipped ads also report onAdCompleted; AdInfo.adSkipped tells the
                            // two apart.
                            AdEvent.AdEventType.COMPLETED,
                            AdEvent.AdEventType.SKIPPED -> {
                                adPlaybackListeners.forEach { it.onAdCompleted(adInfo, source) }
                            }
                            AdEvent.AdEventType.RESUMED -> {
                                adPlaybackListeners.forEach { it.onAdResumed(adInfo, source) }

                            }
                            AdEvent.AdEventType.PAUSED -> {
                                adPlaybackListeners.forEach { it.onAdPaused(adInfo, source) }
                            }
                            AdEvent.AdEventType.LOG -> {
                                // LOG is reported as an ad error with the text "code : message"; a
                                // missing key shows as null, giving for example "null : null".
                                event.adData
                                        .let { "${it["errorCode"]} : ${it["errorMessage"]}" }
                                        .run {
                                            adPlaybackListeners.forEach { it.onAdError(adInfo, this, source) }
                                        }
                            }
                        }
                    }

        }

        private fun Ad?.toAdInfo(): AdInfo {
            // Position and pod index come from the ad's pod info; every AdInfo also carries the ad
            // player's current position.
            return this?.let { ad ->
                ad.adPodInfo.let { AdInfo(it.adPosition, it.podIndex, getAdPlaybackPosition()) }
            } ?: AdInfo(-1, -1, getAdPlaybackPosition())
        }

        override fun onAdError(event: AdErrorEvent) {
            //No-Op
        }
        //endregion
    }

    /**
     * This is IMA's view of adPlayer: IMA loads, plays, pauses and stops ads through these calls
     * and hears about progress through the registered callbacks.
     */
    private inner class AdPlayerAdapter : VideoAdPlayer {
        override fun addCallback(videoAdPlayerCallback: VideoAdPlayerCallback) {
            adPlayerCallbacks.add(videoAdPlayerCallback)
        }

        override fun loadAd(mediaUri: String) {
            val uri = mediaUri.let(Uri::parse)
            // Ad media is always built as a progressive source, type 2.
            val source = createMediaSource(uri, 2)
            // Prepared while paused, so playback waits for playAd.
            adPlayer.playWhenReady = false
            adPlayer.prepare(source)
        }

        override fun playAd() {
            adPlayer.playWhenReady = true

            // The first playAd of a break sets the ad flag and reports onPlay. A later call after
            // pauseAd reports onResume. Otherwise the callbacks are not told again.
            if (!isLinearAdPlaying()) {
                adPlaying.set(true)
                adPlayerCallbacks.forEach { it.onPlay() }
            } else if (adPaused.get()) {
                adPaused.set(false)
                adPlayerCallbacks.forEach { it.onResume() }
            }
        }

        override fun stopAd() {
            // Runs only during an ad break.
            isLinearAdPlaying().takeIf { it }
                    ?.also {
                        // Clearing the flags here means a later ENDED or error from adPlayer is
                        // not passed to IMA.
                        adPlayer.stop()
                        resetAdFlags()
                    }
        }

        /**
         * For example, a volume of 0.5 reports 50, and 0.999 truncates to 99.
         */
        override fun getVolume(): Int {
            // Player volume runs 0.0 to 1.0; IMA expects 0 to 100.
            return (adPlayer.volume * 100).toInt()
        }

        override fun getAdProgress(): VideoProgressUpdate {
            // Like the content progress provider, this reports not ready until the ad's duration
            // is known.
            val duration = adPlayer.duration
            return if (duration != C.TIME_UNSET)
                VideoProgressUpdate(adPlayer.currentPosition, duration)
            else
                VideoProgressUpdate.VIDEO_TIME_NOT_READY
        }

        override fun pauseAd() {
            // Ignored outside an ad break.
            isLinearAdPlaying()
                    .takeIf { it }
                    ?.also {
                        adPlayer.playWhenReady = false
                        adPaused.set(true)
                        adPlayerCallbacks.forEach { it.onPause() }
                    }
        }

        override fun resumeAd() {
            // Resumes through playAd, which reports onResume only when pauseAd has set adPaused.
            playAd()
        }

        override fun removeCallback(videoAdPlayerCallback: VideoAdPlayerCallback) {
            adPlayerCallbacks.remove(videoAdPlayerCallback)
        }
    }

    /**
     * The companion is named PlaybackErrorMapper and is called from onPlayerError.
     */
    companion object PlaybackErrorMapper {

        fun toThrowable(error: ExoPlaybackException): Throwable {
            // Returns the exception behind each known error type; any other type becomes a generic
            // Throwable with a fixed message.
            return when (error.type) {
                ExoPlaybackException.TYPE_SOURCE -> error.sourceException
                ExoPlaybackException.TYPE_RENDERER -> error.rendererException
                ExoPlaybackException.TYPE_UNEXPECTED -> error.unexpectedException
                else -> Throwable("An unknown error occurred")
            }

        }

    }
}
