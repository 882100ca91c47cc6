/*
 * Static setters, one per injected field, each writing the given value straight into the fragment.
 */
package com.teltalia.whitelabel.features.home;

import com.teltalia.whitelabel.api.WhitelabelApiClient;
import com.teltalia.whitelabel.channel.ChannelRepository;

/**
 * Sets the fields that ChannelsFragment declares with @Inject.
 */
public final class ChannelsFragmentInjector
{
    public static void injectApiClient(ChannelsFragment instance, WhitelabelApiClient value)
    {
        instance.apiClient = value;
    }

    public static void injectChannelRepository(ChannelsFragment instance, ChannelRepository value)
    {
        // Method and field names differ here; renaming the field means editing this line.
        instance.channelRepo = value;
    }
}
