/*
 * Static setters for the activity's api client and cache; each assigns the given value straight to
 * the field, replacing any earlier one.
 */
package com.teltalia.whitelabel.features.resolution;

import com.teltalia.whitelabel.api.WhitelabelApiClient;
import com.teltalia.whitelabel.cache.Cache;

/**
 * Sets the fields that ResolutionActivity declares with @Inject.
 */
public final class ResolutionActivityInjector
{
    public static void injectApiClient(ResolutionActivity instance, WhitelabelApiClient value)
    {
        instance.whitelabelApiClient = value;
    }

    public static void injectCache(ResolutionActivity instance, Cache value)
    {
        instance.cache = value;
    }
}
