/*
 * Exposes the Context held by an ActivityModule as a factory value, and fails with a
 * NullPointerException when the module returns null.
 */
package com.teltalia.whitelabel.core.activity;

import android.content.Context;

public final class ContextProvider implements dagger.internal.Factory<Context>
{
    private ActivityModule module;


    public Context get()
    {
        return dagger.internal.Preconditions.checkNotNull(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static path used by the activity component when it builds a HomePresenter; nothing is kept
     * between calls.
     */
    public static Context provideContext(ActivityModule module)
    {
        return dagger.internal.Preconditions.checkNotNull(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");

    }
}
