/*
 * Shows a list of schedule entries, one row per item. Each item's start time, given in seconds,
 * becomes a Date, and that Date fills a short date field and a clock-time field, followed by the
 * item's name and description.
 */
package com.teltalia.whitelabel.features.home.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.api.models.ScheduleItem
import com.teltalia.whitelabel.features.common.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ScheduleAdapter(private val schedule: List<ScheduleItem>):
        RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder>() {
    companion object {
        /**
         * Both formatters live in the companion object, so every row in every adapter instance
         * uses the same two objects. They use the device locale as read when the class first
         * loads.
         */
        private val shortDateFormat = SimpleDateFormat("M/dd", Locale.getDefault())
        private val timeFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
    }

    override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {
        holder.bind(schedule[position])
    }

    /**
     * The row is inflated with attachToRoot false because the RecyclerView adds the view to its
     * own hierarchy.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder =
        ScheduleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_schedule, parent, false))

    override fun getItemCount(): Int {
        return schedule.size
    }

    inner class ScheduleViewHolder(itemView: View) : BaseViewHolder<ScheduleItem>(itemView) {

        override fun bind(model: ScheduleItem) {
            // startTime is given in seconds
            val date = Date(model.startTime * 1000)
            // The date and time fields come from the same Date and use the device's default time
            // zone.
            itemView. findViewById<TextView>(ViewIds.schedule_item_date).text = shortDateFormat.format(date)
            itemView.findViewById<TextView>(ViewIds.schedule_item_time).text = timeFormat.format(date)
            itemView.findViewById<TextView>(ViewIds.schedule_item_name).text = model.name
            itemView.findViewById<TextView>(ViewIds.schedule_item_description).text = model.description
        }
    }
}
