/*
 * Root of the injection graph: inject fills the application's fields, and plusActivity builds a
 * child component around one activity's module.
 */
package com.teltalia.whitelabel.core.app

import android.app.Application
import com.teltalia.whitelabel.core.activity.ActivityComponent
import com.teltalia.whitelabel.core.activity.ActivityModule

/**
 * Application-level component; DaggerAppComponent implements it.
 */
interface AppComponent {
    fun plusActivity(module: ActivityModule): ActivityComponent

    fun inject(app: Application)
}
