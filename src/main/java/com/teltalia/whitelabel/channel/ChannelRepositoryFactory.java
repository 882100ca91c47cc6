/*
 * Builds a ChannelRepository from an api client provider and a cache provider, creating a fresh
 * repository on every get(). The create method is a static shortcut for the constructor.
 */
package com.teltalia.whitelabel.channel;

import com.teltalia.whitelabel.api.WhitelabelApiClient;
import com.teltalia.whitelabel.cache.Cache;

public final class ChannelRepositoryFactory implements dagger.internal.Factory<ChannelRepository>
{
    private final javax.inject.Provider<WhitelabelApiClient> apiClientProvider;
    private final javax.inject.Provider<Cache> cacheProvider;


    public ChannelRepositoryFactory(javax.inject.Provider<WhitelabelApiClient> apiClientProvider, javax.inject.Provider<Cache> cacheProvider)
    {
        this.apiClientProvider = apiClientProvider;
        this.cacheProvider = cacheProvider;
    }

    public ChannelRepository get()
    {
        // Both providers are asked only here, not when the factory is built, so the client and
        // cache come from each call's lookup.
        return new ChannelRepository(apiClientProvider.get(), cacheProvider.get());
    }

    public static ChannelRepositoryFactory create(javax.inject.Provider<WhitelabelApiClient> apiClientProvider, javax.inject.Provider<Cache> cacheProvider)
    {
        return new ChannelRepositoryFactory(apiClientProvider, cacheProvider);
    }
}
