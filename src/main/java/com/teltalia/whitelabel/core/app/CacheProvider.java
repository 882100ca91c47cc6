/*
 * Wraps AppModule.provideCache as a factory; each get calls the module again, and a null cache
 * raises a NullPointerException.
 */
package com.teltalia.whitelabel.core.app;

import com.teltalia.whitelabel.cache.Cache;

public final class CacheProvider implements dagger.internal.Factory<Cache>
{
    private final AppModule module;


    public CacheProvider(AppModule module)
    {
        this.module = module;
    }

    public Cache get()
    {
        return dagger.internal.Preconditions.checkNotNull(module.provideCache(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Returns a factory, not a cache; the app component wraps it in DoubleCheck.
     */
    public static CacheProvider provideCache(AppModule module)
    {
        return new CacheProvider(module);
    }
}
