/*
 * Navigation entry titled with the schedule label that opens a ScheduleFragment for its schedule
 * URL.
 */
package com.teltalia.whitelabel.features.home

import android.content.res.Resources
import android.os.Bundle
import android.support.v4.app.FragmentManager
import com.teltalia.WFMZ.R

/**
 * scheduleUrl is a var so NavigationItemManager.addSchedule can update it in place.
 */
class ScheduleNavigationItem(var scheduleUrl: String) : WidgetNavigationView.NavigationItem() {

    override fun getTitle(resources: Resources): String {
        return resources.getString(R.string.label_schedule)
    }

    override fun show(fragmentManager: FragmentManager, containerId: Int) {
        // A reused fragment keeps the arguments it was created with, so a changed scheduleUrl only
        // reaches a newly created one.
        var fragment = fragmentManager.findFragmentByTag(TAG_SCHEDULE_NAV) as ScheduleFragment?

        if (fragment == null) {
            fragment = ScheduleFragment()

            val bundle = Bundle()
            // Resolves to this class's own constant, which matches ScheduleFragment's key.
            bundle.putString(ARG_SCHEDULE_URL, scheduleUrl)
            fragment.arguments = bundle
        }

        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right_short, R.anim.slide_out_left_short, R.anim.slide_in_left_short, R.anim.slide_out_right_short)
                .addToBackStack("")
                .replace(containerId, fragment, TAG_SCHEDULE_NAV)
                .commit()
    }

    override val order: Int
        get() = 2

    companion object {
        private const val TAG_SCHEDULE_NAV = "ScheduleNavigationItem"
        const val ARG_SCHEDULE_URL = "ScheduleFragment:argument:schedule_url"
    }
}
