/*
 * Static setters, one per injected field; each assigns the value straight into the activity, so
 * the fields must stay visible here.
 */
package com.teltalia.whitelabel.features.splash;

import com.teltalia.whitelabel.api.WhitelabelApiClient;
import com.teltalia.whitelabel.channel.ChannelRepository;

/**
 * Sets the fields that SplashActivity declares with @Inject.
 */
public final class SplashActivityInjector
{
    public static void injectChannelRepository(SplashActivity instance, ChannelRepository value)
    {
        instance.channelRepo = value;
    }

    public static void injectApiClient(SplashActivity instance, WhitelabelApiClient value)
    {
        // Stored as whitelabelClient.
        instance.whitelabelClient = value;
    }
}
