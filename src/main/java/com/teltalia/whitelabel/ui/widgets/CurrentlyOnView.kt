/*
 * Shows a "currently on" panel: inflates its layout into itself, then fills in the program image,
 * air-time range and name whenever setContentDescription is called. Once inflation finishes, it
 * asks ConfigurationCache for the site configuration. If that configuration has a sponsor image,
 * the image is loaded and tapping it opens the image's link. All instances share one time
 * formatter.
 */
package com.teltalia.whitelabel.ui.widgets

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import com.squareup.picasso.Picasso
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.ConfigurationCache
import com.teltalia.whitelabel.PlaybackManager
import com.teltalia.whitelabel.api.models.SiteImage
import com.teltalia.whitelabel.common.util.normalizeScheme
import kotlinx.android.synthetic.main.layout_currently_on.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CurrentlyOnView : ConstraintLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout(context)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The callback may get a null configuration or find no sponsor image; either case leaves
        // the sponsor view untouched.
        ConfigurationCache.fetch(context) {
            it?.getSiteImageByType(SiteImage.Type.Sponser)?.let { image ->
                setSponsorImage(image)
            }
        }
    }

    fun setContentDescription(description: PlaybackManager.ContentDescription) {
        // A blank URL skips loading, so whatever image was shown before stays visible.
        if (!description.imageUrl.isBlank()) {
            Log.d("LoadingImage", description.imageUrl)
            Picasso.with(this@CurrentlyOnView.context)
                    .load(description.imageUrl.normalizeScheme())
                    .into(currently_on_content_image)
        }

        // Zero or negative air time gives empty text. For example, a start of 2:00 PM and a
        // duration of 1,800,000 ms gives "2:00 PM - 2:30 PM". If that start is still in the
        // future, it becomes "Next: 2:00 PM - 2:30 PM".
        currently_on_program_times.text = if (description.airedOnMs > 0) {
            val aired = Date(description.airedOnMs)
            val ends = Date(description.airedOnMs + description.durationMs)
            var timeRange = "${timeFormat.format(aired)} - ${timeFormat.format(ends)}"
            // Programs that have not started yet are shown as upcoming
            if (description.airedOnMs > System.currentTimeMillis()) {
                timeRange = "Next: $timeRange"
            }
            timeRange
        } else {
            ""
        }

        currently_on_program.text = description.name
    }

    fun setSponsorImage(image: SiteImage) {
        Picasso.with(this@CurrentlyOnView.context)
            .load(image.imageUrl.normalizeScheme())
            .noFade()
            .into(currently_on_sponsor_image)

        val link = image.linkUrl
        // With no link, no listener is set, so a listener from an earlier call stays attached.
        if (!link.isNullOrEmpty()) {
            currently_on_sponsor_image.setOnClickListener {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(link)
                context.startActivity(i)
            }
        }
    }

    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_currently_on, this, true)
    }

    companion object {
        /**
         * The default locale is read once, when the companion initializes, so later locale changes
         * don't affect the format.
         */
        private val timeFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
    }
}
