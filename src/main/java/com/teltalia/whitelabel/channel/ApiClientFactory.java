package com.teltalia.whitelabel.channel;

import com.teltalia.whitelabel.api.WhitelabelApiClient;
import com.teltalia.whitelabel.cache.Cache;

public final class ApiClientFactory implements a.a.b_2<ChannelRepository>
{
    private final javax.a.a_2<WhitelabelApiClient> apiClientProvider;
    private final javax.a.a_2<Cache> configProvider;

    @Override
    public ChannelRepository b()
    {
        return get();
    }

    public ApiClientFactory(javax.a.a_2<WhitelabelApiClient> apiClientProvider, javax.a.a_2<Cache> configProvider)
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
        return new ChannelRepository(apiClientProvider.b(), configProvider.b());
    }

    public static ApiClientFactory create(javax.a.a_2<WhitelabelApiClient> apiClientProvider, javax.a.a_2<Cache> configProvider)
    {
        return new ApiClientFactory(apiClientProvider, configProvider);
    }
}
