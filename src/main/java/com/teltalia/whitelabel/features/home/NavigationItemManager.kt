/*
 * Keeps the home navigation entries in insertion order, with at most one channels entry, one
 * VodNavigationItem and one schedule entry, plus one entry per feed name; each add call replaces,
 * updates or skips an entry of its kind.
 */
package com.teltalia.whitelabel.features.home

import android.content.Context
import com.teltalia.whitelabel.api.models.Channel
import com.teltalia.whitelabel.api.models.RssFeed

class NavigationItemManager {
    private val items = mutableListOf<WidgetNavigationView.NavigationItem>()

    fun addChannel(channels: List<Channel>, ctx: Context) {
        // The old channels entry is removed and a new one appended, so it moves to the end of the
        // list.
        var item: WidgetNavigationView.NavigationItem? = items.filterIsInstance<ChannelsNavigationItem>().firstOrNull()
        if (item != null) {
            items.remove(item)
        }

        items.add(ChannelsNavigationItem(channels, ctx))
    }

    fun addPage(stationId: Int) {
        if (items.filterIsInstance<VodNavigationItem>().firstOrNull() == null) {
            items.add(VodNavigationItem(stationId))
        }
    }

    fun removePage() {
        val item = items.filterIsInstance<VodNavigationItem>().firstOrNull()
        if (item != null) {
            items.remove(item)
        }
    }

    fun addSchedule(channel: Channel) {
        // Falls back to an empty URL when the channel has no "v2" key.
        val scheduleUrl = channel.scheduleUrls["v2"] ?: ""
        val scheduleItem = items.filterIsInstance<ScheduleNavigationItem>().firstOrNull()

        if (scheduleItem == null) {
            items.add(ScheduleNavigationItem(scheduleUrl))
        } else {
            scheduleItem.scheduleUrl = scheduleUrl
        }
    }

    fun addFeed(feed: RssFeed) {
        // Duplicates are judged by feed name alone, not by URL.
        val existing = items.any { it -> it is RssFeedNavigationItem && it.feed.name == feed.name }

        if (!existing) {
            items.add(RssFeedNavigationItem(feed))
        }
    }

    fun getItems(): List<WidgetNavigationView.NavigationItem> {
        return items.toList()
    }
}
