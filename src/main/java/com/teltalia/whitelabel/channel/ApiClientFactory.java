package com.teltalia.whitelabel.channel;

import com.teltalia.whitelabel.api.WhitelabelApiClient;
import com.teltalia.whitelabel.cache.Cache;

public final class ApiClientFactory implements dagger.internal.Factory<ChannelRepository>
{
    private final javax.inject.Provider<WhitelabelApiClient> apiClientProvider;
    private final javax.inject.Provider<Cache> configProvider;


    public ApiClientFactory(javax.inject.Provider<WhitelabelApiClient> apiClientProvider, javax.inject.Provider<Cache> configProvider)
    {
        this.apiClientProvider = apiClientProvider;
        this.configProvider = configProvider;
    }

    /**
     * Builds a new ChannelRepository on every call; the api client and cache are read from their
     * providers each time, not captured when the factory is created.
     */
    public ChannelRepository get()
    {
        return new ChannelRepository(apiClientProvider.get(), configProvider.get());
    }

    public static ApiClientFactory create(javax.inject.Provider<WhitelabelApiClient> apiClientProvider, javax.inject.Provider<Cache> configProvider)
    {
        return new ApiClientFactory(apiClientProvider, configProvider);
    }
}
