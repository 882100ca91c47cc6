/*
 * Clips returned by the API, read from the JSON "videoClips" array, with a lookup by clip id.
 */
package com.teltalia.whitelabel.api.models;

import com.google.gson.annotations.SerializedName;
import com.teltalia.whitelabel.api.models.internal.ApiResponse;

import java.util.List;

public final class ClipsResponse extends ApiResponse {
    @SerializedName("videoClips")
    public final List<Clip> clips;

    /**
     * Linear scan that returns the first clip whose id matches, or null; clips must not be null.
     */
    public Clip find(int id) {
        for (int i = 0, j = clips.size(); i < j; i++) {
            Clip clip = clips.get(i);
            if (clip.id == id) {
                return clip;
            }
        }

        return null;
    }

    public ClipsResponse(List<Clip> clips) {
        this.clips = clips;
    }
}
