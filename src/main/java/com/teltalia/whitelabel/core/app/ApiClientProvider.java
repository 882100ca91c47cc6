package com.teltalia.whitelabel.core.app;

import android.app.Application;

import com.teltalia.whitelabel.api.WhitelabelApiClient;

public final class ApiClientProvider implements a.a.b_2<WhitelabelApiClient>
{
    private final AppModule module;
    private final javax.a.a_2<Application> applicationProvider;

    @Override
    public WhitelabelApiClient b()
    {
        return get();
    }

    public ApiClientProvider(AppModule module, javax.a.a_2<Application> applicationProvider)
    {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    /**
     * Resolves the application from its provider on each call and passes it to the module; any
     * reuse of the client depends on how the caller holds this provider.
     */
    public WhitelabelApiClient get()
    {
        return a.a.c_2.a(module.provideApiClient(applicationProvider.b()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ApiClientProvider provideApiClient(AppModule module, javax.a.a_2<Application> applicationProvider)
    {
        return new ApiClientProvider(module, applicationProvider);
    }
}
