/*
 * Lists in-market channels from the repository in a vertical list with dividers and reloads them
 * on pull-to-refresh. The first load starts once the activity is created and shows a loading
 * indicator, while a swipe clears the repository cache before reloading. Success and failure both
 * stop the refresh animation and hide the indicator. The safe calls skip any view that is no
 * longer present when the callback arrives.
 */
package com.teltalia.whitelabel.features.home

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.api.WhitelabelApiClient
import com.teltalia.whitelabel.api.models.Channel
import com.teltalia.whitelabel.core.fragment.FragmentModule
import com.teltalia.whitelabel.channel.ChannelRepository
import com.teltalia.whitelabel.features.common.BaseFragment
import com.teltalia.whitelabel.features.home.adapters.ChannelListAdapter
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_channels.*
import kotlinx.android.synthetic.main.fragment_channels.view.*

class ChannelsFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    @Inject lateinit var apiClient: WhitelabelApiClient
    @Inject lateinit var channelRepo: ChannelRepository

    // Casts the host to HomeActivity, so this fragment can only be attached to that activity; the
    // injection fills apiClient and channelRepo.
    override fun inject() {
        (activity as HomeActivity).component.plusFragment(FragmentModule(this)).injectChannels(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.channel_list.run {
            layoutManager = LinearLayoutManager(this@ChannelsFragment.context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(this@ChannelsFragment.context, DividerItemDecoration.VERTICAL).apply {
                setDrawable(ContextCompat.getDrawable(this@ChannelsFragment.context!!, R.drawable.item_divider_dark)!!)
            })
        }
        // Registers this fragment so that a swipe calls onRefresh, which reloads with refresh set
        // to true.
        channel_list_refresh_layout.setOnRefreshListener(this)
    }

    override val layoutId: Int
        get() = R.layout.fragment_channels

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        title = resources.getString(R.string.label_channels)
        loadChannels(false)
    }

    override fun onRefresh() {
        loadChannels(true)
    }

    private fun loadChannels(refresh: Boolean) {
        // A swipe already shows the layout's own spinner, so only the cache is cleared here; a
        // first load shows channels_loading instead.
        if (refresh) channelRepo.clearCache() else channels_loading?.show()
        channelRepo.getInMarketChannels(object : ChannelRepository.ChannelCallback {
            override fun onSuccess(data: List<Channel>) {
                // Each success installs a fresh adapter, replacing whatever list was shown before.
                channel_list?.adapter = ChannelListAdapter(data)
                channel_list_refresh_layout?.apply {
                    isRefreshing = false
                }
                channels_loading?.hide()
            }

            // On failure the previously shown adapter, if any, stays in place.
            override fun onFailure() {
                channel_list_refresh_layout?.apply {
                    isRefreshing = false
                }
                channels_loading?.hide()
            }
        })
    }
}
