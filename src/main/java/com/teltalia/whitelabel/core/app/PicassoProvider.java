package com.teltalia.whitelabel.core.app;

import android.app.Application;

import com.squareup.picasso.Picasso;

public final class PicassoProvider implements a.a.b_2<Picasso>
{
    private final AppModule module;
    private final javax.a.a_2<Application> applicationProvider;

    @Override
    public Picasso b()
    {
        return get();
    }

    public PicassoProvider(AppModule module, javax.a.a_2<Application> applicationProvider)
    {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    /**
     * The application is resolved from its provider on each call and handed to the module, so this
     * class holds no Picasso instance between calls.
     */
    public Picasso get()
    {
        return a.a.c_2.a(module.providePicasso(applicationProvider.b()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static PicassoProvider providePicasso(AppModule module, javax.a.a_2<Application> applicationProvider)
    {
        return new PicassoProvider(module, applicationProvider);
    }
}
