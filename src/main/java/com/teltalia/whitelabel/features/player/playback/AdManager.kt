package com.teltalia.whitelabel.features.player.playback

import android.view.ViewGroup

/**
 * Interface that should be implemented to serve ads along with the content
 */
interface AdManager : Player2 {

    /**
     * Attach a view to the ad manager for layout. This view can be used to overlay ad UI elements on top of the player view.
     * @param container The container view
     */
    fun attachView(container: ViewGroup)

    /**
     * Add a listener that will receive ad event callbacks
     */
    fun addListener(listener: AdEventListener)

    /**
     * Remove the listener to stop receiving ad callbacks
     */
    fun removeListener(listener: AdEventListener)

    /**
     * Check if a linear ad is playing
     */
    fun isLinearAdPlaying(): Boolean

    /**
     * Get the times where cue points occur in the timeline
     */
    fun getCuePoints(): List<Float>

    /**
     * Interface that components can implement to receive ad events
     */
    interface AdEventListener {
        fun onAdLoaded(adInfo: AdInfo, source: MediaSource2)
        // AdInfo is nullable here, so an error can be reported before any ad has been identified.
        fun onAdError(adInfo: AdInfo?, message: String, source: MediaSource2)
        fun onAdStarted(adInfo: AdInfo, source: MediaSource2)
        // A pause may also arrive without an AdInfo; listeners must handle null.
        fun onAdPaused(adInfo: AdInfo?, source: MediaSource2)
        fun onAdResumed(adInfo: AdInfo, source: MediaSource2)
        fun onAdCompleted(adInfo: AdInfo, source: MediaSource2)
        // Break events carry only the source and bracket the per-ad callbacks.
        fun onAdBreakStarted(source: MediaSource2)
        fun onAdBreakEnded(source: MediaSource2)
    }
}
