/*
 * Wraps one activity for injection, offering it also as a Context and building an ActivityHelper
 * bound to it.
 */
package com.teltalia.whitelabel.core.activity

import android.app.Activity
import android.content.Context
import com.teltalia.whitelabel.features.common.ActivityHelper

class ActivityModule(val activity: Activity) {

    val context: Context
        get() = activity

    companion object {
        @JvmStatic
        fun provideActivityHelper(activity: Activity): ActivityHelper = ActivityHelper(activity)
    }
}
