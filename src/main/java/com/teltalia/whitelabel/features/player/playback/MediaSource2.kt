package com.teltalia.whitelabel.features.player.playback

/**
 * Interface that must be implemented for a player.
 * The best way to load content into the player is to pass it some sort of MediaSource.
 * There can be sub-interfaces for more specific use cases like streaming, hls, and other services
 */
interface MediaSource2 {

    /**
     * An identifier for the media source.  This can be used for caching and consumer tracking
     */
    val mediaId: String
    /**
     * A readable name for the media source
     */
    val name: String

    /**
     * Delivers the stream url, its media type (1 HLS, 2 progressive) and ad metadata through ready,
     * or a message through failed.
     */
    fun load(
            ready: (url: String, mediaType: Int, adMetadata: String) -> Unit,
            failed: (errorMessage: String) -> Any)

    /**
     * Object that stores constants that are common across all Media Sources
     */
    companion object Constants {
        // Shared by every source in the process; HashMap is unsynchronized, so keep access on one
        // thread.
        val cache = HashMap<String, String>()

    }
}
