package com.teltalia.whitelabel.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * Encapsulates the response from EPG service for the stream data.
 * When it comes back from server, {@link #STREAM_TYPE_HLS} is the only type that is used.
 */
public class Stream {

    /**
     * String describing the HLS stream {@link #STREAM_TYPE_HLS}.
     */
    @SerializedName("typeDescription")
    public final String description;

    /**
     * The stream type for HLS streams [{@link #STREAM_TYPE_HLS}].
     */
    @SerializedName("typeId")
    public final int type;

    /**
     * The URL to the HLS m3u8 playlist.
     */
    public final String url;

    /**
     * The URL to the ad break metadata.
     */
    public final String adBreakMetadataUrl;

    /**
     * Stream type, currently there is only HLS Live or on-demand.
     */
    public static final int STREAM_TYPE_HLS = 1;

    /**
     * Default constructor.
     *
     * @param description - description of the stream type
     * @param type        - stream type
     * @param url         - URL to the manifest of stream object
     * @param adBreakUrl  - url of ad break metadata
     */
    public Stream(final String description, final int type, final String url, final String adBreakUrl) {
        // The adBreakUrl parameter is stored in adBreakMetadataUrl. Gson matches JSON keys to
        // field names or SerializedName values (typeDescription, typeId, url, adBreakMetadataUrl),
        // not to constructor parameters.
        this.description = description;
        this.type = type;
        this.url = url;
        this.adBreakMetadataUrl = adBreakUrl;
    }
}
