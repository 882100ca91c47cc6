/*
 * Navigation entry for the channel list. With exactly one channel it is titled after that channel
 * and selecting it starts playback at once; otherwise selecting it opens ChannelsFragment in the
 * given container.
 */
package com.teltalia.whitelabel.features.home

import android.content.Context
import android.content.res.Resources
import android.support.v4.app.FragmentManager
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.PlaybackManager
import com.teltalia.whitelabel.ApiClientProvider
import com.teltalia.whitelabel.api.models.Channel
import com.teltalia.whitelabel.features.player.sources.ChannelSource

internal class ChannelsNavigationItem(private val channels: List<Channel>, private val ctx: Context)
    : WidgetNavigationView.NavigationItem() {

    override fun getTitle(resources: Resources): String {
        // For example, a single channel named X gives label_channel formatted with X, while zero
        // or several channels give the plain label_channels.
        return if (channels.size == 1) {
            resources.getString(R.string.label_channel, channels.first().name)
        } else {
            resources.getString(R.string.label_channels)
        }
    }

    /**
     * WidgetNavigationView sorts its items by this value in ascending order.
     */
    override val order: Int
        get() = 1

    override fun show(fragmentManager: FragmentManager, containerId: Int) {

        if (channels.size == 1) {
            val channel = channels.first()
            PlaybackManager.load(ChannelSource(channel,  ApiClientProvider.getClient(ctx).whitelabelService))
        } else {
            // Reuses a fragment already registered under the tag rather than creating a second
            // one.
            val fragment = (fragmentManager.findFragmentByTag(fragmentTag) as ChannelsFragment?) ?: ChannelsFragment()

            // Adding to the back stack lets Back return to the previous screen, and the last two
            // animations are used for that pop.
            fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right_short, R.anim.slide_out_left_short,
                    R.anim.slide_in_left_short, R.anim.slide_out_right_short)
                .addToBackStack("")
                .replace(containerId, fragment, fragmentTag)
                .commit()
        }
    }

    companion object {
        private const val fragmentTag = "ChannelsNavigationItem"
    }
}
