package com.teltalia.whitelabel.features.player.playback

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Handler
import android.view.OrientationEventListener

/*
 * Class to keep track of the device orientation and lock it
 */
class OrientationLock {

    private var listener: OrientationEventListener? = null
    /**
     * The orientation constant to force the UI into
     */
    var orientation: Int = 0
        private set
    /**
     * An orientation lock was requested
     */
    var lockRequested: Boolean = false
        private set
    /**
     * Angle tolerance in degrees used when matching sensor updates
     */
    var tolerance: Int = 9
        private set
    private var activity: Activity? = null
    private var handler: Handler? = null
    /**
     * Delay before the requested orientation is reset to UNSPECIFIED once the sensor matches the
     * forced orientation.
     */
    private var restoreDelayMs = 500L
    private var restoreRunnable: Runnable = object : Runnable {
        override fun run() {
            // Reset the cycle
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    fun setActivity(value: Activity?) {
        // Cancel any pending restore first, since it targets the previous activity and was posted
        // on the old handler.
        handler?.removeCallbacks(restoreRunnable)
        activity = value
        if (value != null) {
            handler = Handler(value.mainLooper)
        } else {
            handler = null
        }
        updateListener()
    }

    /**
     * The new listener is enabled by lock(), or at once while a lock is still waiting for the
     * sensor.
     */
    private fun updateListener() {
        listener?.disable()
        val hasActivity = activity?.apply {
            listener = createListener(this)
        } != null
        if (!hasActivity) {
            return // no activity to start
        }
        if (orientation != Configuration.ORIENTATION_UNDEFINED) listener?.enable()
    }

    /**
     * Expects a Configuration.ORIENTATION_* constant, because the sensor callback compares against
     * those values.
     */
    fun lock(orientation: Int) {
        lockRequested = true
        this.orientation = orientation
        listener?.enable()
    }

    fun stopListening() {
        listener?.disable()
    }

    private fun createListener(context: Context): OrientationEventListener {
        return object : OrientationEventListener(context) {
            override fun onOrientationChanged(orientation: Int) {
                // Lying flat the sensor reports no angle.
                if (orientation == ORIENTATION_UNKNOWN) return
                val currentOrientation = this@OrientationLock.orientation
                // Raw angles 0..359 from the sensor.
                val sidewaysSensorUpdate = isNear(orientation, 90) || isNear(orientation, 270)
                val uprightSensorUpdate = isNear(orientation, 0) || isNear(orientation, 180)

                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && sidewaysSensorUpdate) {
                    // The UI is being forced to landscape.  Wait for a sideways update before we let it switch back
                    disable()
                    // Clearing the target stops both branches from firing again until the next
                    // lock().
                    this@OrientationLock.orientation = Configuration.ORIENTATION_UNDEFINED
                    handler?.postDelayed(restoreRunnable, restoreDelayMs)
                }
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT && uprightSensorUpdate) {
                    // The UI is being forced to portrait.  Wait for an upright update before we let it switch back
                    disable()
                    this@OrientationLock.orientation = Configuration.ORIENTATION_UNDEFINED
                    handler?.postDelayed(restoreRunnable, restoreDelayMs)
                }
            }

            /**
             * Angles above 180 are folded onto 0..180, so 270 checks as 90 and 200 as 20. With
             * tolerance 9, 81..99 counts as near 90.
             */
            private fun isNear(angle: Int, target: Int): Boolean {
                val rotation = if (angle > 180) angle - 180 else angle
                return (rotation >= target - tolerance && rotation <= target + tolerance)
            }
        }
    }
}
