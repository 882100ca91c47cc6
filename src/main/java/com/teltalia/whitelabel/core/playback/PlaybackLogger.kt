package com.teltalia.whitelabel.core.playback

import com.teltalia.whitelabel.api.models.Streamable
import com.teltalia.whitelabel.api.services.LoggingService

/**
 * Reports the views of one streamable through the logging service: a view starts on onStart and is
 * reported when paused or stopped.
 */
class PlaybackLogger(private val streamable: Streamable, private val loggingService: LoggingService) {

    fun onStart() = loggingService.startView(streamable)

    fun onPause() = loggingService.finishView()

    fun onStop() = loggingService.finishView()
}
