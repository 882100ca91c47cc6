/*
 * Renders navigation items as text rows titled through each item's getTitle with the adapter's
 * Resources, and reports a tapped item through onItemSelected. The inflated layout's root must be
 * a TextView, because binding casts itemView to one.
 */
package com.teltalia.whitelabel.features.home.adapters

import android.content.res.Resources
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.features.common.BaseViewHolder
import com.teltalia.whitelabel.features.home.WidgetNavigationView.NavigationItem

class NavigationAdapter(val items: List<NavigationItem>,
                        val resources: Resources,
                        val onItemSelected: (item: NavigationItem) -> Unit
):
        RecyclerView.Adapter<NavigationAdapter.NavigationViewHolder>() {
    
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavigationAdapter.NavigationViewHolder {
        return NavigationViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_navigation_item, parent, false))
    }
    
    override fun onBindViewHolder(holder: NavigationAdapter.NavigationViewHolder, position: Int) {
        // Rows follow the given list's order as is; the adapter does no sorting of its own.
        holder.bind(items[position])
    }
    
    override fun getItemCount(): Int = items.size
    
    inner class NavigationViewHolder(itemView: View): BaseViewHolder<NavigationItem>(itemView) {
        override fun bind(model: NavigationItem) {
            (itemView as TextView).text = model.getTitle(resources)
            // The listener is replaced on every bind, so a recycled row reports the item it
            // currently shows.
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    onItemSelected(model)
                }
            })
        }
    }
}
