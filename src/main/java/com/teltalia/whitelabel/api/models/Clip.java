/*
 * Video clip model read by Gson, with videoClipId, webVttUrl and previewImageUrl mapped onto
 * renamed fields and separate SD, HD and HLS urls.
 */
package com.teltalia.whitelabel.api.models;

import com.google.gson.annotations.SerializedName;

public class Clip {
    @SerializedName("videoClipId")
    public final int id;
    public final int stationId;
    public final String name;
    public final String description;
    public final long airDate;
    public final long duration;
    public final String srtUrl;
    @SerializedName("webVttUrl")
    public final String webvttUrl;
    public final String sdUrl;
    public final String hdUrl;
    public final String hlsUrl;
    @SerializedName("previewImageUrl")
    public final String thumbnailUrl;

    /**
     * Prefers hdUrl and falls back to sdUrl when it is null or empty, so hdUrl "" and sdUrl "a"
     * give "a"; sdUrl may itself be null, and hlsUrl is never picked.
     */
    public String getPreferredClipUrl() {
        return hdUrl == null || hdUrl.isEmpty() ? sdUrl : hdUrl;
    }

    public Clip(int id, int stationId, String name, String description, long airDate, long duration, String srtUrl,
                String webvttUrl, String sdUrl, String hdUrl, String hlsUrl, String thumbnailUrl) {
        this.id = id;
        this.stationId = stationId;
        this.name = name;
        this.description = description;
        this.airDate = airDate;
        this.duration = duration;
        this.srtUrl = srtUrl;
        this.webvttUrl = webvttUrl;
        this.sdUrl = sdUrl;
        this.hdUrl = hdUrl;
        this.hlsUrl = hlsUrl;
        this.thumbnailUrl = thumbnailUrl;
    }
}
