package com.teltalia.whitelabel.core.app;

import com.teltalia.whitelabel.cache.Cache;

public final class ConfigProvider implements a.a.b_2<Cache>
{
    private final AppModule module;

    @Override
    public Cache b()
    {
        return get();
    }

    public ConfigProvider(AppModule module)
    {
        this.module = module;
    }

    /**
     * Asks the module for a cache on every call; this class keeps no copy of its own.
     */
    public Cache get()
    {
        return a.a.c_2.a(module.provideCache(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ConfigProvider provideConfig(AppModule module)
    {
        return new ConfigProvider(module);
    }
}
