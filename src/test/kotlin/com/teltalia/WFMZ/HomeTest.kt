/*
 * Drives the whole app under Robolectric through AppRunner to check Home: the currently-on banner,
 * rotation, loss of network or location, market changes, the drawer, the navigation menu, the
 * channel, schedule, VOD and RSS screens, tweets, images and the banner ad. Every test but
 * scheduleCurrentItem begins with start(), which leaves the resulting HomeActivity in home. The
 * helpers all read views off that field, so it has to be reassigned whenever the activity is
 * recreated. Server traffic is checked by counting entries in StubServer's request log before and
 * after an action. Dialogs are always read from ShadowDialog's latest dialog.
 */
package com.teltalia.WFMZ

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.support.design.widget.NavigationView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.teltalia.whitelabel.ApiClientProvider
import com.teltalia.whitelabel.PlaybackManager
import com.teltalia.whitelabel.ScheduleMonitor
import com.teltalia.whitelabel.api.Callback
import com.teltalia.whitelabel.api.Result
import com.teltalia.whitelabel.api.models.Channel
import com.teltalia.whitelabel.api.models.ChannelsResponse
import com.teltalia.whitelabel.api.models.RssFeed
import com.teltalia.whitelabel.api.models.Schedule
import com.teltalia.whitelabel.api.models.ScheduleItem
import com.teltalia.whitelabel.features.common.widgets.CircularViewPager
import com.teltalia.whitelabel.features.home.HomeActivity
import com.teltalia.whitelabel.features.home.NavigationItemManager
import com.teltalia.whitelabel.features.home.OutOfMarketActivity
import com.teltalia.whitelabel.features.home.RssFeedNavigationItem
import com.teltalia.whitelabel.features.home.WidgetNavigationView
import com.teltalia.whitelabel.features.home.adapters.ChannelListAdapter
import com.teltalia.whitelabel.features.login.LoginActivity
import com.teltalia.whitelabel.features.player.sources.ChannelSource
import com.teltalia.whitelabel.features.player.sources.VodSource
import com.teltalia.whitelabel.features.resolution.ResolutionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import start.AppRunner
import stubs.server.StubServer
import java.util.concurrent.TimeUnit

