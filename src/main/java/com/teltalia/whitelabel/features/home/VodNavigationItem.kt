/*
 * Supplies the home navigation entry for previously aired video, titled from a string resource.
 * Showing it swaps a VodsFragment into the given container and pushes a back-stack entry. The
 * station id reaches the fragment through a bundle key that VodsFragment reads back when it loads.
 */
package com.teltalia.whitelabel.features.home

import android.content.res.Resources
import android.os.Bundle
import android.support.v4.app.FragmentManager
import com.teltalia.WFMZ.R

class VodNavigationItem(private val stationId: Int) : WidgetNavigationView.NavigationItem() {
    
    override fun getTitle(resources: Resources): String {
        return resources.getString(R.string.label_previously_aired)
    }

    override fun show(fragmentManager: FragmentManager, containerId: Int) {
        // A fragment already registered under this tag is reused as is and keeps its original
        // arguments. Only a newly created one receives this item's station id.
        var fragment = fragmentManager.findFragmentByTag("VodNavigationItem") as VodsFragment?
        if (fragment == null) {
            fragment = VodsFragment()
            val args = Bundle()
            args.putInt("VodsFragment:argument:stationid", stationId)
            fragment.arguments = args
        }
        // Because each show adds a back-stack entry, Back reverses the replace using the
        // slide-in-left and slide-out-right pair.
        fragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right_short,
                        R.anim.slide_out_left_short,
                        R.anim.slide_in_left_short,
                        R.anim.slide_out_right_short)
                .addToBackStack("")
                .replace(containerId, fragment, "VodNavigationItem")
                .commit()
    }
    
    override val order: Int
        get() = 3
}
