/*
 * Items are sorted by their order value and handed to a NavigationAdapter. Its selection callback
 * asks the chosen item to show itself through the host activity's support fragment manager. The
 * container id comes from the view's styled attributes and stays -1 when that attribute is
 * missing.
 */
package com.teltalia.whitelabel.features.home

import android.content.Context
import android.content.res.Resources
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.R.styleable as Styleable
import com.teltalia.whitelabel.features.home.adapters.NavigationAdapter

/**
 * A list of navigation items; selecting one shows it in the container set by the view's attributes.
 */
class WidgetNavigationView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

    private var items: List<NavigationItem> = emptyList()

    private var containerId: Int = -1

    private var adapter: NavigationAdapter? = null

    init {
        val styled = context.obtainStyledAttributes(attrs, Styleable.WidgetNavigationView, 0, 0)
        // Index 0 is the first attribute of the WidgetNavigationView styleable, and recycle must
        // follow so the TypedArray is released.
        containerId = styled.getResourceId(0, -1)
        styled.recycle()
        setupRecyclerView()
    }

    fun setNavigationItems(items: List<NavigationItem>) {
        // sortedWith is stable, so items with equal order keep the order they were passed in.
        this.items = items.sortedWith(ItemOrderComparator())
        adapter = NavigationAdapter(this.items, resources, ::onNavigationItemSelected)
        setAdapter(adapter)
    }

    private fun setupRecyclerView() {
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(context!!, R.drawable.item_divider)!!)
        })
    }

    private fun onNavigationItemSelected(item: NavigationItem) {
        // Assumes the view's context is a FragmentActivity; any other context throws
        // ClassCastException.
        val fm = (context as FragmentActivity).supportFragmentManager

        item.show(fm, containerId)
    }

    private class ItemOrderComparator : Comparator<NavigationItem> {
        override fun compare(lhs: NavigationItem, rhs: NavigationItem): Int {
            return compareValues(lhs.order, rhs.order)
        }
    }

    /**
     * Subclasses provide the row title, the sort position and what happens when the row is
     * selected.
     */
    abstract class NavigationItem {
        abstract fun getTitle(resources: Resources): String
        abstract val order: Int
        abstract fun show(fragmentManager: FragmentManager, containerId: Int)
    }
}
