/*
 * Builds the root injection component at app start, injects the app, then starts analytics;
 * appComponent() fails if called before onCreate sets it.
 */
package com.teltalia.whitelabel.core.app

import android.app.Application
import com.teltalia.whitelabel.features.analytics.Analytics

class WhitelabelApplication : Application() {

    private lateinit var appComponent: AppComponent

    override fun onCreate() {
        super.onCreate()
        appComponent = DaggerAppComponent.builder().setModule(AppModule(this)).build()
        appComponent.inject(this)
        Analytics.init(this)
    }

    fun appComponent(): AppComponent = appComponent
}
