/*
 * Turns a streamable model into a MediaSource2. mediaId and name are read from the wrapped model.
 * load asks the service for streams by station and media id. The callback then hands the first
 * stream's URL, the HLS type and the built ad metadata to ready, or hands an error message to
 * failed.
 */
package com.teltalia.whitelabel.features.player.sources

import com.teltalia.whitelabel.api.ApiException
import com.teltalia.whitelabel.api.Callback
import com.teltalia.whitelabel.api.Result
import com.teltalia.whitelabel.api.models.AdSlot
import com.teltalia.whitelabel.api.models.Streamable
import com.teltalia.whitelabel.api.models.StreamsResponse
import com.teltalia.whitelabel.api.services.WhitelabelService
import com.teltalia.whitelabel.features.player.playback.MediaSource2
import com.teltalia.whitelabel.xml.AdMetadataBuilder

abstract class StreamableSource<T : Streamable>(val streamable: T, private val service: WhitelabelService) : MediaSource2 {
    override val mediaId: String
        get() = streamable.mediaId.toString()

    override val name: String
        get() = streamable.name

    override fun load(ready: (url: String, mediaType: Int, adMetadata: String) -> Unit,
                      failed: (errorMessage: String) -> Any) {
        // The request is asynchronous, so load returns before ready or failed runs.
        service.getStreams(streamable.stationId, streamable.mediaId, object : Callback<StreamsResponse>() {
            override fun success(result: Result<StreamsResponse>) {
                // Only the first stream is used, and it is always passed on as HLS (1).
                if (result.data.streams.size > 0) {
                    val stream = result.data.streams[0]
                    // Build ad metadata
                    val adMetadata = buildAdMetadata(result.data.ads)
                    ready.invoke(stream.url, 1, adMetadata)
                } else {
                    failed.invoke("No streams available")
                }
            }

            override fun failure(error: ApiException) {
                // If the error has no message, a fixed fallback text is passed instead.
                failed.invoke(error.message ?: "Failed to load the video")
            }
        })
    }

    protected fun buildAdMetadata(breaks: List<AdSlot>): String {
        // With no breaks the builder is skipped and an empty string is returned.
        if (breaks.isEmpty())
            return ""
        with (AdMetadataBuilder.Builder()) {
            // Each ad with platformId 4 adds one entry carrying its break's offset and index. A
            // break with index 2 holding matching ads 0 and 1 adds two entries: adSlot "2" with
            // adId "0", and adSlot "2" with adId "1".
            breaks.forEach { adBreak ->
                adBreak.ads.filter { it.platformId == 4 }.forEach { ad ->
                    add(timeOffset = adBreak.timeOffset, adSlot = adBreak.index.toString(), adId = ad.index.toString(), adTagUrl = ad.platformKey)
                }
            }
            return build()
        }
    }
}
