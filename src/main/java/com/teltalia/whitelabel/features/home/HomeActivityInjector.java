/*
 * Static setters that write each injected value straight into the activity's field, so those
 * fields must stay visible to this package.
 */
package com.teltalia.whitelabel.features.home;

import com.teltalia.whitelabel.api.WhitelabelApiClient;

/**
 * Sets the fields that HomeActivity declares with @Inject.
 */
public final class HomeActivityInjector
{
    public static void injectApiClient(HomeActivity instance, WhitelabelApiClient value)
    {
        instance.whitelabelClient = value;
    }

    public static void injectPresenter(HomeActivity instance, HomePresenter value)
    {
        instance.presenter = value;
    }
}
