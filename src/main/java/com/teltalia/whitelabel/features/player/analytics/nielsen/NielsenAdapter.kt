/*
 * Sends playback metadata for channels and on-demand assets to a Nielsen SDK instance. loadSource
 * picks the channel or asset path. Each path builds JSON from string templates. sendJson first
 * passes one object to play and then passes the second to loadMetadata.
 */
package com.teltalia.whitelabel.features.player.analytics.nielsen

import com.app.pending.NielsenSdk
import com.teltalia.whitelabel.features.player.playback.MediaSource2
import org.json.JSONObject

class NielsenAdapter private constructor(private val sdk: NielsenSdk?) {

    private val contentMetadataTemplate = "{\"dataSrc\": \"id3\",\"type\": \"content\", \"adModel\":\"1\"}"
    /**
     * The %s slot takes a value that JSONObject.quote has already quoted, so the template adds no
     * quotes of its own; the name News gives {"channelName" : "News"}.
     */
    private val channelMetadataTemplate = "{\"channelName\" : %s}"
    /**
     * Names and ids are inserted as quoted JSON strings, so a quote in a title stays valid JSON.
     */
    private val assetMetadataTemplate = "{\"dataSrc\": \"id3\",\"type\": \"content\", \"assetId\": %s,\"tv\": \"true\", \"category\": \"\", \"title\": %s, \"length\": \"%s\",\"adModel\":\"1\"}"

    /**
     * isChannel chooses the path, and length is only used for assets.
     */
    fun loadSource(source: MediaSource2, isChannel: Boolean, length: Long) {
        if (isChannel) {
            sendChannelMetadata(source.name)
        } else {
            sendAssetMetadata(source.mediaId, source.name, length)
        }
    }

    private fun sendChannelMetadata(channelName: String) {
        val channelJson = String.format(channelMetadataTemplate, JSONObject.quote(channelName))
        // For channels, the fixed content template is what goes to loadMetadata after play.
        sendJson(channelJson, contentMetadataTemplate)
    }

    private fun sendAssetMetadata(assetId: String, title: String, length: Long) {
        // Assets also send a channel object to play, filled with the title rather than a channel
        // name.
        val channelJson = String.format(channelMetadataTemplate, JSONObject.quote(title))
        // length is quoted by the template as a string, so 1800 becomes "length": "1800".
        val assetJson = String.format(assetMetadataTemplate, JSONObject.quote(assetId), JSONObject.quote(title), length)
        sendJson(channelJson, assetJson)
    }

    private fun sendJson(json: String, extra: String?) {
        if (sdk == null) {
            throw RuntimeException("destroy has already been called.  a new instance of NielsenAdapter is required")
        }
        // play always runs before loadMetadata; when extra is null, only play is sent.
        sdk.play(JSONObject(json))
        if (extra != null) {
            sdk.loadMetadata(JSONObject(extra))
        }
    }

    fun end() {
        sdk?.end()
    }

    fun trackUrl(url: String) {
        // Only URLs containing this host text reach sendId3, and every other URL is ignored.
        if (url.contains("www.nielsen.com")) {
            sdk?.sendId3(url)
        }
    }

    /**
     * Does exactly what end does.
     */
    fun release() = end()

    companion object Factory {
        fun create(sdk: NielsenSdk): NielsenAdapter {
            return NielsenAdapter(sdk)
        }
    }
}
