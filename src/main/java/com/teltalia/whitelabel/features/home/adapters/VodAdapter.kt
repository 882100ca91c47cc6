/*
 * Shows a list of on-demand videos with Picasso. Each row gets a thumbnail, title, description and
 * air date. Tapping a row builds a content description and a VodSource, then passes both to
 * PlaybackManager to start playback. The image URL chosen during bind is kept on the holder so the
 * click handler can reuse it as artwork.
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
import com.teltalia.whitelabel.ApiClientProvider
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.PlaybackManager
import com.teltalia.whitelabel.api.models.Vod
import com.teltalia.whitelabel.common.util.normalizeScheme
import com.teltalia.whitelabel.features.common.BaseViewHolder
import com.teltalia.whitelabel.features.common.widgets.DateTimeTextView
import com.teltalia.whitelabel.features.player.sources.VodSource
import java.text.SimpleDateFormat
import java.util.Locale

class VodAdapter(private val vods: List<Vod>, val picasso: Picasso):
        RecyclerView.Adapter<VodAdapter.VodViewHolder>() {

    companion object {
        private val dateFormat = SimpleDateFormat("M/d/yyyy", Locale.getDefault())
    }

    override fun onBindViewHolder(holder: VodViewHolder, position: Int) {
        holder.bind(vods[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VodViewHolder =
        VodViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_vod, parent, false))

    override fun getItemCount(): Int {
        return vods.size
    }

    inner class VodViewHolder(itemView: View) : BaseViewHolder<Vod>(itemView) {
        /**
         * Holds the URL picked in the latest bind. It is reset to "" when the item has no images,
         * so a recycled holder never carries artwork over from an earlier row.
         */
        private var imageUrl: String = ""

        override fun bind(model: Vod) {
            if (model.images.isNotEmpty()) {
                // Only the first image's large URL is used, and its scheme is normalized before
                // loading.
                imageUrl = model.images.first().largeImageUrl
                Log.d("LoadingImage", imageUrl)
                picasso
                        .load(imageUrl.normalizeScheme())
                        .into(itemView.findViewById<ImageView>(ViewIds.vod_item_image))
            } else {
                imageUrl = ""
                // When the item has no images, the bundled generic artwork is loaded instead.
                picasso.load(R.drawable.generic_vod).into(itemView.findViewById<ImageView>(ViewIds.vod_item_image))
            }
            itemView.findViewById<TextView>(ViewIds.vod_item_title).text = model.name
            itemView.findViewById<TextView>(ViewIds.vod_item_description).text = model.description
            // airDate is in seconds. For example, 86,400 becomes 86,400,000 ms, which is one day
            // after the epoch.
            itemView.findViewById<DateTimeTextView>(ViewIds.vod_item_aired)
                .setFormattedTime(model.airDate * 1000, dateFormat)
            // The listener is replaced on every bind and captures this model, so a recycled row
            // always plays the item it currently shows.
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    // duration is multiplied by 1000 and then converted to Long, while airDate is
                    // widened by multiplying with 1000L. Both are passed to PlaybackManager in
                    // milliseconds.
                    var contentDescription = PlaybackManager.ContentDescription(model.name, model.description,
                            (model.duration * 1000).toLong(), model.airDate * 1000L, imageUrl)
                    // The API client's service is looked up at click time from the row's context,
                    // not during bind.
                    PlaybackManager.load(VodSource(model,
                            ApiClientProvider.getClient(itemView.context).whitelabelService),
                            contentDescription)
                }
            })
        }
    }
}
