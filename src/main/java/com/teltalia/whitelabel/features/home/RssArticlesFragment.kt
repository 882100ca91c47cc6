/*
 * Shows the articles of one RSS feed in a pull-to-refresh list and opens a tapped article in a
 * dialog. setFeedUrl and onRefresh both go through loadFeed, which takes a parsed feed from the
 * process-wide feedCache or asks RssFeedParser to fetch it. The parser answers through
 * onRssParsed, onParseError or onNetworkError, and each moves onto the UI thread. updateAdapter
 * needs both a feed and a view, so onViewCreated and onRssParsed both call it, and whichever runs
 * second fills the list.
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
import android.widget.TextView
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.common.dialog.ContentDialog
import com.teltalia.whitelabel.core.fragment.FragmentModule
import com.teltalia.whitelabel.features.common.BaseFragment
import com.teltalia.whitelabel.features.home.adapters.ArticleAdapter
import com.teltalia.whitelabel.rss.Rss
import com.teltalia.whitelabel.rss.RssFeedParser
import com.teltalia.whitelabel.rss.RssItem

class RssArticlesFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, RssFeedParser.RssListener, ArticleAdapter.OnArticleClickListener {
    private val feedFetcher = RssFeedParser()

    /** A reference to the current feed. */
    private var feed: Rss? = null
    private var adapter: ArticleAdapter? = null

    /** The url for the rss feed. */
    private var feedUrl: String? = null

    override val layoutId: Int
        get() = R.layout.fragment_rss_articles

    override fun inject() {
        (activity as HomeActivity).component.plusFragment(FragmentModule(this)).injectFeed(this)
    }

    /**
     * May run before the view exists, since RssFeedNavigationItem calls it before committing the
     * transaction; a cached feed is then stored and shown once onViewCreated calls updateAdapter.
     */
    fun setFeedUrl(url: String?) {
        feedUrl = url
        loadFeed(feedUrl, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<SwipeRefreshLayout>(ViewIds.articles_list_refresh_layout).setOnRefreshListener(this)
        view.findViewById<RecyclerView>(ViewIds.rss_articles_list).run {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            val itemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            val divider = ContextCompat.getDrawable(requireContext(), R.drawable.item_divider_dark)
            itemDecoration.setDrawable(divider!!)
            this.addItemDecoration(itemDecoration)
        }

        updateAdapter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRssParsed(feed: Rss?, originalUrl: String) {
        // Views may only be touched on the UI thread; if the fragment is detached, activity is
        // null and the result is neither cached nor shown.
        activity?.runOnUiThread {
            // A null feed keeps the previous one, which updateAdapter then shows again.
            feed?.run {
                // newest articles first
                channel.items = channel.items.sortedWith(ArticleDateComparator())

                // Keyed by the requested URL, so a later non-forced loadFeed of that URL skips the
                // parser.
                RssArticlesFragment.feedCache.put(originalUrl, feed);
                this@RssArticlesFragment.feed = feed;
            }

            updateAdapter();
        }
    }

    /**
     * The status message stays until onRefresh or a successful updateAdapter hides it again.
     */
    override fun onParseError(originalUrl: String) {
        activity?.runOnUiThread {
            showStatusMessage();
        }
    }

    override fun onNetworkError(originalUrl: String) {
        activity?.runOnUiThread {
            showStatusMessage();
        }
    }

    /**
     * Forcing bypasses the cache; the loading bar is skipped because the swipe spinner already
     * shows progress.
     */
    override fun onRefresh() {
        showArticleList();
        loadFeed(feedUrl, true);
    }

    override fun onArticleClick(article: RssItem) {
        // Under String.format, %% yields a literal percent sign, %1$s the image URL and %2$s the
        // description.
        val articleStyle = "<img style=\"display: block; width: 100%%; margin: 0 auto\" src=\"%1\$s\" /> %2\$s"
        var htmlContent = article.description;
        val enclosure = article.enclosure;

        // With an enclosure the image is placed above the description; a null enclosure URL gives
        // an empty src.
        enclosure?.let {
            htmlContent = articleStyle.format(enclosure.url ?: "", article.description);
        }

        if (article.link != null && article.link?.length ?: 0 > 0) {
            htmlContent += "<a href=\"${article.link}\" style=\"display: block;\">Original Story</a>"
        }

        val contentDialog = ContentDialog.create(context!!, article.title, htmlContent)
        contentDialog.setOpenExternally(true);
        contentDialog.show();
    }

    /**
     * Example: a cached URL with forceRefresh false is shown at once without parsing, while the
     * same URL with forceRefresh true is parsed again and its cache entry replaced on success.
     */
    private fun loadFeed(url: String?, forceRefresh: Boolean) {
        // Null or empty URLs leave the screen as it is.
        if (url == null || url.isEmpty()) {
            return;
        }

        if (forceRefresh || !RssArticlesFragment.feedCache.containsKey(url)) {
            if (!forceRefresh) {
                view?.findViewById<ContentLoadingProgressBar>(ViewIds.articles_loading)?.show()
            }

            feedFetcher.parse(url, this)
        } else {
            feed = RssArticlesFragment.feedCache.get(url)
            updateAdapter();
        }
    }

    private fun showStatusMessage() {
        view?.findViewById<SwipeRefreshLayout>(ViewIds.articles_list_refresh_layout)?.isRefreshing = false
        view?.findViewById<ContentLoadingProgressBar>(ViewIds.articles_loading)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(ViewIds.rss_articles_list)?.visibility = View.GONE
        view?.findViewById<TextView>(ViewIds.rss_feed_status_message)?.visibility = View.VISIBLE
    }

    private fun showArticleList() {
        view?.findViewById<TextView>(ViewIds.rss_feed_status_message)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(ViewIds.rss_articles_list)?.visibility = View.VISIBLE
    }

    /**
     * Updates the Adapter with the Feed items.
     */
    private fun updateAdapter() {
        // Copied to a local so the null check smart-casts the mutable property.
        val feed = this.feed
        val refreshLayout = view?.findViewById<SwipeRefreshLayout>(ViewIds.articles_list_refresh_layout)

        // Returning here leaves any spinner running until a later call or an error callback stops
        // it.
        if (feed == null || refreshLayout == null) {
            return
        }

        refreshLayout.isRefreshing = false
        view?.findViewById<ContentLoadingProgressBar>(ViewIds.articles_loading)?.hide()
        // A feed that loads replaces the status message a failed one left.
        showArticleList()

        // Create a new Adapter and populate it with the items from the RSS feed, so a refresh,
        // another feed or a recreated view shows the current items.
        val items = feed.channel.items

        adapter = ArticleAdapter(items, this)
        view?.findViewById<RecyclerView>(ViewIds.rss_articles_list)?.adapter = adapter
    }

    companion object {
        /**
         * Shared by every instance for the life of the process, so reopening a feed reuses its
         * parsed, sorted items.
         */
        private val feedCache = LinkedHashMap<String, Rss>()
    }
}
