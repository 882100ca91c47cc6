/*
 * Launches the app at three device states and checks where it settles after 8000 ms: Home with a
 * non-blank current program for one fix, OutOfMarketActivity for a fix outside every market, and
 * ResolutionActivity with the network off.
 */
package com.teltalia.WFMZ

import android.widget.TextView
import com.teltalia.whitelabel.core.app.WhitelabelApplication
import com.teltalia.whitelabel.features.home.HomeActivity
import com.teltalia.whitelabel.features.home.OutOfMarketActivity
import com.teltalia.whitelabel.features.resolution.ResolutionActivity
import com.teltalia.whitelabel.features.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRunner

/** Job 1: the launcher activity takes a fix and opens the screen that fits it. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    /**
     * Each call builds its own runner; launch must start at SplashActivity within
     * WhitelabelApplication. network defaults to true, so only offlineOpensResolution turns it
     * off.
     */
    private fun launch(lat: Double?, lon: Double?, network: Boolean = true): AppRunner {
        val runner = AppRunner()
        runner.device(lat, lon, network = network)
        assertTrue(runner.launch() is SplashActivity)
        assertTrue(runner.app is WhitelabelApplication)
        runner.run(8000)
        return runner
    }

    @Test
    fun inMarketOpensHomeAndShowsCurrentProgram() {
        val runner = launch(40.6084, -75.4902)
        val home = runner.activity as HomeActivity
        val program = home.findViewById<TextView>(R.id.currently_on_program).text.toString()
        assertTrue("current program shown: '$program'", program.isNotBlank())
    }

    @Test
    fun outsideEveryMarketOpensOutOfMarket() {
        assertEquals(OutOfMarketActivity::class.java, launch(47.6, -122.3).activity!!.javaClass)
    }

    @Test
    fun offlineOpensResolution() {
        assertEquals(ResolutionActivity::class.java, launch(40.6084, -75.4902, network = false).activity!!.javaClass)
    }
}
