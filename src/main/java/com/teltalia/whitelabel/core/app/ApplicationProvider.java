/*
 * Exposes the Application held by AppModule as a factory value, and raises a NullPointerException
 * if the module returns null.
 */
package com.teltalia.whitelabel.core.app;

import android.app.Application;

public final class ApplicationProvider implements dagger.internal.Factory<Application>
{

    private final AppModule module;


    public ApplicationProvider(AppModule module)
    {
        this.module = module;
    }

    /**
     * The app component uses this unwrapped, so each call asks the module again.
     */
    public Application get()
    {
        return dagger.internal.Preconditions.checkNotNull(module.getApplication(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ApplicationProvider provideApplication(AppModule module)
    {
        return new ApplicationProvider(module);
    }
}
