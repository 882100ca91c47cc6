/*
 * Drives the player inside Home from a real launch. start() records where this test's traffic
 * begins in the stub server's request log, then launches in market and waits until Home is playing
 * the live channel. Tests then act through taps, looper runs and direct player calls, and check
 * views, player state and the request log. The player and position getters read PlaybackManager
 * anew on every access, so they follow whichever player is current after recreation or relaunch.
 * playVod fetches a station's VOD list and hands one entry to PlaybackManager.
 */
package com.teltalia.WFMZ

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.teltalia.whitelabel.ApiClientProvider
import com.teltalia.whitelabel.PlaybackManager
import com.teltalia.whitelabel.api.Callback
import com.teltalia.whitelabel.api.Result
import com.teltalia.whitelabel.api.models.Vod
import com.teltalia.whitelabel.api.models.VodsResponse
import com.teltalia.whitelabel.features.home.HomeActivity
import com.teltalia.whitelabel.features.player.ImaAdPlayer
import com.teltalia.whitelabel.features.player.TeltaliaVideoPlayerFragment
import com.teltalia.whitelabel.features.player.sources.VodSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import start.AppRunner
import stubs.server.StubServer
import java.io.IOException

/** Jobs 14 to 20: the player as Home hosts it, from the launcher in market, on the ExoPlayer and IMA stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private lateinit var runner: AppRunner
    private lateinit var home: HomeActivity
    private var logStart = 0
    /**
     * The !! fails the test at once if no player exists at the moment of reading.
     */
    private val player get() = PlaybackManager.player!!
    /**
     * Reads a fresh position each time, so two reads around a run() show how far playback moved.
     */
    private val position get() = player.getPlaybackPosition().position

    private fun start() {
        // Taken before AppRunner is created, so requests() and pings() skip every log line from
        // earlier tests in the same JVM.
        logStart = StubServer.requestLog().size
        runner = AppRunner()
        runner.device(40.6084, -75.4902)
        runner.launch()
        runner.run(8000)
        // The cast throws if the launch ended anywhere but Home, for example on the resolution or
        // out-of-market screen.
        home = runner.activity as HomeActivity
    }

    private fun view(id: Int): View = home.findViewById(id)
    private fun tap(id: Int, millis: Long = 300) {
        view(id).performClick()
        runner.run(millis)
    }
    /**
     * Matches by substring on log lines of the form "METHOD host path -> status", so a part may
     * include the status code.
     */
    private fun requests(part: String) = StubServer.requestLog().drop(logStart).filter { part in it }
    private fun pings(part: String) = requests("GET ping.example /ping?").filter { part in it }

    /** Plays a VOD as a tap in Previously aired does. */
    private fun playVod(stationId: Int, mediaId: Int) {
        val service = ApiClientProvider.getClient(home).whitelabelService
        var vods: List<Vod>? = null
        // getVods answers through a callback delivered on the main looper, so vods stays null
        // until run() idles it.
        service.getVods(stationId, object : Callback<VodsResponse>() {
            override fun success(result: Result<VodsResponse>) {
                vods = result.data.onDemand
            }
        })
        // One second of looper time lets the reply arrive. If it has not arrived, vods!! throws,
        // and first throws when no VOD has the given mediaId.
        runner.run(1000)
        PlaybackManager.load(VodSource(vods!!.first { it.mediaId == mediaId }, service))
    }

    @Test
    fun liveChannelPlaysItsStreamAndResumesAtTheLiveEdge() {
        start()
        // Exactly one stream lookup and one playlist fetch are expected, so a duplicate request at
        // startup fails these counts.
        assertEquals(1, requests("GET services.example /v3/streams?stationId=69&mediaId=101 -> 200").size)
        assertEquals(1, requests("GET streams.example /live/101/video.m3u8 -> 200").size)
        assertTrue("live", player.isLive())
        assertTrue("playing", player.isPlaying())
        // Live content reports C.TIME_UNSET as its duration, which the controls use later to hide
        // the seek bar and the times.
        assertEquals(C.TIME_UNSET, player.getPlaybackPosition().duration)
        for (id in listOf(R.id.video_shutter, R.id.video_loading, R.id.video_error_container)) {
            assertEquals(View.GONE, view(id).visibility)
        }
        // Live vs VOD position: live resumes at the live edge, not where it was paused (VOD: see below).
        tap(R.id.video_control_pause)
        val paused = position
        runner.run(5000)
        // While paused, the position does not move over 5 s of looper time.
        assertEquals(paused, position)
        tap(R.id.video_control_play)
        // Live jumps to the edge on play, and the edge has moved on during the 5 s pause, so the
        // new position is at least paused + 5000.
        assertTrue("$paused -> $position", position >= paused + 5000)
    }

    @Test
    fun streamErrorShowsRetryWhichReloadsAndBehindLiveWindowIsToldApart() {
        start()
        playVod(70, 2101)  // needs a login
        // The shutter covers the video at once, and the error container only appears after the 403
        // has been handled.
        assertEquals(View.VISIBLE, view(R.id.video_shutter).visibility)
        runner.run(2000)
        assertEquals(View.VISIBLE, view(R.id.video_error_container).visibility)
        assertEquals(1, requests("/v3/streams?stationId=70&mediaId=2101 -> 403").size)

        ApiClientProvider.getClient(home).adminService.login("viewer", "watch123", object : Callback<Boolean>() {
            override fun success(result: Result<Boolean>) = Unit
        })
        // The login callback discards its result, so this run lets the login finish before retry
        // asks for the stream again.
        runner.run(1000)
        tap(R.id.video_retry, 3000)
        assertEquals(View.GONE, view(R.id.video_error_container).visibility)
        // Retry makes one new lookup, now answered 200. The 403 count stays one, because no second
        // failing request happens.
        assertEquals(1, requests("/v3/streams?stationId=70&mediaId=2101 -> 200").size)
        // 1800000 ms is a 30-minute VOD.
        assertEquals(1800000L, player.getPlaybackPosition().duration)

        // Errors reach the fragment through ImaAdPlayer's mapper; only a fall behind the live window reloads.
        fun reloads(cause: IOException) =
                TeltaliaVideoPlayerFragment.isBehindLiveWindow(ImaAdPlayer.toThrowable(ExoPlaybackException.createForSource(cause)))
        // The behind-window cause is detected whether it is the source error itself or wrapped one
        // level down in an IOException. Any other IOException does not reload.
        assertTrue(reloads(BehindLiveWindowException()))
        assertTrue(reloads(IOException(BehindLiveWindowException())))
        assertFalse(reloads(IOException("404")))
    }

    @Test
    fun vodPlaysSeeksAndKeepsItsPositionAcrossPauseAndRecreation() {
        start()
        playVod(69, 2002)
        // Twenty seconds covers the pre-roll and the start of the content.
        runner.run(20000)  // its pre-roll, then the content
        assertFalse("live", player.isLive())
        assertTrue("playing", player.isPlaying())
        // 900000 ms is 15 minutes, which the duration label shows as "15:00".
        assertEquals(900000L, player.getPlaybackPosition().duration)
        tap(R.id.video_container)
        val seekBar = view(R.id.video_control_seekbar) as DefaultTimeBar
        assertEquals(View.VISIBLE, seekBar.visibility)
        assertEquals("15:00", (view(R.id.video_control_duration) as TextView).text.toString())

        // A press and release at half the bar's width seeks to half of 900000 ms, which is 450000.
        // The assertion allows 3 s for playback during the 300 ms run and for touch placement.
        val x = seekBar.width / 2f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, seekBar.height / 2f, 0))
        }
        runner.run(300)
        assertEquals(450000.0, position.toDouble(), 3000.0)

        tap(R.id.video_control_pause)
        val paused = position
        runner.run(5000)
        tap(R.id.video_control_play)
        // Unlike live, a VOD resumes where it was paused, within 1 s.
        assertEquals(paused.toDouble(), position.toDouble(), 1000.0)

        // Recreation plays the pre-roll again. Afterwards the position must lie between the paused
        // position and 6 s beyond it, so the VOD is neither restarted nor sent to a wrong spot.
        home.recreate()
        runner.run(20000)  // the pre-roll again
        // The old activity is gone after recreation, so home is read again from the runner before
        // any views are used.
        home = runner.activity as HomeActivity
        assertTrue("playing", player.isPlaying())
        assertTrue("$paused -> $position", position in paused..paused + 6000)
    }

    @Test
    fun controlsPlayPauseShowOnTapAndLockTheOrientationForFullscreen() {
        // The accelerometer is registered before launch so the app can listen to it for the
        // pending orientation lock checked at the end.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        sensors.addSensor(accelerometer)
        start()
        val controls = view(R.id.video_playback_controls)
        runner.run(5000)
        assertEquals(View.GONE, controls.visibility)  // shown at the start, hidden by themselves
        tap(R.id.video_container)
        assertEquals(View.VISIBLE, controls.visibility)
        // Live: no seek bar, position or duration.
        assertEquals(View.INVISIBLE, view(R.id.video_control_seekbar).visibility)
        assertEquals(View.GONE, view(R.id.video_control_position).visibility)
        assertEquals(View.GONE, view(R.id.video_control_duration).visibility)
        tap(R.id.video_container)
        assertEquals(View.GONE, controls.visibility)

        tap(R.id.video_control_pause)
        assertFalse(player.isPlaying())
        // Play and pause buttons swap: after pausing only play is visible, and after playing only
        // pause is visible.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.video_control_play, R.id.video_control_pause).map { view(it).visibility })
        tap(R.id.video_control_play)
        assertTrue(player.isPlaying())
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.video_control_play, R.id.video_control_pause).map { view(it).visibility })

        tap(R.id.video_control_expand)
        assertFalse(home.supportActionBar!!.isShowing)
        // Expanding hides the action bar and requests sensor landscape. Shrinking requests sensor
        // portrait, and each time only one of the expand and shrink buttons is visible.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, home.requestedOrientation)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.video_control_expand, R.id.video_control_shrink).map { view(it).visibility })
        tap(R.id.video_control_shrink)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, home.requestedOrientation)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.video_control_expand, R.id.video_control_shrink).map { view(it).visibility })

        // rotate() calls onConfigurationChanged directly. Landscape makes the player fullscreen
        // and shows shrink, and portrait leaves fullscreen.
        runner.rotate(Configuration.ORIENTATION_LANDSCAPE)
        assertTrue("fullscreen", player.isFullscreen())
        assertEquals(View.VISIBLE, view(R.id.video_control_shrink).visibility)
        runner.rotate(Configuration.ORIENTATION_PORTRAIT)
        assertFalse("fullscreen", player.isFullscreen())

        // A lock still waiting for the device to turn outlives the activity's recreation.
        tap(R.id.video_control_expand)
        // Expanding starts a lock that waits for the device to turn. Recreating the activity at
        // that point must not drop the sensor listener.
        home.recreate()
        runner.run(3000)
        home = runner.activity as HomeActivity
        // Exactly one listener is registered, so recreation neither lost the lock nor added a
        // second listener.
        assertEquals("listening", 1, sensors.listeners.size)
        // Gravity of 9.8 along x means the device is held sideways. The lock is satisfied and its
        // listener unregisters, so the count falls to 0.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(floatArrayOf(9.8f, 0f, 0f)).setTimestamp(1).build())  // held sideways
        assertEquals("released", 0, sensors.listeners.size)
    }

    @Test
    fun captionsToggleIsRememberedAndAppliedToTheNextPlayer() {
        start()
        // The captions state is kept in this preferences file under the key "cc", which both
        // halves of the test read back.
        val prefs = home.getSharedPreferences("syncbakvideoplayerfragment:playbackcontrolview", Context.MODE_PRIVATE)
        val button = view(R.id.video_control_captions)
        assertEquals(View.VISIBLE, button.visibility)
        assertFalse("captions", player.isCaptionsEnabled())
        tap(R.id.video_control_captions)
        assertTrue("captions", player.isCaptionsEnabled())
        // The captions button's alpha is 1 when captions are on and 0.4 when they are off (see
        // below).
        assertEquals(1f, button.alpha)
        assertTrue(prefs.getBoolean("cc", false))

        // A new start of the app: a new player takes the captions state from the preferences.
        val first = player
        // Launching again in the same runner builds Home anew. The !== check proves a new player
        // object exists, so its captions state can only have come from the preferences.
        runner.launch()
        runner.run(8000)
        home = runner.activity as HomeActivity
        assertTrue(player !== first)
        assertTrue("captions", player.isCaptionsEnabled())
        tap(R.id.video_control_captions)
        assertFalse("captions", player.isCaptionsEnabled())
        assertEquals(0.4f, view(R.id.video_control_captions).alpha)
        assertFalse(prefs.getBoolean("cc", true))
    }

    @Test
    fun preRollPlaysOnTheAdSurfaceWhileContentWaitsAndCuePointsMarkTheSeekBar() {
        start()
        playVod(69, 2001)
        runner.run(3000)
        assertTrue("ad", player.isLinearAdPlaying())
        assertFalse("content playing", player.isPlaying())
        // During the pre-roll the content does not play and stays at position 0, and only the ad
        // surface is shown.
        assertEquals(0L, position)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.video_ad_surface, R.id.video_surface).map { view(it).visibility })
        // slot=0 is the ad request for the pre-roll; the mid-roll below asks with slot=1.
        assertEquals(1, requests("GET ads.example /tag/wfmz.xml?mediaId=2001&slot=0 -> 200").size)
        assertEquals(1, requests("GET ads.example /media/wfmz.mp4 -> 200").size)
        tap(R.id.video_container)  // a tap during the ad keeps the controls hidden
        // The tap still hides the controls after the ad, so it is not simply delayed.
        assertEquals(View.GONE, view(R.id.video_playback_controls).visibility)

        runner.run(15000)
        assertFalse("ad", player.isLinearAdPlaying())
        assertTrue("content playing", player.isPlaying())
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.video_ad_surface, R.id.video_surface).map { view(it).visibility })
        // Once content plays, the seek bar marks ad groups at 0 and 600000 ms, the pre-roll and a
        // mid-roll at 10 minutes.
        assertEquals(listOf(0L, 600000L), (view(R.id.video_control_seekbar) as DefaultTimeBar).adGroupTimesMs.toList())

        // The mid-roll plays when the content reaches 600 s, then the content goes on from there.
        player.seekTo(450000)
        runner.run(1000)
        assertFalse("ad", player.isLinearAdPlaying())
        player.seekTo(610000)
        runner.run(2000)
        assertTrue("mid-roll", player.isLinearAdPlaying())
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.video_ad_surface, R.id.video_surface).map { view(it).visibility })
        assertEquals(1, requests("GET ads.example /tag/wfmz.xml?mediaId=2001&slot=1 -> 200").size)
        runner.run(15000)
        assertFalse("ad", player.isLinearAdPlaying())
        assertTrue("content playing", player.isPlaying())
        // After the mid-roll, content continues from the seek target and does not fall back to the
        // cue point at 600 s.
        assertTrue("$position", position >= 610000)
    }

    @Test
    fun measurementGetsChannelAndAssetMetadataOnStartStreamId3AndEndOnStop() {
        start()
        playVod(69, 2002)
        runner.run(20000)
        tap(R.id.video_control_pause)
        fun await(part: String) {
            // Waits up to 100 runs of 500 ms for a matching ping, then requires exactly one, so a
            // ping sent twice fails.
            repeat(100) { if (pings(part).isEmpty()) runner.run(500) }
            assertEquals(part, 1, pings(part).size)
        }
        // Spaces in the channel name arrive form-encoded as "+" in the ping URL.
        await("event=play&channel=WFMZ+69.1&")
        // The live segments' ID3 PRIV owner (a www.nielsen.com URL naming the stream, "live-101" in base64).
        assertTrue(pings("event=id3&").toString(),
                pings("event=id3&").any { "&id3=www.nielsen.com%2FbGl2ZS0xMDEAAAAAAAAAAA%3D%3D%2F" in it })
        // The channel's content metadata is sent with empty channel and asset fields.
        await("event=metadata&channel=&asset=&type=content&")
        await("event=play&channel=Sports+Wrap&")
        val asset = "event=metadata&channel=&asset=2002&type=content&title=Sports+Wrap&length=900&"
        await(asset)
        // Only pings after the first one carrying the VOD's metadata are searched, so an end sent
        // for the live channel's session does not count.
        fun endAfterAsset() = pings("event=").dropWhile { asset !in it }.any { "event=end&" in it }
        // Polls up to 40 times with 500 ms of looper time each before the final check.
        repeat(40) { if (!endAfterAsset()) runner.run(500) }
        assertTrue(endAfterAsset())
    }

    @Test
    fun aViewOfFifteenSecondsOrMoreReachesTheLogWhenItEnds() {
        start()
        // A finished view reaches the server as a POST to /v3/log answered 204.
        fun posts() = requests("POST services.example /v3/log -> 204")
        fun payload() = StubServer.loggedEvents().last()["payload"].asJsonObject
        // The log counts in the app's time, the host's real clock.
        fun watch(seconds: Long) {
            // Runs the looper in 200 ms slices until the given number of real seconds has passed,
            // however long each run() takes.
            val end = System.currentTimeMillis() + seconds * 1000
            while (System.currentTimeMillis() < end) runner.run(200)
        }
        // Sixteen seconds puts the channel's view past the 15-second threshold.
        watch(16)
        playVod(69, 2002)  // ends the channel's view
        runner.run(20000)  // the pre-roll, then the VOD's view starts
        // Exactly one view is posted, that of the live channel with mediaId 101. The VOD's view
        // has only started, so it is not posted yet.
        assertEquals(1, posts().size)
        assertEquals(100, StubServer.loggedEvents().last()["eventTypeId"].asInt)
        assertEquals(101, payload()["mediaId"].asInt)
        assertTrue(payload()["programId"].asInt > 0)
        // The view's span, playbackEnd minus playbackStart, must reach at least 15.
        assertTrue(payload().toString(), payload()["playbackEnd"].asLong - payload()["playbackStart"].asLong >= 15)
    }
}
