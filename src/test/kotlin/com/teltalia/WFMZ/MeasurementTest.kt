package com.teltalia.WFMZ

import com.teltalia.whitelabel.features.analytics.Analytics
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRunner
import stubs.server.StubServer

/** Job 19, the SDK side: the measurement SDK the app starts runs PendingUploadTask and ErrorPingUploader. */
@RunWith(RobolectricTestRunner::class)
class MeasurementTest {

    @Test
    fun pendingPingsGoFewestAttemptsFirstFilledInAndOnceAndErrorsBecomeErrorPings() {
        val runner = AppRunner()
        val earlier = StubServer.requestLog().size
        val sdk = Analytics.getInstance()
        // The first ping's send fails (server down), so it has one attempt when the second is queued.
        StubServer.stop()
        try {
            sdk.play(JSONObject().put("channelName", "first").put("assetId", "101"))
            runner.run(6000, follow = false)
        } finally {
            StubServer.start()
        }
        sdk.play(JSONObject().put("channelName", "second").put("assetId", "102"))
        runner.run(25000, follow = false)
        val log = StubServer.requestLog().drop(earlier)
        // Priority-7 pings are built from the template and metadata, sent time and offset filled in, then deleted (sent once).
        val pings = log.filter { it.startsWith("GET ping.example /ping?") }
        assertEquals(listOf("second", "first"), pings.map { Regex("channel=(\\w+)").find(it)!!.groupValues[1] })
        for (ping in pings) {
            assertTrue(ping, Regex("appid=YOUR_APP_ID&sfcode=us&event=play&channel=\\w+&asset=10[12]&.*&st=\\d+&uoo=false&lat=0&vtoff=\\d+&rnd=\\d+ -> 204").containsMatchIn(ping))
        }
        // The failed send was logged; the error uploader turns it into an error ping.
        assertTrue(log.toString(), log.any { it.startsWith("GET ping.example /error?appid=YOUR_APP_ID&sfcode=us&msg=code%3D9%2Ccount%3D") })
    }
}
