package com.teltalia.whitelabel.api.models;

import com.teltalia.whitelabel.api.models.internal.ApiResponse;

import java.util.List;

/**
 * The response received form stream service request.
 */
public class StreamsResponse extends ApiResponse {

    /**
     * An array of the collection of supported stream formats.
     */
    public final List<Stream> streams;

    /**
     * Reference to the ads slot
     */
    public final List<AdSlot> ads;

    /**
     * Default constructor.
     */
    public StreamsResponse(final List<AdSlot> ads, final List<Stream> streams) {
        // Both lists are stored as given, without copying or null checks.
        this.ads = ads;
        this.streams = streams;
    }
}
