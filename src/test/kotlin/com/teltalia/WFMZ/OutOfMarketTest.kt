/*
 * Checks the screen the app opens when launched outside every market. outOfMarket() launches with
 * a fix at 47.6, -122.3, runs 6 s of looper time and asserts that screen, and each test works on
 * from there. Moving the device into the market changes nothing by itself, because the screen
 * stays put until its action button is pressed, which then reaches Home.
 */
package com.teltalia.WFMZ

import android.view.View
import android.widget.TextView
import com.teltalia.whitelabel.features.home.HomeActivity
import com.teltalia.whitelabel.features.home.OutOfMarketActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.AppRunner

/** Job 3: the out-of-market screen, from the launcher outside every market. */
@RunWith(RobolectricTestRunner::class)
class OutOfMarketTest {

    private fun outOfMarket(): AppRunner {
        val runner = AppRunner()
        runner.device(47.6, -122.3)
        runner.launch()
        runner.run(6000)
        assertTrue(runner.activity is OutOfMarketActivity)
        return runner
    }

    @Test
    fun rejectedFixIsShownAndActionRelocatesIntoTheMarket() {
        val runner = outOfMarket()
        val activity = runner.activity!!
        // The rejected fix is shown as "[lat,lon]", with the coordinates exactly as the device
        // gave them.
        assertEquals("[47.6,-122.3]", activity.findViewById<TextView>(R.id.market_gps).text.toString())
        runner.device(40.6084, -75.4902)
        runner.run(1000)
        assertTrue(runner.activity is OutOfMarketActivity)
        activity.findViewById<View>(R.id.market_action).performClick()
        runner.run(5000)
        assertTrue(runner.activity is HomeActivity)
    }

    @Test
    fun learnMoreOpensItsLink() {
        val runner = outOfMarket()
        runner.activity!!.findViewById<View>(R.id.market_learn_more).performClick()
        // The link is started as an intent on the application, so the shadow application holds it
        // and not the activity.
        assertEquals("http://www.help-center.example/support#caniwatch", shadowOf(runner.app).nextStartedActivity.dataString)
    }
}
