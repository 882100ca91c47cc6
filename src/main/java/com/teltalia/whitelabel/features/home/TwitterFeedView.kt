/*
 * Shows a paged carousel of recent tweets for one account inside a ConstraintLayout. After
 * inflation the pager shows a single gray placeholder page, then the cached configuration supplies
 * a user name, and setTwitterUser starts an OkHttp request. The response is parsed with Gson on
 * the callback thread, and bindTweets posts the UI work to the main thread. There it loads the
 * avatar with Picasso and fills a looping pager adapter. startRefresh and stopRefresh add and
 * remove a self-reposting task on the main-thread Handler, which is shared by all instances.
 */
package com.teltalia.whitelabel.features.home

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.v4.view.ViewPager
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.squareup.picasso.Picasso
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.R.styleable as Styleable
import com.teltalia.whitelabel.ConfigurationCache
import com.teltalia.whitelabel.api.models.SocialNetwork
import com.teltalia.whitelabel.common.util.normalizeScheme
import com.teltalia.whitelabel.features.common.widgets.CircularViewPager
import com.teltalia.whitelabel.features.common.widgets.LoopingPagerAdapter
import java.io.IOException
import java.net.URLEncoder

class TwitterFeedView : ConstraintLayout {

    /**
     * These are shared by every instance: one HTTP client, one Gson and one main-looper Handler.
     */
    private companion object {
        private val tweetsUrlFormat = "https://api.example/v1/tweets?userName=%s"
        private val pagingFormat = "%s / %s"
        /**
         * This is the refresh period in milliseconds, and the request's max-age is derived from
         * it: 310000 / 1000 gives max-age=310.
         */
        private var cacheMaxAge = 310000L

        private val httpClient = OkHttpClient()
        private val gson = Gson()
        private val mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Holds the last parsed response; it is written from the OkHttp callback thread, not the main
     * thread.
     */
    private var tweetsResponse: TweetsResponse? = null
    private var twitterUser: String? = null
    private var tweetAdapter: TwitterFeedView.TweetAdapter? = null
    private val refreshTask = RefreshTask()
    private var textColor = Color.WHITE
    // colors are often negative ints, so whether one was set is tracked separately
    private var hasTextColor = false
    /**
     * A value of -1 means no size was given; any value above -1, including 0, is applied to the
     * tweet views.
     */
    private var textSize = -1f

    /**
     * Index 0 of the styleable array is read as the text color and index 1 as the text size in
     * pixels.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val a = getContext().obtainStyledAttributes(attrs, Styleable.TwitterFeedView, 0, 0)
        textSize = a.getDimensionPixelSize(1, -1).toFloat()
        textColor = a.getColor(0, Color.WHITE)
        hasTextColor = a.hasValue(0)
        a.recycle()

        inflateLayout(context)
    }

    /**
     * The defStyle value goes only to super; the attributes are still read with 0 as the default
     * style.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {

        val a = getContext().obtainStyledAttributes(attrs, Styleable.TwitterFeedView, 0, 0)
        textSize = a.getDimensionPixelSize(1, -1).toFloat()
        textColor = a.getColor(0, Color.WHITE)
        hasTextColor = a.hasValue(0)
        a.recycle()

        inflateLayout(context)
    }

    /**
     * Each call updates both labels and sends a new request at once, so repeated calls each hit
     * the network.
     */
    fun setTwitterUser(user: String) {
        twitterUser = user

        findViewById<TextView>(ViewIds.layout_twitter_username)!!.run {
            text = twitterUser
        }
        findViewById<TextView>(ViewIds.layout_twitter_callout)!!.run {
            text =  String.format("@%s", twitterUser)
        }
        fetchTweets()
    }


    private fun inflateLayout(context: Context?) {
        // attachToRoot is true, so the layout's children become children of this view, and the
        // findViewById calls below depend on that.
        LayoutInflater.from(context).inflate(R.layout.layout_twitter_feed, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<CircularViewPager>(ViewIds.layout_twitter_tweet_pager)!!
                .addOnPageChangeListener(PageChangeListener())
        setupPager()
        // Only the first entry whose socialNetworkId and socialNetworkUsageId are both 2 is used;
        // with no match or no configuration, the placeholder stays.
        ConfigurationCache.fetch(context) { configuration ->
            var twitter: SocialNetwork? = null
            if (configuration != null && configuration.socialNetworks != null) {
                twitter = configuration.socialNetworks.firstOrNull {
                    it.socialNetworkId == 2 && it.socialNetworkUsageId == 2
                }
            }

            twitter?.run {
                setTwitterUser(twitter.userName)
            }
        }
    }

    //region public methods
    fun startRefresh() {
        // The first refresh comes after a full cacheMaxAge, not immediately, and each call posts
        // one more pending run.
        scheduleRefresh(cacheMaxAge)
    }

    /**
     * Initiates recurring refresh
     * @param delay delay in milliseconds before the first refresh
     */
    private fun scheduleRefresh(delay: Long) {
        // The recurrence comes from RefreshTask posting itself again after each run.
        mainHandler.postDelayed(refreshTask, delay)
    }

    fun stopRefresh() {
        // This removes only this instance's task from the shared Handler, and it also removes
        // every pending run of it.
        mainHandler.removeCallbacks(refreshTask)
    }
    //endregion

    //region private methods
    private fun setupPager() {
        findViewById<CircularViewPager>(ViewIds.layout_twitter_tweet_pager)!!.run {
            adapter = PlaceholderAdapter()
        }
        // With the single placeholder page, the counter reads "1 / 1".
        updatePagingCounter(1, 1)
    }

    private fun fetchTweets() {
        if (twitterUser != null) {
            // The user name is URL-encoded before it is put into the query, so for example "a b"
            // becomes "a+b".
            val url = String.format(tweetsUrlFormat, URLEncoder.encode(twitterUser, "UTF-8"))
            val request = Request
                    .Builder()
                    .url(url)
                    // max-age is in seconds, the refresh period in ms.
                    .header("Cache-Control", String.format("max-age=%d", cacheMaxAge / 1000))
                    .get()
                    .build()
            // The callbacks run on an OkHttp worker thread, so all view changes go through
            // mainHandler in bindTweets.
            httpClient
                    .newCall(request)
                    .enqueue(object : Callback {
                        // A failure is only logged, and whatever is already shown stays on screen.
                        override fun onFailure(call: Call, e: IOException) {
                            Log.w("@@@@", "failed " + e.message)
                        }

                        @Throws(IOException::class)
                        override fun onResponse(call: Call, response: Response) {
                            // A non-success status is ignored, and any exception from reading or
                            // parsing the body is caught below, leaving the previous display in
                            // place.
                            if (response.isSuccessful) {
                                try {
                                    val resp = response.body()!!
                                    tweetsResponse = gson.fromJson<TweetsResponse>(resp.charStream(), TweetsResponse::class.java)
                                    bindTweets(tweetsResponse)
                                } catch (e: Exception) {

                                }
                            }
                        }
                    })
        }
    }

    private fun bindTweets(response: TweetsResponse?) {
        if (response != null) {
            val tweets = response.tweets
            // Every occurrence of "normal" is replaced, so ".../abc_normal.jpg" becomes
            // ".../abc_bigger.jpg".
            val imageUrl = response.profileInfo.profileImageUrl.replace("normal", "bigger")
            if (tweets != null) {
                mainHandler.post() {
                    Log.d("LoadingImage", imageUrl)
                    Picasso.with(context)
                            .load(imageUrl.normalizeScheme())
                            .error(R.drawable.twitter_logo_blue)
                            .into(findViewById<ImageView>(ViewIds.layout_twitter_profile_image))
                    updatePagingCounter(1, tweets.size)
                    // The tweet adapter is created once and replaces the placeholder adapter;
                    // later refreshes reuse it.
                    if (tweetAdapter == null) {
                        tweetAdapter = TweetAdapter()

                        val pager = findViewById<CircularViewPager>(ViewIds.layout_twitter_tweet_pager)
                        pager!!.adapter = tweetAdapter
                    }

                    // The list is cleared first, so each refresh starts from empty before setItems
                    // and addLoopEdges run.
                    tweetAdapter!!.items.clear()
                    tweetAdapter!!.setItems(tweets)
                    tweetAdapter!!.addLoopEdges()
                    tweetAdapter!!.notifyDataSetChanged()

                    // This selects pager position 1 after the data change, which matches the
                    // counter set to "1 / size" just above.
                    findViewById<CircularViewPager>(ViewIds.layout_twitter_tweet_pager)!!.currentItem = 1
                }
            }
        }
    }

    private fun updatePagingCounter(position: Int, count: Int) {
        // For example, position 3 and count 10 give "3 / 10".
        findViewById<TextView>(ViewIds.layout_twitter_tweet_paging_counter)!!.text = String.format(pagingFormat, position, count)
    }
    //endregion

    //region Adapter classes
    private inner class TweetAdapter : LoopingPagerAdapter<Tweet>() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Only &amp; is decoded here, and line breaks become spaces, so "A &amp; B\nC" becomes
            // "A & B C".
            val text = items[position].message
                    .replace("&amp;", "&")
                    .replace("\r", " ")
                    .replace("\n", " ")
            val postText = text.toSpanned()

            val view = TextView(container.getContext())
            view.gravity = Gravity.CENTER_VERTICAL
            view.text = postText
            // Links are added after the text is set, so web URLs in the tweet become clickable.
            Linkify.addLinks(view, Linkify.WEB_URLS)
            view.maxLines = 3
            view.ellipsize = TextUtils.TruncateAt.END

            // Size and color are applied only when the attributes were set; otherwise TextView
            // defaults apply.
            if (textSize > -1) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }
            if (hasTextColor) {
                view.setTextColor(textColor)
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
        }

        override fun getCount(): Int {
            return items.size
        }

        /**
         * This is an identity check, because instantiateItem returns the view itself as the page
         * key.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }

    /**
     * Builds one fake page: a #DDDDDD background span with fully transparent text (alpha 00), so
     * the words show only as gray bars.
     */
    private inner class PlaceholderAdapter : LoopingPagerAdapter<String>() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The filler text only shapes the gray block and is never readable.
            val placeholderQuotation = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Phasellus mollis in tortor vel viverra. Integer et diam mauris."
            val view = createPlaceholderView(container.getContext(), placeholderQuotation)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
        }

