package com.teltalia.whitelabel.features.home

import com.teltalia.whitelabel.api.models.Channel
import com.teltalia.whitelabel.api.models.Configuration
import com.teltalia.whitelabel.api.models.Schedule
import com.teltalia.whitelabel.api.models.Vod

interface HomeView {

    fun showConfiguration(configuration: Configuration)

    /**
     * marketsChanged is true when the markets differ from those of the previous load.
     */
    fun showChannels(channels: List<Channel>, marketsChanged: Boolean)

    /**
     * If channels could be loaded but all of the channels are out of market then display an empty state.
     */

    fun showEmptyState()

    /**
     * vods come from the channel's station.
     */
    fun showVods(channel: Channel, vods: List<Vod>)

    fun showSchedule(channel: Channel, schedule: Schedule)
}
