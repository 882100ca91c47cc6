/*
 * Extensions that move an activity's decor view into or out of full-screen mode by setting system
 * UI visibility flags. Each one writes the flags only when they differ from the current value.
 */
package com.teltalia.whitelabel.common.util

import android.app.Activity
import android.os.Build
import android.view.View

fun Activity.enableImmersiveMode() {
    window.decorView.apply {
        // On KitKat and later, sticky immersive mode lets bars that are swiped in hide again.
        // Older levels get the same flags without it.
        val uiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            else
                (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
        if (systemUiVisibility != uiOptions) systemUiVisibility = uiOptions
    }
}

fun Activity.disableImmersiveMode() {
    window.decorView.apply {
        // Only an exact VISIBLE value (zero) skips the write. Any other combination is reset.
        if (systemUiVisibility == View.SYSTEM_UI_FLAG_VISIBLE) return
        systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }
}
