/*
 * Ad slot at an index and time offset, whose ads list Gson fills from the JSON "slots" array.
 */
package com.teltalia.whitelabel.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdSlot {
    public final int index;
    public final int timeOffset;

    @SerializedName("slots")
    public final List<Ad> ads;

    public AdSlot(int index, int timeOffset, List<Ad> ads) {
        this.index = index;
        this.timeOffset = timeOffset;
        this.ads = ads;
    }
}
