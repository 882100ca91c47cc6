/*
 * Builds the Picasso image loader through AppModule.providePicasso, passing the Application taken
 * from the supplied provider on each get; a null result raises a NullPointerException.
 */
package com.teltalia.whitelabel.core.app;

import android.app.Application;

import com.squareup.picasso.Picasso;

public final class PicassoProvider implements dagger.internal.Factory<Picasso>
{
    private final AppModule module;
    private final javax.inject.Provider<Application> applicationProvider;


    public PicassoProvider(AppModule module, javax.inject.Provider<Application> applicationProvider)
    {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public Picasso get()
    {
        return dagger.internal.Preconditions.checkNotNull(module.providePicasso(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Returns the factory itself; the app component wraps it in DoubleCheck, so one Picasso
     * instance is made on first use and then shared.
     */
    public static PicassoProvider providePicasso(AppModule module, javax.inject.Provider<Application> applicationProvider)
    {
        return new PicassoProvider(module, applicationProvider);
    }
}
