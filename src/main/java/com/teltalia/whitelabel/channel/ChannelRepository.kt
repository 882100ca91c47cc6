/*
 * Fetches the channel list from the whitelabel API and shares one fetch among all callers that ask
 * while it is outstanding, then serves the list from the injected cache for fifteen minutes.
 * getChannels queues each callback under a single lock. Only a caller finding the queue empty
 * reads the cache or starts the API call; later callers just wait in the queue. The API callback
 * stores the list, which sets the expiry, and then notifies and empties the queue. The in-market
 * variant wraps a callback so it receives only channels whose isInMarket is true.
 */
package com.teltalia.whitelabel.channel

import com.teltalia.whitelabel.api.ApiException
import com.teltalia.whitelabel.api.Callback
import com.teltalia.whitelabel.api.Result
import com.teltalia.whitelabel.api.WhitelabelApiClient
import com.teltalia.whitelabel.api.models.Channel
import com.teltalia.whitelabel.api.models.ChannelsResponse
import com.teltalia.whitelabel.cache.Cache

/**
 * ChannelRepository: repository component for channel data.
 *
 * Can handle multiple callback listeners.
 */
class ChannelRepository(private val whitelabelApiClient: WhitelabelApiClient, val cache: Cache) {

    interface ChannelCallback : ResultListener<List<Channel>>

    private val lock: Any = Object()
    /**
     * Callbacks waiting for the current lookup; while it is non-empty an API request is
     * outstanding.
     */
    private val pendingCallbacks: MutableList<ResultListener<List<Channel>>>
    private val apiCallback: Callback<ChannelsResponse> = object : Callback<ChannelsResponse>() {
        override fun success(result: Result<ChannelsResponse>) {
            storeChannels(result.data.channels)
            notifyListeners(result.data.channels.toList()) // potential null
        }

        override fun failure(error: ApiException) {
            notifyListeners(emptyList(), false)
        }
    }
    private val inMarketPredicate: ((Channel) -> Boolean) = { it.isInMarket }

    /**
     * Wall-clock milliseconds after which the cached list counts as stale; 0 means no valid cache.
     */
    private var cacheExpiry: Long = 0

    init {
        pendingCallbacks = ArrayList()
    }

    fun clearCache() {
        whitelabelApiClient.clearCache()
        synchronized(lock) {
            // Next getChannels(Callback), it should go all the way to the API.
            cacheExpiry = 0
            cache.remove(KEY_CHANNELS)
        }
    }

    fun getChannels(callback: ChannelCallback) {
        synchronized(lock) {
            // A later caller joins the outstanding request and is answered by the same
            // notifyListeners call as the first.
            if (pendingCallbacks.size > 0) {
                pendingCallbacks.add(callback)
                return
            }
            // Queued before the cache check, so on a cache hit notifyListeners delivers to it and
            // empties the queue again at once.
            pendingCallbacks.add(callback)
            val channels = cachedChannels()
            if (channels != null && !channels.isEmpty()) {
                notifyListeners(channels)
                return
            }
            // The queue stays non-empty until apiCallback answers, so only one API request runs at
            // a time.
            whitelabelApiClient.getWhitelabelService().getChannels(apiCallback)
        }
    }

    fun getInMarketChannels(callback: ChannelCallback) {
        getChannels(wrapWithFilter(callback, inMarketPredicate))
    }

    private fun cachedChannels(): List<Channel>? {
        synchronized(lock) {
            val channels = cache.get<List<Channel>>(KEY_CHANNELS)
            if (channels == null) {
                return null
            }
            if (channels.isEmpty()) {
                return null
            }

            // Example: stored at t=0, cacheExpiry is 900000, so reads before then get a copy;
            // later reads drop the entry, reset the expiry and return null.
            if (cacheExpiry > System.currentTimeMillis()) {
                return channels.toList() // return copy
            }

            cache.remove(KEY_CHANNELS)
            cacheExpiry = 0
            return null
        }
    }

    private fun storeChannels(channels: List<Channel>) {
        synchronized(lock) {
            if (!channels.isEmpty()) {
                cache.put(KEY_CHANNELS, channels)
                // 1000 * 60 * 15 = 900000 ms, fifteen minutes from now.
                cacheExpiry = System.currentTimeMillis() + 1000 * 60 * 15
            } else {
                // An empty response clears the API client cache and this one, so the next request
                // goes to the API.
                clearCache()
            }
        }
    }

    /**
     * Both outcomes reach every queued callback and then empty the queue, letting the next
     * getChannels start a new lookup; on failure each callback gets onFailure.
     */
    private fun notifyListeners(channels: List<Channel>, isSuccess: Boolean = true) {
        synchronized(lock) {
            if (isSuccess) {
                for (callback in pendingCallbacks) {
                    callback.onSuccess(channels)
                }
            } else {
                for (callback in pendingCallbacks) {
                    callback.onFailure()
                }
            }
            pendingCallbacks.clear()
        }
    }

    private class FilteredCallback(
            private val source: ChannelCallback,
            private val predicate: ((Channel) -> Boolean)) : ChannelCallback {
        override fun onSuccess(data: List<Channel>) {
            // Each wrapper filters its own copy, so the shared list and the cache stay unfiltered
            // for other waiters.
            source.onSuccess(data.filter { predicate(it) })
        }

        override fun onFailure() {
            source.onFailure()
        }
    }

    companion object {
        private const val KEY_CHANNELS = "ChannelRepository:channels"

        fun wrapWithFilter(
                source: ChannelCallback,
                predicate: ((Channel) -> Boolean)): ChannelCallback = FilteredCallback(source, predicate)
    }
}
