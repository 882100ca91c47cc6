/*
 * Channel model built on Streamable, adding market, status, schedule links, ad metadata and an
 * off-air profile. The schedule and the VOD list are not set at construction; they are attached
 * later through setters. Queries about the current item and on-air state are passed to the
 * attached Schedule, and setSchedule also tells that schedule whether the channel is looped.
 */
package com.teltalia.whitelabel.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class Channel extends Streamable {

    public static final int STATUS_OK = 0;
    public static final int STATUS_OUT_OF_MARKET = 1;
    public static final String PROFILE_LOOPED = "looped";

    /**
     * Stays null until setSchedule is called; hasSchedule and getCurrentScheduleItem check for
     * that, isOnAir does not.
     */
    private Schedule schedule;

    public final int statusCode;
    public final String scheduleUrl;
    public final int parentStationId;
    @SerializedName("offAirProfile")
    public final String offairProfile;
    public final String city;
    public final String state;
    public final int marketId;
    public final int broadcastMarketId;
    @SerializedName("oom")
    public final boolean outOfMarket;
    @SerializedName("adDataV1")
    public final AdMetadata adMetadata;
    public final HashMap<String, String> scheduleUrls;

    private List<Vod> vods;

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
        // The looped flag is pushed into the new schedule only when one is given; passing null
        // just clears the field.
        if (this.schedule != null) {
            this.schedule.setIsLoopedSchedule(isLooped());
        }
    }

    /**
     * Returns null when there is no schedule or it has no items; otherwise the schedule first
     * drops expired items from the front of its list.
     */
    public ScheduleItem getCurrentScheduleItem() {
        return !hasSchedule() ? null : schedule.getCurrentScheduleItem();
    }

    public void setVods(List<Vod> vods) {
        this.vods = vods;
    }

    public List<Vod> getVods() {
        return vods;
    }

    public boolean hasSchedule() {
        return schedule != null && schedule.hasItems();
    }

    public boolean hasVods() {
        return vods != null && !vods.isEmpty();
    }

    /**
     * True only when offAirProfile equals "looped"; a null profile gives false.
     */
    public boolean isLooped() {
        return PROFILE_LOOPED.equals(offairProfile);
    }

    /**
     * Needs setSchedule to have been called with a schedule, or this throws a
     * NullPointerException.
     */
    public boolean isOnAir() {
        return schedule.isOnAir();
    }

    /**
     * Based on statusCode alone: only STATUS_OK counts, whatever outOfMarket says.
     */
    public boolean isInMarket() {
        return statusCode == STATUS_OK;
    }

    public Channel(int stationId, int mediaId, String description, String name, List<SiteImage> images, boolean supportsClosedCaptions, int authType, String token,
                   int statusCode, int parentStationId, String scheduleUrl, String offairProfile, String city, String state,
                   int marketId, int broadcastMarketId, AdMetadata adMetadata, boolean outOfMarket,
                   HashMap<String, String> scheduleUrls) {
        // A channel always passes -1.0 as the last Streamable value.
        super(stationId, mediaId, description, name, images, supportsClosedCaptions, authType, token, -1.0);
        this.scheduleUrl = scheduleUrl;
        this.statusCode = statusCode;
        this.parentStationId = parentStationId;
        this.offairProfile = offairProfile;
        this.city = city;
        this.state = state;
        this.marketId = marketId;
        this.broadcastMarketId = broadcastMarketId;
        this.adMetadata = adMetadata;
        this.outOfMarket = outOfMarket;
        this.scheduleUrls = scheduleUrls;
    }
}
