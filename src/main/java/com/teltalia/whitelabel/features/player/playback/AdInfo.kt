package com.teltalia.whitelabel.features.player.playback

/**
 * Data class to hold information about an ad
 * @param playbackPosition A copy of the playback state at the time the ad started
 */
data class AdInfo(val adIndex: Int, val adPodIndex: Int,
                  val playbackPosition: PlaybackPosition = PlaybackPosition(-1, -1),
                  var adSkipped: Boolean = false)
