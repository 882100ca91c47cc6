/*
 * Shows a schedule list with pull-to-refresh, fetched from the URL in its ARG_SCHEDULE_URL
 * argument. The first load starts in onActivityCreated and refreshes come from the swipe gesture.
 * Both go through loadSchedule, whose callback installs a new ScheduleAdapter on success and stops
 * the spinners in complete. The last result is kept in schedule, so onResume can redraw rows
 * without fetching.
 */
package com.teltalia.whitelabel.features.home

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ContentLoadingProgressBar
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.api.Callback
import com.teltalia.whitelabel.api.Result
import com.teltalia.whitelabel.api.WhitelabelApiClient
import com.teltalia.whitelabel.api.models.Schedule
import com.teltalia.whitelabel.core.fragment.FragmentModule
import com.teltalia.whitelabel.features.common.BaseFragment
import com.teltalia.whitelabel.features.home.adapters.ScheduleAdapter
import javax.inject.Inject

class ScheduleFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * lateinit: reading it before inject() has run throws UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var whitelabelClient: WhitelabelApiClient

    private var schedule: Schedule? = null

    override val layoutId: Int
        get() = R.layout.fragment_schedule

    override fun inject() {
        (activity as HomeActivity).component.plusFragment(FragmentModule(this)).injectSchedule(this)
    }

    /**
     * onActivityCreated follows onViewCreated, so the loading bar shown by loadSchedule already
     * exists here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        title = resources.getString(R.string.label_schedule)

        loadSchedule(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(ViewIds.schedule_list).run {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            val itemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            val divider = ContextCompat.getDrawable(requireContext(), R.drawable.item_divider_dark)
            itemDecoration.setDrawable(divider!!)
            this.addItemDecoration(itemDecoration)
        }

        view.findViewById<SwipeRefreshLayout>(ViewIds.schedule_list_refresh_layout).setOnRefreshListener(this)
    }

    override fun onResume() {
        super.onResume()

        // Only rebinds existing rows; nothing is fetched again.
        schedule?.let {
            val today = it.currentScheduleItem

            view!!.findViewById<RecyclerView>(ViewIds.schedule_list).adapter?.notifyDataSetChanged()
        }
    }

    override fun onRefresh() {
        loadSchedule(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A refresh clears the client's cache so the request is not answered from it, and skips the
     * loading bar since the swipe spinner is already visible.
     */
    private fun loadSchedule(refresh: Boolean) {
        if (refresh) {
            whitelabelClient.clearCache()
        } else {
            view?.findViewById<ContentLoadingProgressBar>(ViewIds.schedule_loading)?.show()
        }

        // A missing argument gives an empty URL, which is still requested.
        val scheduleUrl: String = arguments?.getString(ARG_SCHEDULE_URL) ?: ""

        whitelabelClient.getWhitelabelService().getSchedule(scheduleUrl, object : Callback<Schedule>() {
            override fun success(result: Result<Schedule>) {
                // Each success replaces the adapter rather than updating the old one.
                schedule = result.data
                val today = schedule?.currentScheduleItem
                view?.findViewById<RecyclerView>(ViewIds.schedule_list)?.adapter = ScheduleAdapter(schedule!!.items)
            }

            override fun complete() {
                // Stops whichever indicator the call started: the swipe spinner for refreshes, the
                // loading bar for the first load.
                view?.findViewById<SwipeRefreshLayout>(ViewIds.schedule_list_refresh_layout)?.isRefreshing = false
                view?.findViewById<ContentLoadingProgressBar>(ViewIds.schedule_loading)?.hide()
            }
        })
    }

    companion object {
        /**
         * Same string as ScheduleNavigationItem.ARG_SCHEDULE_URL, which writes the value read
         * here; the two must stay equal.
         */
        const val ARG_SCHEDULE_URL = "ScheduleFragment:argument:schedule_url"
    }
}
