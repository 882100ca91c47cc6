/*
 * Ad key for one media type and ad network, with Gson mapping mediaTypeId, adNetworkId and adKey
 * onto the fields.
 */
package com.teltalia.whitelabel.api.models;

import com.google.gson.annotations.SerializedName;

public final class AdKey {
    /**
     * These constants are compared with mediaType, and AD_NETWORK_DFP with adNetwork.
     */
    public static final int MEDIA_TYPE_VOD = 2;
    public static final int MEDIA_TYPE_CLIP = 6;

    public static final int AD_NETWORK_DFP = 4;

    @SerializedName("mediaTypeId")
    public final int mediaType;

    @SerializedName("adNetworkId")
    public final int adNetwork;
    @SerializedName("adKey")
    public final String key;

    public AdKey(int mediaType, int adNetwork, String key) {
        this.mediaType = mediaType;
        this.adNetwork = adNetwork;
        this.key = key;
    }
}
