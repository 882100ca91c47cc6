/*
 * Ad rules a Channel reads from its adDataV1 JSON: ads per VOD break, the minimum VOD break
 * length, the seconds between clip ads and the ad keys, with Gson renaming each field from its
 * JSON key.
 */
package com.teltalia.whitelabel.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class AdMetadata {
    @SerializedName("vodAdsPerBreak")
    public final int adsPerVodBreak;
    @SerializedName("vodMinAdBreakDurationSeconds")
    public final int minVodAdBreakDuration;
    @SerializedName("videoClipMaxClipCountBetweenAds")
    @Deprecated
    public final int clipsViewedBeforeAd;
    @SerializedName("videoClipMaxSecondsBetweenAds")
    public final int clipAdInterval;
    public final List<AdKey> adKeys;

    public AdMetadata(int adsPerVodBreak, int minVodAdBreakDuration, int clipAdInterval, List<AdKey> adKeys) {
        // The four-argument form passes -1 for the deprecated clipsViewedBeforeAd and keeps the
        // other values in the same order.
        this(adsPerVodBreak, minVodAdBreakDuration, -1, clipAdInterval, adKeys);
    }

    public AdMetadata(int adsPerVodBreak, int minVodAdBreakDuration, int clipsViewedBeforeAd,
                       int clipAdInterval, List<AdKey> adKeys) {
        this.adsPerVodBreak = adsPerVodBreak;
        this.minVodAdBreakDuration = minVodAdBreakDuration;
        this.clipsViewedBeforeAd = clipsViewedBeforeAd;
        this.clipAdInterval = clipAdInterval;
        this.adKeys = adKeys;
    }
}
