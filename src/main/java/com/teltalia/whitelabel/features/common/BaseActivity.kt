package com.teltalia.whitelabel.features.common

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.teltalia.whitelabel.core.activity.ActivityComponent
import com.teltalia.whitelabel.core.app.WhitelabelApplication

/**
 * Builds the activity component and injects the subclass in onCreate; the component is kept for the
 * fragments. onResumed/onPaused are the subclasses' hooks for onResume/onPause.
 */
abstract class BaseActivity : AppCompatActivity() {

    lateinit var helper: ActivityHelper

    lateinit var component: ActivityComponent

    protected abstract fun createComponent(): ActivityComponent

    protected abstract fun injectComponent(component: ActivityComponent)

    override fun onCreate(savedInstanceState: Bundle?) {
        component = createComponent()
        injectComponent(component)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        onResumed()
    }

    override fun onPause() {
        onPaused()
        super.onPause()
    }

    protected open fun onResumed() {
    }

    protected open fun onPaused() {
    }

    fun app() = application as WhitelabelApplication
}
