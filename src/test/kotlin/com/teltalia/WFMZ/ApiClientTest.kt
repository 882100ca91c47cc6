package com.teltalia.WFMZ

import android.util.Base64
import com.teltalia.whitelabel.ApiClientProvider
import com.teltalia.whitelabel.api.ApiException
import com.teltalia.whitelabel.api.Callback
import com.teltalia.whitelabel.api.Location
import com.teltalia.whitelabel.api.Result
import com.teltalia.whitelabel.api.models.*
import com.teltalia.whitelabel.api.services.LoggingService
import com.teltalia.whitelabel.api.services.Shared
import com.teltalia.whitelabel.api.util
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import start.AppRunner
import stubs.server.StubServer
import java.time.Instant
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Jobs 24, 25: the API client as the app builds it (ApiClientProvider), against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val runner = AppRunner()
    private var client = ApiClientProvider.getClient(runner.app).apply { setLocation(Location("gps", 40.6084, -75.4902, 10f, 0)) }
    private val ws get() = client.whitelabelService

    /** Starts a call and runs the main looper until its callback answers: the Result, or the ApiException. */
    private fun <T> reply(start: (Callback<T>) -> Unit): Any? {
        var out: Any? = null
        start(object : Callback<T>() {
            override fun success(result: Result<T>) { out = result }
            override fun failure(exception: ApiException?) { out = exception }
        })
        repeat(500) { if (out == null) runner.run(20, follow = false) }
        return out
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> call(start: (Callback<T>) -> Unit): Result<T> =
        reply(start).let { if (it is ApiException) throw AssertionError(it.message, it) else it as Result<T> }

    private fun <T> data(start: (Callback<T>) -> Unit): T = call(start).data

    private fun <T> error(start: (Callback<T>) -> Unit) = (reply(start) as ApiException).message

    private fun ids(r: ChannelsResponse) = r.channels.map { it.mediaId }

    @Test
    fun whitelabelServiceCallsReturnServerData() {
        assertEquals("WFMZ", data<Configuration> { ws.getConfiguration(it) }.settings.name)
        val channels = data<ChannelsResponse> { ws.getChannels(it) }
        assertEquals(listOf(101, 102, 201), ids(channels))
        assertEquals(listOf(true, true, false), channels.channels.map { it.isInMarket() })
        assertEquals(listOf(102), ids(data<ChannelsResponse> { ws.getChannels(it, "69.2") }))
        assertEquals(listOf(201, 101, 102), ids(data<ChannelsResponse> { ws.getChannels(it, null, "name") }))
        assertEquals(listOf(101), ids(data<ChannelsResponse> { ws.getChannels(it, null, null, 1) }))
        assertEquals(103, data<InactiveChannelsResponse> { ws.getInactiveChannels(it) }.channels.single().channelId)
        val now = util.getSystemTimeInSeconds()
        assertEquals("Radar Loop", data<Schedule> { ws.getInactiveChannelScheduleFor(103, now, 3600, it) }.items[0].name)
        val schedule = data<Schedule> { ws.getSchedule(channels.channels[0].scheduleUrl, it) }
        assertTrue(schedule.currentScheduleItem.programId in 9001..9004)
        assertEquals(listOf(2001, 2002), data<VodsResponse> { ws.getVods(69, it) }.onDemand.map { it.mediaId })
        assertEquals(3001, data<ClipsResponse> { ws.getClips(69, it) }.clips.single().id)
        assertEquals("https://streams.example/live/101.m3u8", data<StreamsResponse> { ws.getStreams(69, 101, it) }.streams[0].url)
        val vod = data<StreamsResponse> { ws.getStreams(69, 2001, "tok", it) }
        assertEquals(listOf(0, 600), vod.ads.map { it.timeOffset })
        assertTrue(StubServer.requestLog().any { "/v3/streams?stationId=69&mediaId=2001&apsToken=tok " in it })
        assertEquals(listOf(0.0, 600.0), data<AdMetadataResponse> { ws.getAdMetadata(vod.streams[0].adBreakMetadataUrl, it) }.adBreaks.map { it.offsetSeconds })
        assertEquals(listOf("Lehigh Valley", "Denver"), data<DMAApiResponse> { ws.getDma(it) }.dmas.map { it.name })
        // An error reply reaches failure() with the server's message.
        assertEquals("This content is not available in your location", error<StreamsResponse> { ws.getStreams(80, 201, it) })
    }

    @Test
    fun theLoginCookieOutlivesTheClient() {
        // The channels reply it reads is cached, so the cache is cleared first, as LoginActivity does after login/logout.
        val authenticated = { client.clearCache(); data<Boolean> { client.adminService.isUserAuthenticated(it) } }
        assertFalse(authenticated())
        assertTrue(data<Boolean> { client.adminService.login("viewer", "watch123", it) })
        // The jar keys cookies by host: the session goes to services.example only.
        val jar = Shared.getSharedCookieJar()
        assertEquals("wl_session", jar.loadForRequest(HttpUrl.get("https://services.example/v3/channels")).single().name())
        assertTrue(jar.loadForRequest(HttpUrl.get("https://whitelabelservices.example/info")).isEmpty())
        // A new client (as after a restart) reads the persisted jar and is still logged in.
        client = ApiClientProvider.initClient(runner.app, "YOUR_API_KEY", "YOUR_API_SECRET")
        assertTrue(authenticated())
        // A cookie file left empty (an interrupted rewrite) starts an empty jar that still logs in.
        java.io.File(runner.app.filesDir, "sb_wl_cookies").writeText("")
        client = ApiClientProvider.initClient(runner.app, "YOUR_API_KEY", "YOUR_API_SECRET")
        assertFalse(authenticated())
        assertTrue(data<Boolean> { client.adminService.login("viewer", "watch123", it) })
        assertTrue(authenticated())
    }

    @Test
    fun requestsAreSignedCachedAndTimedByTheRules() {
        val http = client.client
        val post = http.newCall(Request.Builder().url("https://services.example/v3/login")
            .post(RequestBody.create(MediaType.get("application/json"), """{"userName":"viewer","password":"watch123"}""")).build()).execute()
        val get = http.newCall(Request.Builder().url("https://services.example/v3/channels?filter=WFMZ&sort=name").build()).execute()
        for ((response, signed) in listOf(post to "/v3/login{\"userName\":\"viewer\",\"password\":\"watch123\"}", get to "/v3/channels?filter=WFMZ&sort=name")) {
            assertEquals(200, response.code())
            val h = response.request()
            val expires = h.header("req-expires")!!.toLong()
            assertEquals(client.settings.offsetTimeInSeconds + 60.0, expires.toDouble(), 2.0)
            assertEquals("YOUR_API_KEY", h.header("api-key"))
            // signature = hex(HMAC-SHA1(secret, expires + device-data + path[?query] [+ body]))
            val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec("YOUR_API_SECRET".toByteArray(), "HmacSHA1")) }
            val expected = mac.doFinal("$expires${h.header("device-data")}$signed".toByteArray()).joinToString("") { "%02x".format(it) }
            assertEquals(expected, h.header("signature"))
            val device = JSONObject(String(Base64.decode(h.header("device-data"), Base64.DEFAULT)))
            assertEquals(setOf("deviceId", "latitude", "longitude", "locationAccuracy", "locationAge", "deviceType", "platformId", "deviceName", "osVersion"),
                device.keys().asSequence().toSet())
            assertEquals(40.6084, device.getDouble("latitude"), 1e-9)
            assertEquals(-75.4902, device.getDouble("longitude"), 1e-9)
        }
        // GETs are cacheable unless they ask for no-cache and no-store (as streams, info and ad metadata do).
        assertEquals("public, max-age=180", get.header("Cache-Control"))
        data<ChannelsResponse> { ws.getChannels(it) }
        assertNotNull(call<ChannelsResponse> { ws.getChannels(it) }.response.cacheResponse())
        assertNull(call<StreamsResponse> { ws.getStreams(69, 101, it) }.response.header("Cache-Control"))
        assertNull(post.header("Cache-Control"))
        // Drift: an offset time an hour off is set back to the server's time from /info.
        client.settings.setDrift(Instant.now().epochSecond + 3600)
        assertTrue(data<Boolean> { ws.syncServerTime(it) })
        assertEquals(Instant.now().epochSecond.toDouble(), client.settings.offsetTimeInSeconds.toDouble(), 2.0)
        assertEquals(Instant.now().epochSecond.toDouble(), ws.lastKnownServerTime.toDouble(), 2.0)
        // With the server down the sync reports its failure.
        StubServer.stop()
        try {
            assertTrue(reply<Boolean> { ws.syncServerTime(it) } is ApiException)
        } finally {
            StubServer.start()
        }
    }

    @Test
    fun viewsReachTheLogByTheReportRules() {
        val log = client.loggingService
        val settings = client.settings
        val channel = { id: Int -> data<ChannelsResponse> { ws.getChannels(it) }.find(id) }
        val current = { id: Int -> data<Schedule> { ws.getSchedule(channel(id).scheduleUrl, it) }.currentScheduleItem }
        fun logPosts() = StubServer.requestLog().filter { " /v3/log " in it }
        /** Starts a view, lets it last the given seconds of server time (the drift), finishes it; the log POSTs it made. */
        fun view(seconds: Long, start: () -> Unit): List<String> {
            val before = logPosts().size
            start()
            runner.run(5000, follow = false)
            settings.setDrift(settings.offsetTimeInSeconds + seconds)
            log.finishView()
            repeat(100) { if (logPosts().size == before) runner.run(20, follow = false) }
            return logPosts().drop(before)
        }
        val ok = listOf("POST services.example /v3/log -> 204")
        val program = current(101)
        assertEquals(ok, view(20) { log.startView(101, 69, LoggingService.CONTENT_TYPE_LIVE) })
        val live = StubServer.loggedEvents().last()
        assertEquals(100, live["eventTypeId"].asInt)
        assertEquals(101, live["payload"].asJsonObject["mediaId"].asInt)
        assertEquals(program.programId, live["payload"].asJsonObject["programId"].asInt)
        // A finished view stays finished past the program's end (no refresh restarts it).
        ShadowLooper.idleMainLooper(61, TimeUnit.MINUTES)
        assertEquals(ok, view(20) { log.startView(2001, 69, LoggingService.CONTENT_TYPE_VOD) })
        val vod = StubServer.loggedEvents().last()["payload"].asJsonObject
        assertEquals(listOf(110, 2001, 0), listOf(StubServer.loggedEvents().last()["eventTypeId"].asInt, vod["mediaId"].asInt, vod["programId"].asInt))
        // Not reported: a view under 15 s; a blacked-out program (server time in 102's Cooking Local);
        // a program not yet started by server time (server clock behind; its schedule comes from the cache).
        assertEquals(listOf<String>(), view(5) { log.startView(2001, 69, LoggingService.CONTENT_TYPE_VOD) })
        val ch102 = channel(102)
        val blackout = data<Schedule> { ws.getSchedule(ch102.scheduleUrl, it) }.items.first { it.isBlackedOut }
        StubServer.setClockOffset((blackout.startTime + 60) * 1000 - System.currentTimeMillis())
        settings.setDrift(blackout.startTime + 60)
        client.clearCache()
        assertEquals(blackout.programId, current(102).programId)
        assertEquals(listOf<String>(), view(20) { log.startView(ch102) })
        val ch101 = channel(101)
        settings.setDrift(current(101).startTime - 100)
        assertEquals(listOf<String>(), view(20) { log.startView(ch101) })
    }
}
