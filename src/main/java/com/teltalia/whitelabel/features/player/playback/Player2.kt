package com.teltalia.whitelabel.features.player.playback

import android.content.Context
import android.view.SurfaceView
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.text.TextOutput
import com.teltalia.whitelabel.common.Releasable

/**
 * The interface that should be used by all components to access player functionality.
 * The LifeCycle components should call lifecycle related methods on each interface of the implementation produced
 * The interface keeps the implementation details out of the consuming component
 */
interface Player2 : Releasable {

    /**
     * Gives the player a Context.
     */
    fun attach(context: Context)
    fun load(source: MediaSource2)
    fun stop()
    fun pause()
    fun play()
    /**
     * Position is in milliseconds.
     */
    fun seekTo(millis: Long)

    fun setVideoSurface(surfaceView: SurfaceView)
    fun setAdVideoSurface(surfaceView: SurfaceView)

    /**
     * No matching remove method exists for metadata outputs.
     */
    fun addMetadataOutput(listener: MetadataOutput)
    fun addTextOutput(output: TextOutput)
    fun removeTextOutput(output: TextOutput)

    /**
     * Takes a single listener, unlike the add/remove pairs below.
     */
    fun setFullscreenListener(listener: FullscreenListener)
    fun addPlayerListener(listener: PlayerListener)
    fun removePlayerListener(listener: PlayerListener)

    fun setUserAgent(userAgent: String)
    fun setCaptionsEnabled(enabled: Boolean)
    fun setFullscreen(fullscreen: Boolean)

    fun isFullscreen()      : Boolean
    fun isLive()            : Boolean
    fun isPlaying()         : Boolean
    fun hasCaptions()       : Boolean
    fun isCaptionsEnabled() : Boolean

    /**
     * AdInfo uses PlaybackPosition(-1, -1) as its default when no position was captured.
     */
    fun getPlaybackPosition() : PlaybackPosition

    /**
     * Component that will receive fullscreen changes
     */
    interface FullscreenListener {
        fun onFullscreenChanged(fullscreen: Boolean)
    }

    /**
     * Component that will receive player lifecycle callbacks
     */
    interface PlayerListener {
        fun onLoad(source: MediaSource2)
        /**
         * Errors arrive with the source being played, so listeners can tell sources apart.
         */
        fun onError(error: Throwable, source: MediaSource2)
        fun onStarted(source: MediaSource2)
        fun onPaused(source: MediaSource2)
        fun onResumed(source: MediaSource2)
        fun onBuffering(source: MediaSource2)
        fun onCompleted(source: MediaSource2)
    }
}
