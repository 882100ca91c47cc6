/*
 * Supplies an ActivityHelper made by ActivityModule.provideActivityHelper from an Activity, and
 * raises a NullPointerException with the given message when that method returns null.
 */
package com.teltalia.whitelabel.core.activity;

import android.app.Activity;

import com.teltalia.whitelabel.features.common.ActivityHelper;

public final class ActivityHelperProvider implements dagger.internal.Factory<ActivityHelper>
{
    private javax.inject.Provider<Activity> activityProvider;


    public ActivityHelper get()
    {
        return dagger.internal.Preconditions.checkNotNull(ActivityModule.provideActivityHelper(activityProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static path used by the activity component, which passes the Activity directly; a new helper
     * is built on every call.
     */
    public static ActivityHelper provideActivityHelper(Activity activity)
    {
        return dagger.internal.Preconditions.checkNotNull(ActivityModule.provideActivityHelper(activity), "Cannot return null from a non-@Nullable @Provides method");
    }
}
