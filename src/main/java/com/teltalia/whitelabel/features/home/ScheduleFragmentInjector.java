package com.teltalia.whitelabel.features.home;

import com.teltalia.whitelabel.api.WhitelabelApiClient;

/**
 * Sets the fields that ScheduleFragment declares with @Inject.
 */
public final class ScheduleFragmentInjector
{
    public static void injectApiClient(ScheduleFragment instance, WhitelabelApiClient value)
    {
        instance.whitelabelClient = value;
    }
}
