package com.teltalia.whitelabel.core.app

import android.app.Application

class WhitelabelApplication : Application() {

    private lateinit var appComponent: AppComponent

    override fun onCreate() {
        super.onCreate()
        appComponent = DaggerAppComponent.builder().setModule(AppModule(this)).build()
        appComponent.inject(this)
    }

    fun appComponent(): AppComponent = appComponent
}
