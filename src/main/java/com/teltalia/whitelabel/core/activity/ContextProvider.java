package com.teltalia.whitelabel.core.activity;

import android.content.Context;

public final class ContextProvider implements a.a.b_2<Context>
{
    private ActivityModule module;

    @Override
    public Context b()
    {
        return get();
    }

    public Context get()
    {
        return a.a.c_2.a(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static form of get() for callers holding a module directly; reads the module's context on
     * each call.
     */
    public static Context provideContext(ActivityModule module)
    {
        return a.a.c_2.a(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");

    }
}
