package com.teltalia.whitelabel.features.common.widgets

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateUtils
import android.util.AttributeSet
import android.widget.TextView
import java.text.DateFormat

/**
 * A TextView that shows a date/time either as text relative to a reference time (such as "5 minutes ago")
 * or as a fixed formatted date/time. The time in use is kept across saved instance state.
 */
class DateTimeTextView(context: Context, attrs: AttributeSet) : TextView(context, attrs) {

    companion object {
        private const val KEY_STATE_SUPER = "datetimetextview:superstate"
        private const val KEY_STATE_TIME = "datetimetextview:timeMs"
    }

    /** Formatted text; not updated by this view. */
    private var formattedText = ""

    /** Retains the time (in milliseconds) associated with the date/time */
    private var referenceTimeMs = -1L

    /*
     * Called by convention from system when a UI menu/config change occurs (such as rotating the device) so the
     * activity can preserve its state (such as date/time we are displaying)
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val state = Bundle()
        // The super state is wrapped in a Bundle, and onRestoreInstanceState must unwrap it with
        // the same keys.
        state.putParcelable(KEY_STATE_SUPER, superState)
        state.putLong(KEY_STATE_TIME, referenceTimeMs)
        return state
    }

    /** Reverses actions from onSaveInstanceState. Restores the state of the TextView when the activity is re-created due to UI change.  */
    override fun onRestoreInstanceState(savedState: Parcelable?) {
        var state = savedState
        if (state is Bundle) {
            val bundle = state

            val poppedTimeMs = bundle.getLong(KEY_STATE_TIME, -1)
            // -1 means no time was ever set. Restoring always goes through setReferenceTime, so
            // the text comes back relative to the current time.
            if (poppedTimeMs > -1) {
                setReferenceTime(poppedTimeMs)
            }

            // super must get back its own state, not the wrapping Bundle.
            state = bundle.getParcelable(KEY_STATE_SUPER)
        }

        super.onRestoreInstanceState(state)
    }

    /** Sets a single unchanging formatted date/time, such as "Jan 12 9:23" */
    fun setFormattedTime(time: Long, format: DateFormat) {
        referenceTimeMs = time
        text = format.format(time)
    }

    /**
     * Sets a relative reference time used to display as text, such as "1 minute ago".
     */
    fun setReferenceTime(time: Long) {
        referenceTimeMs = time
        // The text is relative to the moment of this call and does not refresh by itself. Spans
        // under a minute are not shown finer than minutes.
        text = DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString()
    }
}
