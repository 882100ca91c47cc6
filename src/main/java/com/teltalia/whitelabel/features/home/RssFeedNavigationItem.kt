/*
 * Navigation entry titled with a feed's name that shows that feed's articles in the given
 * container, with slide animations and a back-stack entry.
 */
package com.teltalia.whitelabel.features.home

import android.content.res.Resources
import android.support.v4.app.FragmentManager
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.api.models.RssFeed

class RssFeedNavigationItem(val feed: RssFeed) : WidgetNavigationView.NavigationItem() {
    override val order: Int
        get() = 100

    override fun getTitle(resources: Resources): String {
        return feed.name
    }

    override fun show(fragmentManager: FragmentManager, containerId: Int) {
        // An existing fragment under the tag is reused and pointed at this feed through
        // setFeedUrl, so switching feeds reloads the same instance.
        var fragment = fragmentManager.findFragmentByTag(TAG_RSS_NAV) as RssArticlesFragment?

        if (fragment == null) {
            fragment = RssArticlesFragment()
        }

        fragment.title = feed.name
        fragment.setFeedUrl(feed.url)

        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right_short, R.anim.slide_out_left_short, R.anim.slide_in_left_short, R.anim.slide_out_right_short)
                .addToBackStack("")
                .replace(containerId, fragment, TAG_RSS_NAV)
                .commit()
    }

    companion object {
        private const val TAG_RSS_NAV = "RssArticleNavigationItem"
    }
}
