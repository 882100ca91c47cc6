package com.teltalia.whitelabel.api.models;

import java.util.List;

/**
 * Vod object on Main
 */
public class Vod extends Streamable {

    /**
     * Air date of the VOD, stored as a long.
     */
    public final long airDate;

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
     * @param airDate - air date of the video object
     * @param duration - duration of mediaItem in seconds. If it is live stream, duration equals to zero.
     */
    public Vod(final int stationId, final int mediaId, final String description, final String name,
               final List<SiteImage> images, final boolean supportsClosedCaptions, final int authType,
               final String token, final long airDate, final double duration) {
        // airDate (long) comes before duration (double) in this signature. A long passed in the
        // duration position still compiles through widening, and any nonzero duration makes
        // isLiveStream false.
        super(stationId, mediaId, description, name, images, supportsClosedCaptions, authType, token, duration);
        this.airDate = airDate;
    }
}
