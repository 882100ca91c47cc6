package com.teltalia.whitelabel.api.models;

import java.util.List;

/**
 * A Streamable object represents bare minimum data for on scree display purpose. A Streamable object
 * can be a channel, a video, audio object, etc. A Schedule has a list of Schedule items, a schedule  item
 * is NOT a Streamable object. A Streamable should always have a media Id and it is unique per streamable object.
 */
public abstract class Streamable {

    /**
     * The stationId is the parent, owner identifier of the media item. Multiple live channels or VOD items
     * can share the same value.
     */
    public final int stationId;

    /**
     * The mediaId is a database identifier for the media item and is unique to the item.
     */
    public final int mediaId;

    /**
     * Detailed description of video contents. For live channel, it can a welcome message.
     */
    public final String description;

    /**
     * Name of video, usually a title of TV show or movie, or it can be a name of a live channel.
     */
    public final String name;

    /**
     * A list of site images for this video.
     */
    public final List<SiteImage> images;

    /**
     * Support requesting and playing closed caption stream, false otherwise (optional).
     */
    public final boolean supportsClosedCaptions;

    /**
     * Integer which indicates if requires site login to authenticate for the stream (optional).
     */
    public final int authType;

    /**
     * Token used to authenticate for the stream (optional).
     */
    public final String token;

    /**
     * Duration of mediaItem in seconds. If it is live stream, duration equals to zero.
     */
    public final double duration;

    /**
     * true if this mediaItem requires the user is logged into authenticate for the stream.
     */
    public boolean requiresAuthentication() {
        // Any positive authType means login is required. Zero or a negative value means none.
        return authType > 0;
    }

    /**
     * true if this mediaItem is live stream, false otherwise.
     */
    public boolean isLiveStream() {
        // This is an exact comparison on a double, so only a duration of exactly 0 counts as live.
        // A duration of 0.5 seconds is treated as not live.
        return duration == 0;
    }

    /**
     * Ctor
     *
     * @param stationId - the id of the parent owner of the video object
     * @param mediaId - the database id of the video object
     * @param description - the long description of the video object content
     * @param name - the title of the video object
     * @param images - a list of images for this video object
     * @param supportsClosedCaptions - true if the channel supports close captions (CC), false if not
     * @param authType - integer determining what type of authentication the video object offers
     * @param token - security token associated with the video object
     * @param duration - duration of mediaItem in seconds. If it is live stream, duration equals to zero.
     */
    public Streamable(final int stationId, final int mediaId, final String description, final String name, final List<SiteImage> images,
                      final boolean supportsClosedCaptions,final int authType, final String token, final double duration) {
        // Nothing is validated. images keeps the caller's list reference, so later changes to that
        // list show through here.
        this.stationId = stationId;
        this.mediaId = mediaId;
        this.description = description;
        this.name = name;
        this.images = images;
        this.supportsClosedCaptions = supportsClosedCaptions;
        this.authType = authType;
        this.token = token;
        this.duration = duration;
    }
}
