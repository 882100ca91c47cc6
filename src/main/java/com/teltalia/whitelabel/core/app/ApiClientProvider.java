/*
 * Builds the WhitelabelApiClient by handing the Application from the supplied provider to
 * AppModule.provideApiClient, and raises a NullPointerException if the module returns null.
 */
package com.teltalia.whitelabel.core.app;

import android.app.Application;

import com.teltalia.whitelabel.api.WhitelabelApiClient;

public final class ApiClientProvider implements dagger.internal.Factory<WhitelabelApiClient>
{
    private final AppModule module;
    private final javax.inject.Provider<Application> applicationProvider;


    public ApiClientProvider(AppModule module, javax.inject.Provider<Application> applicationProvider)
    {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    /**
     * The module is asked again on every call; the app component wraps this factory in DoubleCheck
     * so the call happens only once there.
     */
    public WhitelabelApiClient get()
    {
        return dagger.internal.Preconditions.checkNotNull(module.provideApiClient(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Returns a new factory rather than a client; calling get on it is what reaches the module.
     */
    public static ApiClientProvider provideApiClient(AppModule module, javax.inject.Provider<Application> applicationProvider)
    {
        return new ApiClientProvider(module, applicationProvider);
    }
}
