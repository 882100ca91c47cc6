package com.teltalia.whitelabel.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Schedule {
    @SerializedName("schedule")
    public final List<ScheduleItem> items;

    public Schedule(List<ScheduleItem> items) {
        this.items = items;
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    /**
     * Get the current scheduled items if one exists that hasn't expired.
     */
    public ScheduleItem getCurrentScheduleItem() {
        // This call changes items: trimSchedule removes leading expired entries, so the list must
        // be mutable.
        if (!hasItems()) {
            return null;
        }

        // Remove any old items from the schedule
        trimSchedule();

        // Now all of the items in the list should be relevant. Find the first one that hasn't expired.
        for (ScheduleItem scheduleItem : items) {
            if (!scheduleItem.hasExpired()) {
                return scheduleItem;
            }
        }

        return null;
    }

    /**
     * Get next live program. Includes next program if currently live.
     */
    public ScheduleItem getNextLiveScheduleItem() {
        // Does not trim. Skips expired, looped and blacked-out items, and returns null if none
        // qualify.
        if (!hasItems()) {
            return null;
        }
        for (ScheduleItem scheduleItem : items) {
            if (!scheduleItem.hasExpired() && !scheduleItem.loop && !scheduleItem.isBlackedOut) {
                return scheduleItem;
            }
        } return null;
    }

    private void trimSchedule() {
        if (!hasItems()) {
            return;
        }
        // Expired items at the top of the list are removed; the scan stops at the first item that hasn't expired.
        List<ScheduleItem> stale = new ArrayList<>(5);
        // Collects only the leading run of expired items. removeAll also drops any later entry
        // equal to one of them.
        for (ScheduleItem scheduleItem : items) {
            if (scheduleItem.hasExpired()) {
                stale.add(scheduleItem);
            } else {
                break;
            }
        }
        if (stale.size() > 0) {
            items.removeAll(stale);
        }
    }

    /**
     * Returns true if this schedule is a live feed
     */
    public boolean isLive() {
        ScheduleItem currentItem = getCurrentScheduleItem();
        return currentItem != null && currentItem.isLive();
    }

    /**
     * Returns true if this schedule is currently in a looping state
     */
    public boolean isLooping() {
        ScheduleItem currentItem = getCurrentScheduleItem();

        return hasItems() && currentItem.loop && !currentItem.isBlackedOut;
    }

    /**
     * Returns true if this schedule is valid for playback
     */
    public boolean isOnAir() {
        // isLive runs first. Each check trims the schedule again through getCurrentScheduleItem.
        return isLive() || isLooping();
    }

    public void setIsLoopedSchedule(boolean isLooped) {
    }
}
