/*
 * Channels returned by the API, with a lookup by media id.
 */
package com.teltalia.whitelabel.api.models;

import com.teltalia.whitelabel.api.models.internal.ApiResponse;

import java.util.List;

public class ChannelsResponse extends ApiResponse {
    public final List<Channel> channels;

    /**
     * Linear scan that returns the first channel whose mediaId matches, or null; channels must not
     * be null.
     */
    public Channel find(int mediaId) {
        for (int i = 0, j = channels.size(); i < j; i++) {
            Channel ch = channels.get(i);
            if (ch.mediaId == mediaId) {
                return ch;
            }
        }

        return null;
    }

    public ChannelsResponse(List<Channel> channels) {
        this.channels = channels;
    }
}
