package com.teltalia.whitelabel.features.player.playback

/**
 * Returned by Player2 when getting the current playback position
 * @param position The current position within the stream
 * @param duration The total duration of the stream
 */
data class PlaybackPosition(val position: Long, val duration: Long)
