/*
 * Exposes the Activity held by an ActivityModule as a factory value, and fails with a
 * NullPointerException when the module returns null.
 */
package com.teltalia.whitelabel.core.activity;

import android.app.Activity;

public final class ActivityProvider implements dagger.internal.Factory<Activity>
{
    private ActivityModule module;


    public Activity get()
    {
        return dagger.internal.Preconditions.checkNotNull(module.getActivity(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static path used by the activity component; it reads the module again on each call and keeps
     * nothing.
     */
    public static Activity provideActivity(ActivityModule module)
    {
        return dagger.internal.Preconditions.checkNotNull(module.getActivity(), "Cannot return null from a non-@Nullable @Provides method");

    }
}
