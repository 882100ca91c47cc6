package com.teltalia.whitelabel.core.app;

import android.app.Application;

public final class ApplicationProvider implements a.a.b_2<Application>
{

    private final AppModule module;

    @Override
    public Application b()
    {
        return get();
    }

    public ApplicationProvider(AppModule module)
    {
        this.module = module;
    }

    public Application get()
    {
        return a.a.c_2.a(module.getApplication(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Returns a new provider around the module; the Application is only read when get() is called.
     */
    public static ApplicationProvider provideApplication(AppModule module)
    {
        return new ApplicationProvider(module);
    }
}