        override fun getCount(): Int {
            return 1
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        private fun createPlaceholderView(context: Context, text: String): TextView {
            val ss = SpannableString(text)
            ss.setSpan(BackgroundColorSpan(Color.parseColor("#DDDDDD")), 0, ss.length, 0)
            val view = TextView(context)
            view.gravity = Gravity.CENTER_VERTICAL
            view.text = ss
            view.setTextColor(Color.parseColor("#00DDDDDD"))
            view.maxLines = 3
            view.ellipsize = TextUtils.TruncateAt.END
            if (textSize > -1) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }
            return view
        }
    }
    //endregion

    //region Update Task
    private inner class RefreshTask : Runnable {
        /**
         * The task fetches first, then reposts itself every cacheMaxAge until stopRefresh removes
         * it.
         */
        override fun run() {
            fetchTweets()
            mainHandler.postDelayed(this, cacheMaxAge)
        }
    }
    //endregion

    //region Pager Listener
    inner class PageChangeListener : ViewPager.SimpleOnPageChangeListener() {

        override fun onPageSelected(position: Int) {
            // The raw pager position is shown against getRealCount rather than getCount.
            updatePagingCounter(position, tweetAdapter!!.getRealCount())
        }
    }
    //endregion

    //region Data Classes
    private data class TweetsResponse(
            @SerializedName("tweets") val tweets: List<Tweet>?,
            @SerializedName("user") val profileInfo: TwitterProfileInfo)

    /**
     * Tweet maps the JSON "timestamp_ms" and "text" fields; only message is shown.
     */
    private data class Tweet(
            @SerializedName("timestamp_ms") val postTimestamp: Long,
            @SerializedName("text") val message: String
    )

    /**
     * Only profile_image_url is read, for the avatar in bindTweets.
     */
    private data class TwitterProfileInfo(
            @SerializedName("url") val url: String?,
            @SerializedName("profile_image_url") val profileImageUrl: String)
    //endregion
}