/** Jobs 4 to 13: Home, reached from the launcher in market, and its content screens. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Set by start(); carries the simulated device, the app and the current activity for one test.
     */
    private lateinit var runner: AppRunner
    /**
     * The activity every view helper queries; after recreate() runner.activity is a new instance,
     * so this must be reassigned before the helpers are used again.
     */
    private lateinit var home: HomeActivity
    /**
     * Matches a range with both ends as hour, two-digit minutes and AM or PM, such as 7:00 PM -
     * 7:30 PM.
     */
    private val times = Regex("\\d+:\\d\\d [AP]M - \\d+:\\d\\d [AP]M")

    /**
     * The fixed fix is one the launch tests show lands on Home, and 8000 ms of looper time covers
     * the splash. The cast fails with ClassCastException if any other screen is showing.
     */
    private fun start() {
        runner = AppRunner()
        runner.device(40.6084, -75.4902)
        runner.launch()
        runner.run(8000)
        home = runner.activity as HomeActivity
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE drops its whole subtree, so
     * index-based asserts such as rowTexts[1] depend on which children are shown. Buttons and
     * EditTexts count as well, since they extend TextView.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun text(id: Int) = home.findViewById<TextView>(id).text.toString()
    private fun list(id: Int) = home.findViewById<RecyclerView>(id)
    /**
     * Substring match, so a path also counts longer URLs that contain it; tests compare before and
     * after counts rather than absolute values.
     */
    private fun requests(part: String) = StubServer.requestLog().count { it.contains(part) }
    /**
     * Fails with NullPointerException when nothing is playing.
     */
    private fun playing() = PlaybackManager.currentContent!!.source
    /**
     * Fails with ClassCastException when a VOD rather than a channel is playing.
     */
    private fun playingChannel() = (playing() as ChannelSource).streamable

    /**
     * A RecyclerView only has holders for laid-out rows, so it scrolls first and runs 100 ms for
     * layout; the !! fails if the row is still not bound.
     */
    private fun navRow(position: Int): TextView {
        val nav = home.findViewById<WidgetNavigationView>(R.id.navigation_menu)
        nav.scrollToPosition(position)
        runner.run(100)
        return nav.findViewHolderForAdapterPosition(position)!!.itemView as TextView
    }

    /**
     * Visits every adapter position in order, so the list mirrors the order the menu shows,
     * sorting included.
     */
    private fun navTitles() = (0 until home.findViewById<WidgetNavigationView>(R.id.navigation_menu).adapter!!.itemCount)
            .map { navRow(it).text.toString() }

    /**
     * indexOf gives -1 for an unknown title, which makes navRow fail; the 3000 ms run lets the
     * opened screen load its data.
     */
    private fun open(title: String) {
        navRow(navTitles().indexOf(title)).performClick()
        runner.run(3000)
    }

    /** Pulls to refresh (what SwipeRefreshLayout does at the end of a pull) and checks that it asks the server again. */
    private fun pullAsksAgain(id: Int, path: String) {
        val before = requests(path)
        // The private mListener field is read by reflection and onRefresh called directly,
        // skipping the drag gesture; this depends on that field name in SwipeRefreshLayout.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(home.findViewById(id)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        runner.run(2000)
        // Exactly one more request: a refresh that fires twice or not at all fails.
        assertEquals(before + 1, requests(path))
    }

    private fun dialogTexts() = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /**
     * Returns the first WebView found depth-first in the latest dialog; the !! fails when that
     * dialog holds none.
     */
    private fun dialogWeb(): WebView {
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(ShadowDialog.getLatestDialog().window!!.decorView)!!
    }

    @Test
    fun homeKeepsCurrentlyOnCurrent() {
        start()
        // The message argument prints the actual text when the pattern doesn't match.
        assertTrue(text(R.id.currently_on_program_times), text(R.id.currently_on_program_times).matches(times))

        // Epoch seconds, the unit the ScheduleItem start times use here.
        val now = System.currentTimeMillis() / 1000
        // Item 1 started 60 s ago and lasts 62 s, so it ends about 2 s from now, exactly when item
        // 2 starts; the schedule goes to the shared monitor rather than through the server.
        ScheduleMonitor.instance.start(Schedule(mutableListOf(
                ScheduleItem(1, "Ending", "", "", now - 60, 62, false, false, now - 60, 62),
                ScheduleItem(2, "Next up", "", "", now + 2, 1800, false, false, now + 2, 1800))))
        // 100 ms is still before the 2 s boundary, so item 1 is current.
        runner.run(100)
        assertEquals("Ending", text(R.id.currently_on_program))
        // 12 s of looper time crosses the boundary, and the banner must move to item 2.
        runner.run(12000)
        assertEquals("Next up", text(R.id.currently_on_program))
    }

    @Test
    fun landscapeGoesFullscreenAndBack() {
        start()
        // Landscape hides the action bar, the ad banner and the currently-on strip; back in
        // portrait only the action bar and the strip are checked.
        runner.rotate(Configuration.ORIENTATION_LANDSCAPE)
        assertFalse(home.supportActionBar!!.isShowing)
        assertEquals(View.GONE, home.findViewById<View>(R.id.ad_banner).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.currently_on).visibility)
        runner.rotate(Configuration.ORIENTATION_PORTRAIT)
        assertTrue(home.supportActionBar!!.isShowing)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.currently_on).visibility)
    }

    @Test
    fun goingOfflineOpensResolution() {
        start()
        // The device now reports no network, and the broadcast announces the change to the app's
        // receivers.
        runner.device(40.6084, -75.4902, network = false)
        runner.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        runner.run(2000)
        assertTrue(runner.activity is ResolutionActivity)
    }

    @Test
    fun turningLocationOffOpensResolution() {
        start()
        // With null coordinates and no broadcast, 2000 ms of looper time must be enough for the
        // app to leave Home.
        runner.device(null, null)
        runner.run(2000)
        assertTrue(runner.activity is ResolutionActivity)
    }

    /** The market check: a fix in another market plays its channel, one outside every market leaves Home. */
    @Test
    fun marketChangesFollowTheLocation() {
        start()
        // Moves the main looper forward 21 minutes, one minute at a time with a short run after
        // each, so any timed market check comes due; then 4000 ms for the loads it starts.
        fun moveTo(lat: Double, lon: Double) {
            runner.device(lat, lon)
            repeat(21) { ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES); runner.run(100) }
            runner.run(4000)
        }
        moveTo(39.74, -104.99)
        assertEquals("201", playing().mediaId)
        moveTo(47.6, -122.3)
        assertTrue(runner.activity is OutOfMarketActivity)
    }

    @Test
    fun drawerOpensPagesAttributionsAndPrivacyPolicy() {
        start()
        val menu = home.findViewById<NavigationView>(R.id.home_navigation).menu
        // performIdentifierAction fires the drawer item's handler as a tap would; 500 ms lets the
        // dialog appear.
        fun tap(id: Int) { menu.performIdentifierAction(id, 0); runner.run(500) }
        // About, help and license each open a WebView dialog at a fixed address, which is
        // dismissed before the next tap.
        for ((id, url) in listOf(R.id.drawer_about to "https://www.tvapp.example/about",
                R.id.drawer_help to "https://www.tvapp.example/support", R.id.drawer_license to "https://www.tvapp.example/eula")) {
            tap(id)
            assertEquals(url, shadowOf(dialogWeb()).lastLoadedUrl)
            ShadowDialog.getLatestDialog().dismiss()
        }
        tap(R.id.drawer_attributions)
        assertTrue(dialogTexts().containsAll(listOf("Attributions", "ExoPlayer", "Picasso")))
        ShadowDialog.getLatestDialog().dismiss()
        tap(R.id.drawer_nielsen_privacy_policy)
        // Only checks that the privacy-policy address contains optout.
        assertTrue(shadowOf(dialogWeb()).lastLoadedUrl.contains("optout"))
    }

    @Test
    fun navigationMenuIsSortedAndOpensScreens() {
        start()
        // Kept so that menu items can be built for this channel later.
        val first = playingChannel()
        assertEquals(listOf("Channels", "Schedule", "Previously Aired", "News", "Weather"), navTitles())
        open("Channels")
        assertEquals("Channels", home.title)
        // Opening a screen adds exactly one back-stack entry, and back removes it again.
        assertEquals(1, home.supportFragmentManager.backStackEntryCount)
        home.onBackPressed()
        runner.run(2000)
        assertEquals(0, home.supportFragmentManager.backStackEntryCount)

        // Items added in any order show sorted; the VOD page goes when the channel has no VODs.
        val nav = home.findViewById<WidgetNavigationView>(R.id.navigation_menu)
        // Items are added out of order; the shown order is channel, schedule, page, then feeds.
        // setNavigationItems replaces the live menu, so Weather is absent.
        val manager = NavigationItemManager()
        manager.addFeed(RssFeed("News", "https://feeds.example/rss/news.xml"))
        manager.addPage(69)
        manager.addSchedule(first)
        manager.addChannel(listOf(first), home)
        nav.setNavigationItems(manager.getItems())
        // A single channel yields one Watch item in place of Channels.
        assertEquals(listOf("Watch WFMZ 69.1", "Schedule", "Previously Aired", "News"), navTitles())
        // removePage drops only Previously Aired; the rest keep their order.
        manager.removePage()
        nav.setNavigationItems(manager.getItems())
        assertEquals(listOf("Watch WFMZ 69.1", "Schedule", "News"), navTitles())
    }

    /** A tap plays a channel, the choice survives recreation, and an only channel's item plays it at once. */
    @Test
    fun channelsListShowsProgramsAndTapPlays() {
        start()
        val first = playingChannel()
        open("Channels")
        // Row 0 is the channel that starts playing; its visible texts are name, current program
        // and time range.
        val row = list(R.id.channel_list).getChildAt(0)
        val rowTexts = texts(row)
        assertEquals("WFMZ 69.1", rowTexts[0])
        assertEquals(text(R.id.currently_on_program), rowTexts[1])
        assertTrue(rowTexts[2].matches(times))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.channel_item_live).visibility)

        // Exactly one new channels request after the pull.
        pullAsksAgain(R.id.channel_list_refresh_layout, "/v3/channels")
        // The second row plays media id 102 after 3000 ms; its program is saved for comparison
        // after recreation.
        list(R.id.channel_list).getChildAt(1).performClick()
        runner.run(3000)
        assertEquals("102", playing().mediaId)
        val program = text(R.id.currently_on_program)

        // recreate() builds a new HomeActivity; the choice of 102 and its program must carry over
        // to it.
        home.recreate()
        runner.run(6000)
        assertTrue(runner.activity !== home)
        home = runner.activity as HomeActivity
        assertEquals("102", playing().mediaId)
        assertEquals(program, text(R.id.currently_on_program))

        // With a single channel, tapping its Watch item plays that channel directly; the back
        // stack stays at the one entry already there, so no channel list was pushed.
        home.findViewById<WidgetNavigationView>(R.id.navigation_menu)
                .setNavigationItems(NavigationItemManager().apply { addChannel(listOf(first), home) }.getItems())
        navRow(0).performClick()
        runner.run(1000)
        assertEquals("101", playing().mediaId)
        assertEquals(1, home.supportFragmentManager.backStackEntryCount)  // no list opened

        // A row bound again to another channel before the first one's schedule comes back keeps its own program.
        val service = ApiClientProvider.getClient(home).whitelabelService
        var channels: List<Channel>? = null
        service.getChannels(object : Callback<ChannelsResponse>() {
            override fun success(result: Result<ChannelsResponse>) { channels = result.data.channels }
        })
        runner.run(1000)
        val (ch101, ch102) = listOf(101, 102).map { id -> channels!!.first { it.mediaId == id } }
        service.getSchedule(ch102.scheduleUrls["v2"], object : Callback<Schedule>() {
            override fun success(result: Result<Schedule>) { ch102.schedule = result.data }
        })
        runner.run(1000)
        // A detached adapter whose one holder is bound to row 0 and at once to row 1. The 2000 ms
        // run lets any load the first bind started finish; the holder must still show 102's name
        // and current program.
        val adapter = ChannelListAdapter(listOf(ch101, ch102))
        val holder = adapter.onCreateViewHolder(list(R.id.channel_list), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        runner.run(2000)
        assertEquals(listOf("WFMZ 69.2", ch102.schedule.currentScheduleItem.name), texts(holder.itemView).take(2))
    }

    @Test
    fun scheduleListStartsWithTheCurrentProgram() {
        start()
        open("Schedule")
        // The program name is the row's third visible text.
        val first = texts(list(R.id.schedule_list).getChildAt(0))
        assertEquals(text(R.id.currently_on_program), first[2])
        assertTrue(list(R.id.schedule_list).adapter!!.itemCount > 10)
        // A pull must ask again for channel 101's schedule.
        pullAsksAgain(R.id.schedule_list_refresh_layout, "/v3/schedule?mediaId=101")
    }

    @Test
    fun previouslyAiredListsVodsAndTapPlays() {
        start()
        open("Previously Aired")
        val rows = list(R.id.vod_list)
        // Two VODs; row 0's first text is the title, and its third is a date written as numeric
        // month, day and four-digit year.
        assertEquals(2, rows.adapter!!.itemCount)
        assertEquals("69 News at Ten \"Late\"", texts(rows.getChildAt(0))[0])
        assertTrue(texts(rows.getChildAt(0))[2].matches(Regex("\\d+/\\d+/\\d{4}")))
        // A request for that sized image shows the row fetched its artwork.
        assertTrue(requests("/prod/sized/6001/") > 0)
        // Tapping plays a VodSource with media id 2001, and the banner shows the VOD title in
        // place of a program.
        rows.getChildAt(0).performClick()
        runner.run(2000)
        assertTrue(playing() is VodSource)
        assertEquals("2001", playing().mediaId)
        assertEquals("69 News at Ten \"Late\"", text(R.id.currently_on_program))
        // A pull asks again for station 69's VODs.
        pullAsksAgain(R.id.vod_list_refresh_layout, "/v3/vod?stationId=69")
    }

    @Test
    fun newsShowsFeedsNewestFirstAndOpensArticles() {
        start()
        open("News")
        val rows = list(R.id.rss_articles_list)
        // Three articles, newest first: row 0 shows the one aged 2 hours.
        assertEquals(3, rows.adapter!!.itemCount)
        assertEquals(listOf("Storm damage closes roads in Easton", "2 hr. ago"), texts(rows.getChildAt(0)))
        rows.getChildAt(0).performClick()
        runner.run(500)
        // The article is loaded as HTML data rather than from an address; it must hold the sized
        // image path, body text and an Original Story link.
        val html = shadowOf(dialogWeb()).lastLoadData.data
        assertTrue(html, html.contains("/prod/sized/7101/") && html.contains("fallen trees") && html.contains("Original Story</a>"))
        ShadowDialog.getLatestDialog().dismiss()

        // The Weather feed has two articles; after opening Schedule and pressing back, its list
        // comes back with the same two.
        open("Weather")
        assertEquals("Weather", home.title)
        assertEquals(listOf("Sunny weekend ahead", "1 hr. ago"), texts(list(R.id.rss_articles_list).getChildAt(0)))
        assertEquals(2, list(R.id.rss_articles_list).adapter!!.itemCount)
        open("Schedule")
        home.onBackPressed()
        runner.run(1000)
        assertEquals(2, list(R.id.rss_articles_list).adapter!!.itemCount)
        pullAsksAgain(R.id.articles_list_refresh_layout, "/rss/weather.xml")

        // For the Gone feed the screen shows the status message and hides the list; opening News
        // afterwards hides the message and shows three articles again.
        RssFeedNavigationItem(RssFeed("Gone", "https://feeds.example/rss/gone.xml")).show(home.supportFragmentManager, R.id.home_fragment_container)
        runner.run(3000)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.rss_feed_status_message).visibility)
        assertEquals(View.GONE, list(R.id.rss_articles_list).visibility)
        open("News")
        assertEquals(View.GONE, home.findViewById<View>(R.id.rss_feed_status_message).visibility)
        assertEquals(3, list(R.id.rss_articles_list).adapter!!.itemCount)
    }

    @Test
    fun tweetsLoopAndRefreshUntilPaused() {
        start()
        // Username without @, callout with it; the avatar comes from the profile image path.
        assertEquals("wfmz", text(R.id.layout_twitter_username))
        assertEquals("@wfmz", text(R.id.layout_twitter_callout))
        assertTrue(requests("/profile/wfmz_bigger.png") > 0)
        val pager = home.findViewById<CircularViewPager>(R.id.layout_twitter_tweet_pager)
        // A 1 by 1 bitmap is only a target for draw().
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        fun swipeTo(page: Int): String {
            // An animated move; 60 frames of 16 ms (about one second) each idle the looper and
            // draw the window so the scroll settles before the counter is read.
            pager.setCurrentItem(page, true)
            // Frames drive the pager's scroll until it settles.
            repeat(60) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); home.window.decorView.draw(Canvas(bitmap)) }
            return text(R.id.layout_twitter_tweet_paging_counter)
        }
        // The counter shows items 1 to 4 as 1 / 4 to 4 / 4; item 5 wraps to 1 / 4 and resets
        // currentItem to 1, and item 0 wraps to 4 / 4.
        assertEquals("1 / 4", text(R.id.layout_twitter_tweet_paging_counter))
        assertEquals("2 / 4", swipeTo(2))
        assertEquals("4 / 4", swipeTo(4))
        assertEquals("1 / 4", swipeTo(5))
        assertEquals(1, pager.currentItem)
        assertEquals("4 / 4", swipeTo(0))

        val fetched = requests("/v1/tweets?userName=wfmz")
        // 311 s of idle time must bring exactly one more tweets request.
        ShadowLooper.idleMainLooper(311, TimeUnit.SECONDS)
        runner.run(2000)
        assertEquals(fetched + 1, requests("/v1/tweets?userName=wfmz"))
        // With LoginActivity opened over Home, 700 more seconds bring none.
        runner.open(Intent(runner.app, LoginActivity::class.java))
        ShadowLooper.idleMainLooper(700, TimeUnit.SECONDS)
        runner.run(2000, follow = false)
        assertEquals(fetched + 1, requests("/v1/tweets?userName=wfmz"))
    }

    @Test
    fun carouselAndSideImagesClickThrough() {
        start()
        assertTrue(requests("/prod/sized/8001/") > 0 && requests("/prod/sized/8002/") > 0)
        home.findViewById<View>(R.id.carousel_image).performClick()
        // nextStartedActivity takes intents off the queue in order, so the next call gets the side
        // image's intent.
        assertEquals("https://www.tvapp.example/about", shadowOf(runner.app).nextStartedActivity.dataString)
        home.findViewById<View>(R.id.side_image).performClick()
        val intent = shadowOf(runner.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.tvapp.example/support", intent.dataString)
    }

    @Test
    fun bannerAdShownAsConfigured() {
        start()
        val banner = home.findViewById<ViewGroup>(R.id.ad_banner)
        // The AdView is the banner's first child; it must be visible, carry the configured unit id
        // and be loaded exactly once.
        val ad = banner.getChildAt(0) as AdView
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("/1000/wfmz/android", ad.adUnitId)
        assertEquals(1, ad.loadCount)
    }

    /** The schedule's current item: the first one not yet ended; expired ones are dropped. */
    @Test
    fun scheduleCurrentItem() {
        // Times are offsets in seconds from now: item 1 runs -3600 to -1800, item 2 -1800 to 0,
        // item 3 0 to 1800, item 4 1800 to 3600.
        val now = System.currentTimeMillis() / 1000
        fun item(id: Int, start: Long, duration: Long, blackout: Boolean = false) =
                ScheduleItem(id, "p$id", "", "", now + start, duration, blackout, false, now + start, duration)
        val schedule = Schedule(mutableListOf(item(1, -3600, 1800), item(2, -1800, 1800), item(3, 0, 1800), item(4, 1800, 1800)))
        // By the time of the check real time is at or past now, so item 2 has ended and item 3 is
        // the first not ended; after that read only 3 and 4 remain.
        assertEquals(3, schedule.currentScheduleItem.programId)
        assertEquals(listOf(3, 4), schedule.items.map { it.programId })
        // Item 4 hasn't started, and item 5 is running but flagged as a blackout, so neither is
        // live.
        assertTrue(schedule.isLive)
        assertFalse(item(4, 1800, 1800).isLive)
        assertFalse(Schedule(mutableListOf(item(5, -10, 1800, blackout = true))).isLive)
        // A schedule whose only item has ended gives null.
        assertNull(Schedule(mutableListOf(item(6, -3600, 1800))).currentScheduleItem)
    }
}
