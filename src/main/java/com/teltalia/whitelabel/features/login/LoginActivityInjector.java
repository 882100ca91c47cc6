/*
 * Static setters that store the api client and cache directly in the activity's fields, one call
 * per field, with no null check.
 */
package com.teltalia.whitelabel.features.login;

import com.teltalia.whitelabel.api.WhitelabelApiClient;
import com.teltalia.whitelabel.cache.Cache;

/**
 * Sets the fields that LoginActivity declares with @Inject.
 */
public final class LoginActivityInjector
{
    public static void injectApiClient(LoginActivity instance, WhitelabelApiClient value)
    {
        instance.whitelabelApiClient = value;
    }

    public static void injectCache(LoginActivity instance, Cache value)
    {
        instance.cache = value;
    }
}
