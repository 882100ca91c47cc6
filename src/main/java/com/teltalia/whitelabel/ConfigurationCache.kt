package com.teltalia.whitelabel

import android.content.Context
import com.teltalia.whitelabel.api.ApiException
import com.teltalia.whitelabel.api.Callback
import com.teltalia.whitelabel.api.Result
import com.teltalia.whitelabel.api.models.Configuration

object ConfigurationCache {
  private var configuration : Configuration? = null
  private var lastFetchTime : Long = Long.MAX_VALUE

  private val callbacks = mutableListOf<(Configuration?) -> Unit>()

  fun fetch(ctx: Context, callback: (Configuration?) -> Unit) {
    // 1800000 ms is 30 minutes. A null configuration always refetches, so a failed fetch is
    // retried on the next call.
    if (configuration != null && (System.currentTimeMillis() - lastFetchTime) < 1800000) {
      callback.invoke(configuration)
    } else {
      enqueueCallback(ctx, callback)
    }
  }

  private fun enqueueCallback(context: Context, callback: (Configuration?) -> Unit) {
    callbacks.add(callback)
    // a request is already in flight; its completion will serve this callback too
    if (callbacks.size > 1) {
      return
    }

    ApiClientProvider.getClient(context).whitelabelService.getConfiguration(ConfigurationCallback())
  }

  private fun store(configuration: Configuration?) {
    lastFetchTime = System.currentTimeMillis()
    ConfigurationCache.configuration = configuration
  }

  class ConfigurationCallback : Callback<Configuration>() {
    override fun success(result: Result<Configuration>) {
      store(result.data)
    }

    override fun failure(e: ApiException) {
      store(null)
    }

    /**
     * Every queued callback gets the stored value, null after a failure. The queue is cleared
     * first, so a callback that fetches again starts a new request.
     */
    override fun complete() {
      val queued = callbacks.toList()
      callbacks.clear()
      queued.forEach { it(configuration) }
    }
  }
}
