/*
 * Lists channels with a logo, a name and the program airing now; tapping a row hands a
 * ChannelSource to PlaybackManager. Schedules are fetched on first bind and stored on the Channel
 * itself, so later binds render at once. Because holders are recycled, each one remembers its
 * current channel and ignores schedule replies for any channel it no longer shows. Every row
 * formats times with one shared h:mm a formatter.
 */
package com.teltalia.whitelabel.features.home.adapters

import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.PlaybackManager
import com.teltalia.whitelabel.ApiClientProvider
import com.teltalia.whitelabel.api.ApiException
import com.teltalia.whitelabel.api.Callback
import com.teltalia.whitelabel.api.Result
import com.teltalia.whitelabel.api.models.Channel
import com.teltalia.whitelabel.api.models.Schedule
import com.teltalia.whitelabel.common.util.normalizeScheme
import com.teltalia.whitelabel.features.common.BaseViewHolder
import com.teltalia.whitelabel.features.player.sources.ChannelSource
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChannelListAdapter(private val channels: List<Channel>) : RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder>() {
    
    override fun onCreateViewHolder(parent: ViewGroup ,viewType: Int): ChannelViewHolder {
        return ChannelViewHolder(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.list_item_channel, parent, false))
    }

    override fun onBindViewHolder(holder: ChannelViewHolder , position: Int) {
        holder.bind(channels[position])
    }

    override fun getItemCount() = channels.size


    inner class ChannelViewHolder(itemView: View) : BaseViewHolder<Channel>(itemView) {

        /**
         * Holds the last logo URL loaded, or empty when the channel has no images.
         */
        private var imageUrl = ""
        /** The channel this row shows now; a schedule reply for another one is dropped. */
        private var channel: Channel? = null

        override fun bind(model: Channel) {

            val view = itemView
            channel = model

            // Only the first image's large URL is used as the logo.
            if (model.images.isNotEmpty()) {
                imageUrl = model.images.first().largeImageUrl
                Log.d("LoadingImage", imageUrl)
                with(view.context) {
                    Picasso.with(this).load(imageUrl.normalizeScheme())
                            .into(view.findViewById<ImageView>(ViewIds.channel_item_image))
                }
            } else {
                imageUrl = ""
                // No path: cancels a load still on its way and clears the previous channel's logo.
                Picasso.with(view.context).load(null as String?).into(view.findViewById<ImageView>(ViewIds.channel_item_image))
            }
            view.findViewById<TextView>(ViewIds.channel_item_name).apply {
                text = model.name
            }

            // The v2 schedule is fetched only when none is cached. The result is stored on the
            // model even if the row was rebound, so the next bind of that channel uses it
            // directly.
            if (!model.hasSchedule()){
                ApiClientProvider
                        .getClient(view.context)
                        .whitelabelService
                        .getSchedule(model.scheduleUrls["v2"], object : Callback<Schedule>(){
                            override fun success(result: Result<Schedule>) {
                                model.schedule = result.data
                                // This is an identity check rather than equality, because the
                                // holder may now display a different Channel instance.
                                if (channel === model) showSchedule(model.schedule, itemView)
                            }

                            override fun failure(e: ApiException) {
                                // On failure the program, time and live badge are blanked instead
                                // of leaving the previous channel's text.
                                if (channel === model) showSchedule(null, itemView)
                            }
                        })
            } else {
                showSchedule(model.schedule, itemView)
            }

            view.setOnClickListener(ChannelClickListener(view, this, model))
        }

        /**
         * All three fields start empty or hidden. A null schedule, an empty one or no current item
         * therefore leaves the row blank.
         */
        fun showSchedule(schedule: Schedule?, layout: View) {
            var programName = ""
            var timeText = ""
            var liveVisibility = View.GONE

            if (schedule != null && schedule.hasItems()) {
                val scheduleItem = schedule.getCurrentScheduleItem()

                if (scheduleItem != null) {
                    // Times are seconds since the epoch, and multiplying by 1000L gives Long
                    // milliseconds; for example, 1500000000 becomes 1500000000000.
                    val startDate = Date(scheduleItem.startTime * 1000L)
                    val endDate = Date(scheduleItem.endTime * 1000L)

                    // For example, 19:00 to 19:30 renders as "7:00 PM - 7:30 PM" under an English
                    // default locale.
                    timeText = "${timeFormat.format(startDate)} - ${timeFormat.format(endDate)}"

                    programName = scheduleItem.name
                    liveVisibility = if (scheduleItem.isLive) {View.VISIBLE }else{ View.GONE }
                }
            }

            layout.findViewById<TextView>(ViewIds.channel_item_program).text = programName
            layout.findViewById<TextView>(ViewIds.channel_item_time).text = timeText
            layout.findViewById<ImageView>(ViewIds.channel_item_live).visibility = liveVisibility
        }

        /**
         * Captures the channel bound at that moment, and each bind sets a new listener. A tap
         * therefore plays the row's current channel.
         */
        private inner class ChannelClickListener(
                private val itemView: View,
                private val holder: ChannelViewHolder,
                private val channel: Channel
        ): View.OnClickListener {

            override fun onClick(v: View) = with(itemView){
                val apiClient = ApiClientProvider.getClient(context)
                val apiService = apiClient.whitelabelService
                // Builds a ChannelSource from the channel and the client's whitelabel service, and
                // passes it to PlaybackManager.
                PlaybackManager.load(ChannelSource(channel, apiService))
            }


        }
    }

    companion object {
        /**
         * One formatter serves all holders and is built with the default locale when the class is
         * first used.
         */
        private val timeFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
    }

}
