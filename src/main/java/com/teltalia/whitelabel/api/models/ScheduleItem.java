package com.teltalia.whitelabel.api.models;

import com.google.gson.annotations.SerializedName;
import com.teltalia.whitelabel.api.util;

/**
 * This represents a program element within a channel schedule. One of many item in a {@link Schedule}
 * along with meta data for the program element.
 */
public class ScheduleItem {

    /**
     * The ID of a live schedule item.
     */
    public final int programId;

    /**
     * The name or title of program element, this is the same for all program elements within a series.
     */
    public final String name;

    /**
     * A longer description of program element content.
     */
    public final String description;

    /**
     * The title of the program element, this maybe different for each schedule item within a series.
     */
    public final String episodeTitle;

    /**
     * Start time (marking the beginning) of live stream.
     */
    public final long startTime;

    /**
     * The length of time of the live stream, it is assumed to be in seconds.
     */
    public final long duration;

    /**
     * True if the program element is blacked out.
     */
    @SerializedName("blackout")
    public final boolean isBlackedOut;

    /**
     * The loop flag.
     */
    public final boolean loop;

    /**
     * The original start time of the program element.
     */
    public final long originalStartTime;

    /**
     * The original duration of the program element.
     */
    public final long originalDuration;

    /**
     * Constructor.
     * @param programId   id of the schedule detail item
     * @param name        name of the schedule detail item
     * @param description description of the name of the schedule detail item
     */
    public ScheduleItem(final int programId, final String name, final String description, final String episodeTitle,
                        final long startTime, final long duration, final boolean isBlackedOut, final boolean loop,
                        final long originalStartTime, final long originalDuration) {
        // Values are stored as given with no range checks, so a zero or negative duration is kept
        // and getEndTime can equal or precede startTime.
        this.programId = programId;
        this.name = name;
        this.description = description;
        this.episodeTitle = episodeTitle;
        this.startTime = startTime;
        this.duration = duration;
        this.isBlackedOut = isBlackedOut;
        this.loop = loop;
        this.originalStartTime = originalStartTime;
        this.originalDuration = originalDuration;
    }

    /**
     * @return the original end time (the original start time + original duration)
     */
    public long getOriginalEndTime() {
        // Uses the same units as originalStartTime, for example 1000 + 1800 gives 2800.
        return originalStartTime + originalDuration;
    }

    /**
     * @return the end time (the start time + duration)
     */
    public long getEndTime() {
        // hasExpired compares this with the system time in seconds, so startTime and duration must
        // both be in seconds. For example, a start of 1000 with a duration of 1800 ends at 2800.
        return startTime + duration;
    }

    /**
     * Returns true if schedule item has expired.
     */
    public boolean hasExpired() {
        final long systemTime = util.getSystemTimeInSeconds();
        // The end is exclusive: an item whose end time equals the current second already counts as
        // expired.
        return getEndTime() <= systemTime;
    }

    /**
     * Returns true if schedule item is live.
     */
    public boolean isLive() {
        final long systemTime = util.getSystemTimeInSeconds();
        // The start is inclusive. The clock is read here and again inside hasExpired. A
        // blacked-out item is never live, even inside its time window.
        return (startTime <= systemTime) && !hasExpired() && !isBlackedOut;
    }
}
