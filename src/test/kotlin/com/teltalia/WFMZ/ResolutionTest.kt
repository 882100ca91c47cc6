/*
 * Walks the resolution screen's branches from a real launch. resolution() sets the location,
 * permission and network on the shadowed device, launches, runs 3 s and asserts the resolution
 * screen. Each test then clicks that screen's buttons, changes device state and hands back
 * activity results until the app moves on to Home or to the out-of-market screen. answerPermission
 * plays the system permission dialog: it checks what was requested and returns a result intent
 * carrying the permission names and codes.
 */
package com.teltalia.WFMZ

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.view.View
import android.widget.Button
import com.teltalia.whitelabel.features.home.HomeActivity
import com.teltalia.whitelabel.features.home.OutOfMarketActivity
import com.teltalia.whitelabel.features.resolution.ResolutionActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import start.AppRunner

/** Job 2: the resolution screen's steps, from the launcher as the app opens them. */
@RunWith(RobolectricTestRunner::class)
class ResolutionTest {
    /**
     * A fix inside the market; the flows that finish on Home use it.
     */
    private val lehigh = Pair(40.6084, -75.4902)

    /**
     * A null position turns location and both providers off. network = false clears the active
     * network.
     */
    private fun resolution(at: Pair<Double, Double>?, permission: Boolean = true, network: Boolean = true): AppRunner {
        val runner = AppRunner()
        runner.device(at?.first, at?.second, permission, network)
        runner.launch()
        runner.run(3000)
        assertTrue(runner.activity is ResolutionActivity)
        return runner
    }

    private fun AppRunner.button(id: Int) = activity!!.findViewById<Button>(id)

    @Test
    fun noConnectionRetryGoesOnOnceOnline() {
        // The fix is outside the market, so once online the flow ends on the out-of-market screen
        // rather than Home.
        val runner = resolution(Pair(47.6, -122.3), network = false)
        runner.button(R.id.no_connection_action).performClick()
        runner.run(1000)
        // With no network the retry keeps the user on the no-connection step.
        assertEquals(View.VISIBLE, runner.button(R.id.no_connection_action).visibility)
        val cm = runner.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        runner.button(R.id.no_connection_action).performClick()
        // Recreating during the check shows that the new activity checks again instead of losing
        // the result of the old one.
        runner.activity!!.recreate()  // turned while the check runs: the new screen checks again
        runner.run(5000)
        assertTrue(runner.activity is OutOfMarketActivity)
    }

    /** The user answers the system permission dialog the app asked for. */
    private fun AppRunner.answerPermission(result: Int) {
        val activity = activity!!
        // Only the fine location permission may have been requested.
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        val ask = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.action)
        // The grant is applied to the shadow application before the result arrives, so a
        // permission check made while handling the result already sees it.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(ACCESS_FINE_LOCATION))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
    }

    @Test
    fun permissionAsksFirstThenOffersAppSettingsOnceDeniedForGood() {
        val runner = resolution(lehigh, permission = false)
        val action = runner.button(R.id.location_permission_action)
        // The rationale flag stays false by default, so after a denial the app treats the
        // permission as refused for good.
        action.performClick()
        // "Don't ask again": denied, and no rationale any more.
        runner.answerPermission(PackageManager.PERMISSION_DENIED)
        // The button's label changes to the denied text, and the next click opens this app's
        // details in settings instead of asking again.
        assertEquals(runner.app.getString(R.string.location_permission_action_denied), action.text)
        action.performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(runner.app).nextStartedActivity.action)
        runner.button(R.id.location_learn_more).performClick()
        assertEquals("http://www.streaming-provider.example/support#caniwatch", shadowOf(runner.app).nextStartedActivity.dataString)
    }

    @Test
    fun permissionDeniedOnceAsksAgainAndGrantGoesOn() {
        val runner = resolution(lehigh, permission = false)
        // A true rationale makes the denial not final. The label stays as it was, and the next
        // click asks again.
        shadowOf(runner.app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        val action = runner.button(R.id.location_permission_action)
        action.performClick()
        runner.answerPermission(PackageManager.PERMISSION_DENIED)
        assertEquals(runner.app.getString(R.string.location_permission_action), action.text)
        action.performClick()
        runner.answerPermission(PackageManager.PERMISSION_GRANTED)
        runner.run(5000)
        assertTrue(runner.activity is HomeActivity)
    }

    @Test
    fun enableLocationRequestsSettingsResolutionThenFindsLocation() {
        val runner = resolution(null)
        val activity = runner.activity!!
        runner.button(R.id.location_enable_action).performClick()
        runner.run(500)
        val cancelled = shadowOf(activity).nextStartedActivityForResult
        // Enabling location starts the location source settings for a result with request code
        // 6001.
        assertEquals(6001, cancelled.requestCode)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, cancelled.intent.action)
        shadowOf(activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        // Cancelling the request leaves the button enabled, so the user can try again.
        assertTrue(runner.button(R.id.location_enable_action).isEnabled)
        runner.button(R.id.location_enable_action).performClick()
        runner.run(500)
        val accepted = shadowOf(activity).nextStartedActivityForResult
        // The user turns location on.
        runner.device(lehigh.first, lehigh.second)
        runner.run(500)
        shadowOf(activity).receiveResult(accepted.intent, Activity.RESULT_OK, null)
        runner.run(5000)
        assertTrue(runner.activity is HomeActivity)
    }

    @Test
    fun findLocationTimesOutToRetryAndAFixOpensHome() {
        val runner = resolution(null)
        // Location turned on, but no fix yet.
        val lm = runner.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Location and GPS are turned on, but no position is simulated, so every search goes
        // without a fix.
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        runner.button(R.id.location_enable_action).performClick()
        runner.run(9000)
        // Still searching at 9 s, so the find button is hidden. It is shown by 11 s, which puts
        // the timeout between the two.
        assertEquals(View.INVISIBLE, runner.button(R.id.location_find_action).visibility)
        runner.run(2000)
        assertEquals(View.VISIBLE, runner.button(R.id.location_find_action).visibility)
        assertTrue(runner.activity is ResolutionActivity)
        runner.device(lehigh.first, lehigh.second)
        // With a fix now on the device, pressing find reaches Home.
        runner.button(R.id.location_find_action).performClick()
        runner.run(5000)
        assertTrue(runner.activity is HomeActivity)
    }
}
