/*
 * Tracks which item of a Schedule is current and tells listeners when it changes, by posting a
 * runnable on a Handler timed to the current item's end. start stores the schedule, times the
 * first change and reports the current item with a null previous item. Each time the runnable
 * fires, it reads the current item again, reports it and times the next change. offsetSeconds
 * shifts the clock used for timing, and stop cancels the pending runnable and clears the tracked
 * items.
 */
package com.teltalia.whitelabel

import android.os.Handler
import android.util.Log
import com.teltalia.whitelabel.api.models.Schedule
import com.teltalia.whitelabel.api.models.ScheduleItem

class ScheduleMonitor private constructor() {
    interface Listener {
        fun onItemChanged(previous: ScheduleItem?, current: ScheduleItem?)
    }

    companion object {
        private val instanceLazy = lazy { ScheduleMonitor() }
        val instance: ScheduleMonitor
            get() = instanceLazy.value
        /**
         * Handler() binds to the Looper of the thread that first uses the companion, so runnables
         * and listener calls run on that thread.
         */
        private val handler = Handler()
    }

    private lateinit var activeSchedule: Schedule
    private var previousItem: ScheduleItem? = null
    private var currentItem: ScheduleItem? = null
    private var offsetSeconds: Long = 0

    private val changeRunnable = Runnable {
        val nextItem = activeSchedule.currentScheduleItem
        notifyListeners(currentItem, nextItem)
        scheduleNext(nextItem, offsetSeconds)
    }

    private val listeners = mutableListOf<ScheduleMonitor.Listener>()

    fun addListener(listener: ScheduleMonitor.Listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: ScheduleMonitor.Listener) {
        listeners.remove(listener)
    }

    fun start(schedule: Schedule?, offsetSeconds: Long = 0) {
        // Any pending change is cancelled first, so a restart or a null schedule never leaves an
        // old timer running.
        handler.removeCallbacks(changeRunnable)
        if (schedule == null) {
            return
        }
        activeSchedule = schedule

        val nextItem = activeSchedule.currentScheduleItem
        scheduleNext(nextItem, offsetSeconds)
        notifyListeners(null, nextItem)
    }

    fun stop() {
        previousItem = null
        currentItem = null
        handler.removeCallbacks(changeRunnable)
    }

    private fun scheduleNext(item: ScheduleItem?, offset: Long) {
        previousItem = currentItem
        currentItem = item
        this.offsetSeconds = offset
        val currentTimeSeconds = System.currentTimeMillis() / 1000
        // schedule times are in seconds; fire one second after the item ends
        val msUntilNextItem = ((currentItem?.endTime ?: 0L) - (currentTimeSeconds + offsetSeconds)) * 1000 + 1000
        // For example, endTime 1000, a current time of 990 s and an offset of 5 give
        // (1000-995)*1000+1000 = 6000 ms. A null item counts as ending at 0, which makes the delay
        // negative and sends control to the fallback branches.
        if (msUntilNextItem > 0 && activeSchedule.hasItems()) {
            Log.d("ScheduleMonitor", "Scheduling future program change in ${msUntilNextItem / 1000}s")
            handler.postDelayed(changeRunnable, msUntilNextItem)
        } else {
            if (activeSchedule.hasItems()) {
                if (activeSchedule.isLooping) {
                    Log.d("ScheduleMonitor", "program has already expired, but schedule is set to loop, using next program start time instead")
                    val nextLive = activeSchedule.nextLiveScheduleItem ?: run {
                        Log.d("ScheduleMonitor", "no live programs can be found, aborting...")
                        return
                    }
                    val length = (nextLive.startTime  - (currentTimeSeconds + offsetSeconds)) * 1000 + 1000
                    handler.postDelayed(changeRunnable, length)
                } else {
                    Log.d("ScheduleMonitor", "program has already expired, but schedule has more, attempting to resolve")
                    // Posts with no delay, so the runnable reads the current item again straight
                    // away.
                    handler.post(changeRunnable)
                }
            } else {
                Log.d("ScheduleMonitor", "Empty schedule...really?!")
                notifyListeners(null, null)
            }
        }
    }

    private fun notifyListeners(previous: ScheduleItem?, current: ScheduleItem?) {
        // Iterates over a copy so a listener can add or remove listeners during the callback.
        listeners.toList().forEach { it.onItemChanged(previous, current) }
    }
}
