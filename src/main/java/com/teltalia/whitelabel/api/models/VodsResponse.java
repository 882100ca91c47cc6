package com.teltalia.whitelabel.api.models;

import com.teltalia.whitelabel.api.models.internal.ApiResponse;

import java.util.List;

/**
 * Data object for VODs on main
 */
public class VodsResponse extends ApiResponse {

    /**
     * List of the VOD's
     */
    public final List<Vod> onDemand;

    /**
     * Find a vod by its media id, or null if there is none.
     */
    public Vod find(final int mediaId) {
        // This is a linear scan that requires onDemand to be non-null. When media ids repeat, the
        // first match in list order is returned.
        final int count = onDemand.size();
        for (int i = 0; i < count; ++i) {
            final Vod element = onDemand.get(i);
            if (element.mediaId == mediaId) {
                return element;
            }
        }

        // Null is also the result for an empty list.
        return null;
    }

    /**
     * Default constructor.
     *
     * @param onDemand the list of vods returned by the service
     */
    public VodsResponse(final List<Vod> onDemand) {
        this.onDemand = onDemand;
    }
}
