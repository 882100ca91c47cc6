/*
 * Static setters that write each value straight into the activity, one per injected field; the
 * fields must stay visible to this package.
 */
package com.teltalia.whitelabel.features.home;

import com.teltalia.whitelabel.api.WhitelabelApiClient;
import com.teltalia.whitelabel.cache.Cache;

/**
 * Sets the fields that OutOfMarketActivity declares with @Inject.
 */
public final class OutOfMarketActivityInjector
{
    public static void injectApiClient(OutOfMarketActivity instance, WhitelabelApiClient value)
    {
        instance.whitelabelApiClient = value;
    }

    public static void injectCache(OutOfMarketActivity instance, Cache value)
    {
        instance.cache = value;
    }
}
