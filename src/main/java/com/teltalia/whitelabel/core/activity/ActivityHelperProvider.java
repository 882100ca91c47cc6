package com.teltalia.whitelabel.core.activity;

import android.app.Activity;

import com.teltalia.whitelabel.features.common.ActivityHelper;

public final class ActivityHelperProvider implements a.a.b_2<ActivityHelper>
{
    private javax.a.a_2<Activity> activityProvider;

    @Override
    public ActivityHelper b()
    {
        return get();
    }

    public ActivityHelper get()
    {
        return a.a.c_2.a(ActivityModule.provideActivityHelper(activityProvider.b()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Takes the activity itself rather than a provider, so the caller chooses which activity the
     * helper is built from; delegates to ActivityModule.
     */
    public static ActivityHelper provideActivityHelper(Activity activity)
    {
        return a.a.c_2.a(ActivityModule.provideActivityHelper(activity), "Cannot return null from a non-@Nullable @Provides method");
    }
}
