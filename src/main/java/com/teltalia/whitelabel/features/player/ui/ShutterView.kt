/*
 * Fades a view in and out over a configurable duration, read at construction from a styleable
 * attribute and defaulting to 600 ms. The private state field records which fade is running, so a
 * repeated show() or hide() call does not restart the same animation.
 */
package com.teltalia.whitelabel.features.player.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.teltalia.whitelabel.R.styleable as Styleable

class ShutterView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    var shutterDuration: Long = 600L
        set(value) { field = if (value < 0) 600L else value }

    private var state = STATE_NONE

    fun show() {
        if (visibility == View.GONE && state != STATE_SHOWING) {
            state = STATE_SHOWING
            alpha = 0f
            visibility = View.VISIBLE
            // Starting from alpha 0 while visible makes the fade-in begin from fully transparent.
            animate().setDuration(shutterDuration)
                    .alpha(1f)
                    .withEndAction { state = STATE_NONE }
        }
    }

    fun hide() {
        if (visibility == View.VISIBLE && state != STATE_HIDING) {
            state = STATE_HIDING
            alpha = 1f
            visibility = View.VISIBLE
            animate().setDuration(shutterDuration)
                    .alpha(0f)
                    .withEndAction {
                        // The view is set to GONE only after the fade-out finishes, which is what
                        // lets a later show() pass its GONE check.
                        visibility = View.GONE
                        state = STATE_NONE
                    }
        }
    }

    init {
        val a = this.context.obtainStyledAttributes(
                attrs, Styleable.TwitterFeedView, 0, 0)
        // Index 0 of that styleable array is read as an integer, so a missing attribute yields
        // 600.
        shutterDuration = a.getInteger(0, 600).toLong()

        a.recycle()
    }

    companion object {
        private const val STATE_NONE = 0
        private const val STATE_HIDING = 1
        private const val STATE_SHOWING = 2
    }
}
