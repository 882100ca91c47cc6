package com.teltalia.whitelabel.features.common

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.teltalia.whitelabel.features.home.HomeActivity
import com.teltalia.whitelabel.features.home.OutOfMarketActivity
import com.teltalia.whitelabel.features.login.LoginActivity
import com.teltalia.whitelabel.features.resolution.ResolutionActivity

/**
 * Navigation between the app's screens for one activity. Each screen replaces the one before it;
 * once it has navigated, the helper stays inactive until setActive(true).
 */
class ActivityHelper(private val activity: Activity) {

    private var active = true
    private var reloadRequired = false
    private var progress: View? = null

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun setReloadRequired(reloadRequired: Boolean) {
        this.reloadRequired = reloadRequired
    }

    /**
     * Shows an indeterminate progress bar over the activity's content.
     */
    fun showProgress(show: Boolean) {
        if (show && progress == null) {
            progress = ProgressBar(activity).also {
                activity.findViewById<ViewGroup>(android.R.id.content)
                        .addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            }
        }
    }

    fun goHome() = open(HomeActivity::class.java)

    fun openOutOfMarket() = open(OutOfMarketActivity::class.java)

    /**
     * The resolution screen: no connection, no permission or no location.
     */
    fun showError() = open(ResolutionActivity::class.java)

    /**
     * Home is opened again only when a reload was asked for.
     */
    fun reload() {
        if (reloadRequired) {
            reloadRequired = false
            goHome()
        }
    }

    fun showTestMenu() {
        AlertDialog.Builder(activity)
                .setTitle("Test menu")
                .setItems(arrayOf("Login", "Logout")) { _, which ->
                    LoginActivity.start(activity, if (which == 0) 12100 else 12101)
                }
                .show()
    }

    private fun open(target: Class<out Activity>) {
        if (!active) return
        active = false
        activity.startActivity(Intent(activity, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }
}
