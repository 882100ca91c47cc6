/*
 * Inactive channels returned by the API, read from the "inactiveChannels" array, with a lookup by
 * channelId.
 */
package com.teltalia.whitelabel.api.models;

import com.google.gson.annotations.SerializedName;
import com.teltalia.whitelabel.api.models.internal.ApiResponse;

import java.util.List;

public class InactiveChannelsResponse extends ApiResponse {
    @SerializedName("inactiveChannels")
    public final List<InactiveChannel> channels;

    /**
     * Linear scan that returns the first entry whose channelId matches, or null; channels must not
     * be null, and only the first of any duplicate ids is found.
     */
    public InactiveChannel find(int channelId) {
        for (int i = 0, j = channels.size(); i < j; i++) {
            InactiveChannel ch = channels.get(i);
            if (ch.channelId == channelId) {
                return ch;
            }
        }

        return null;
    }

    public InactiveChannelsResponse(List<InactiveChannel> channels) {
        this.channels = channels;
    }
}
