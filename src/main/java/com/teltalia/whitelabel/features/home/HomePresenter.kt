package com.teltalia.whitelabel.features.home

import android.content.Context
import com.google.gson.Gson
import com.teltalia.whitelabel.ConfigurationCache
import com.teltalia.whitelabel.api.Callback
import com.teltalia.whitelabel.api.Result
import com.teltalia.whitelabel.api.WhitelabelApiClient
import com.teltalia.whitelabel.api.models.Channel
import com.teltalia.whitelabel.api.models.ChannelsResponse
import com.teltalia.whitelabel.api.models.Market
import com.teltalia.whitelabel.api.models.Schedule
import com.teltalia.whitelabel.api.models.VodsResponse
import com.teltalia.whitelabel.common.hash.Md5Util

class HomePresenter(private val ctx: Context, private val apiClient: WhitelabelApiClient) {

    private var view: HomeView? = null
    /**
     * Holds the encoded markets from the last channels response; loadChannels compares against it.
     */
    private var lastMarketsJson = ""

    fun attachView(view: HomeView) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    fun destroy() {
        detachView()
    }

    /**
     * Loads the current configuration for the application.
     */
    fun loadConfiguration() {
        ConfigurationCache.fetch(ctx) { configuration ->
            configuration ?: return@fetch
            // The view may have been detached before the fetch returned. A null configuration is
            // ignored.
            view?.showConfiguration(configuration)
        }
    }

    /**
     * Loads the channels and shows them, or an empty state when none of them is in market.
     */
    fun loadChannels() {
        apiClient.whitelabelService.getChannels(object : Callback<ChannelsResponse>() {
            override fun success(result: Result<ChannelsResponse>) {
                // If the markets are not the same then they have changed.
                val hasMarketChanged = updateMarkets(result.data.markets)

                // If at least one channel is in a market then we have valid markets to show.
                if (result.data.channels.any { it.isInMarket }) {
                    // The second argument tells the view whether the markets differ from those of
                    // the previous load.
                    view?.showChannels(result.data.channels, hasMarketChanged)
                } else {
                    view?.showEmptyState()
                }
            }
        })
    }

    /**
     * Loads the VODs for a particular station and updates the display to show them.
     */
    fun loadVods(channel: Channel) {
        apiClient.whitelabelService.getVods(channel.stationId,
                object : Callback<VodsResponse>() {
                    override fun success(result: Result<VodsResponse>) {
                        view?.showVods(channel, result.data.onDemand)
                    }
                })
    }

    /**
     * Loads the schedule for a particular channel and displays it.
     */
    fun loadSchedule(channel: Channel) {
        // Uses the "v2" entry of the channel's schedule URLs.
        apiClient.whitelabelService.getSchedule(channel.scheduleUrls["v2"],
                object : Callback<Schedule>() {
                    override fun success(result: Result<Schedule>) {
                        view?.showSchedule(channel, result.data)
                    }
                })
    }

    /**
     * Replaces the stored encoding on every call. It returns true when the new markets encode
     * differently from the last ones.
     */
    private fun updateMarkets(markets: List<Market>): Boolean {
        // store the current markets so it can be used in the next call.
        val currentMarkets = lastMarketsJson
        lastMarketsJson = encodeMarkets(markets)
        return currentMarkets != lastMarketsJson
    }

    companion object {
        private val gson = Gson()

        /**
         * Hashes the Gson JSON of the list, so element order and every serialized field count.
         * Reordered markets are therefore reported as a change.
         */
        fun encodeMarkets(markets: List<Market>): String = Md5Util.md5Hex(gson.toJson(markets))
    }
}
