/*
 * Shows a station's on-demand videos by fetching them for the station id in its arguments and
 * filling a RecyclerView through a VodAdapter. The first load runs once the activity exists and
 * shows a progress bar. Pull-to-refresh instead clears the client cache and fetches again.
 * Dependencies come from the hosting HomeActivity's component. The reply callbacks look views up
 * afresh and skip any update once the view is gone.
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
import com.squareup.picasso.Picasso
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.api.Callback
import com.teltalia.whitelabel.api.Result
import com.teltalia.whitelabel.api.WhitelabelApiClient
import com.teltalia.whitelabel.api.models.VodsResponse
import com.teltalia.whitelabel.core.fragment.FragmentModule
import com.teltalia.whitelabel.features.common.BaseFragment
import com.teltalia.whitelabel.features.home.adapters.VodAdapter
import javax.inject.Inject

class VodsFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    
    @Inject lateinit var whitelabelClient: WhitelabelApiClient
    
    @Inject lateinit var picasso: Picasso
    
    override fun onRefresh() {
        loadVods(true)
    }
    
    /**
     * The unchecked cast throws ClassCastException if the host is not a HomeActivity.
     */
    override fun inject() {
        (activity as HomeActivity).component
                .plusFragment(FragmentModule(this))
                .injectVods(this)
    }
    
    override val layoutId: Int
        get() = R.layout.fragment_vods
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val vodList = view.findViewById<RecyclerView>(ViewIds.vod_list)
        vodList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // Both !! throw if the fragment has no context or the drawable cannot be resolved.
        divider.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.item_divider_dark)!!)
        view.findViewById<RecyclerView>(ViewIds.vod_list).addItemDecoration(divider)
        
        val refreshLayout = view.findViewById<SwipeRefreshLayout>(ViewIds.vod_list_refresh_layout)
        refreshLayout.setOnRefreshListener(this)
    }
    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        title = resources.getString(R.string.label_previously_aired)
        // Passing false keeps the cache and shows the progress bar for this first fetch.
        loadVods(false)
    }
    
    /**
     * When refresh is true, the swipe gesture already shows its own spinner, so only the cache is
     * cleared. Otherwise the progress bar is shown instead.
     */
    private fun loadVods(refresh: Boolean) {
        if (refresh)
            whitelabelClient.clearCache()
        else {
            val progressBar = view?.findViewById<ContentLoadingProgressBar>(ViewIds.vods_loading)
            progressBar?.show()
        }
        val service = whitelabelClient.whitelabelService
        // With no argument bundle the id is null and -1 is sent. A bundle lacking the key gives 0.
        val stationId = arguments?.getInt("VodsFragment:argument:stationid")
        service.getVods(stationId ?: -1, object : Callback<VodsResponse>() {
            public override fun success(result: Result<VodsResponse>) {
                // The reply can arrive after onDestroyView, when view is null, so the adapter is
                // only set while the view exists.
                val vodList = this@VodsFragment.view?.findViewById<RecyclerView>(ViewIds.vod_list)
                if (vodList != null) {
                    val adapter = VodAdapter(result.data.onDemand, picasso)
                    vodList.adapter = adapter
                }
            }
            
            // This stops both indicators, whichever one this load started.
            override fun complete() {
                val refreshLayout = this@VodsFragment.view?.findViewById<SwipeRefreshLayout>(ViewIds.vod_list_refresh_layout)
                if (refreshLayout != null)
                    refreshLayout.isRefreshing = false
                val progressBar = this@VodsFragment.view?.findViewById<ContentLoadingProgressBar>(ViewIds.vods_loading)
                progressBar?.hide()
            }
        })
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
