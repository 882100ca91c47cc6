package com.teltalia.whitelabel.core.activity;

import android.app.Activity;

public final class ActivityProvider implements a.a.b_2<Activity>
{
    private ActivityModule module;

    @Override
    public Activity b()
    {
        return get();
    }

    public Activity get()
    {
        return a.a.c_2.a(module.getActivity(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static form of get() for callers holding a module directly; reads the module's activity on
     * each call.
     */
    public static Activity provideActivity(ActivityModule module)
    {
        return a.a.c_2.a(module.getActivity(), "Cannot return null from a non-@Nullable @Provides method");

    }
}
