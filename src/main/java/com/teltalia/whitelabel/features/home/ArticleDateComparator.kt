/*
 * Sorts RSS items newest first by reversing the compareValues arguments; null dates go last.
 */
package com.teltalia.whitelabel.features.home

import com.teltalia.whitelabel.rss.RssItem

class ArticleDateComparator : Comparator<RssItem> {
    override fun compare(first: RssItem, second: RssItem): Int {
        return compareValues(second.pubDate, first.pubDate)
    }
}
