package com.teltalia.whitelabel.core.playback

import android.app.Application
import com.teltalia.whitelabel.ApiClientProvider
import com.teltalia.whitelabel.features.player.playback.MediaSource2
import com.teltalia.whitelabel.features.player.sources.StreamableSource

object SourceLoggerFactory {

    /**
     * Only streamable sources (channels and VODs) are logged; any other source gets null.
     */
    fun create(source: MediaSource2, application: Application): PlaybackLogger? =
            (source as? StreamableSource<*>)?.let {
                PlaybackLogger(it.streamable, ApiClientProvider.getClient(application).loggingService)
            }
}
