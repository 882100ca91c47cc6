/*
 * Reaches LoginActivity through the hidden test menu from both OutOfMarketActivity and Home, picks
 * Login or Logout, and checks the request code, the result and the side effects. pick() reads the
 * menu from the latest dialog and clicks an item. It then takes the intent the caller started for
 * a result and builds LoginActivity from it by hand. await() then runs the looper in small steps
 * until that activity finishes or a new toast appears.
 */
package com.teltalia.WFMZ

import android.app.Activity
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.teltalia.whitelabel.ApiClientProvider
import com.teltalia.whitelabel.features.home.HomeActivity
import com.teltalia.whitelabel.features.home.OutOfMarketActivity
import com.teltalia.whitelabel.features.login.LoginActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.AppRunner
import stubs.server.StubServer

/** Jobs 21-23: the hidden test menu starts login (12100) and logout (12101) in LoginActivity. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh runner.
     */
    private val runner = AppRunner()

    private fun launch(lat: Double, lon: Double): Activity {
        runner.device(lat, lon)
        runner.launch()
        runner.run(8000)
        return runner.activity!!
    }

    /** After the 7 taps: picks a test-menu item and opens the LoginActivity it started, checking the request code. */
    private fun pick(caller: Activity, item: Int, requestCode: Int): LoginActivity {
        // item is the list position, 0 for Login and 1 for Logout; the menu must list exactly
        // those two.
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("Login", "Logout"), (0 until menu.listView.adapter.count).map { menu.listView.adapter.getItem(it).toString() })
        menu.listView.performItemClick(null, item, 0)
        // Takes the caller's latest started-for-result intent off the queue, so the test starts
        // the activity itself with setup().
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(requestCode, started.requestCode)
        return Robolectric.buildActivity(LoginActivity::class.java, started.intent).setup().get()
    }

    /** Runs the looper until the activity finishes or shows a toast. */
    private fun await(login: LoginActivity) {
        // At most 250 steps of 20 ms, about 5 s. Each step compares against the toast count on
        // entry, so a toast shown earlier doesn't end the wait.
        val toasts = ShadowToast.shownToastCount()
        repeat(250) { if (!login.isFinishing && ShadowToast.shownToastCount() == toasts) runner.run(20, follow = false) }
    }

    private fun submit(login: LoginActivity, user: String, password: String) {
        login.findViewById<EditText>(R.id.login_username).setText(user)
        login.findViewById<EditText>(R.id.login_password).setText(password)
        login.findViewById<View>(R.id.login_login).performClick()
        await(login)
    }

    @Test
    fun outOfMarketImageOpensLoginWhichKeepsTheFormOnFailureAndReturnsOkOnSuccess() {
        val oom = launch(47.6, -122.3) as OutOfMarketActivity
        val image = oom.findViewById<View>(R.id.market_image)
        // Six taps show no dialog; the seventh opens the test menu.
        repeat(6) { image.performClick() }
        assertNull(ShadowDialog.getLatestDialog())
        image.performClick()
        val login = pick(oom, 0, 12100)
        // A wrong password leaves LoginActivity open, keeps the username and shows Login failed.
        submit(login, "viewer", "wrong")
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        assertEquals("viewer", login.findViewById<EditText>(R.id.login_username).text.toString())

        // Seeds LoginActivity's cache and checks the HTTP cache is non-empty, so a successful
        // login can be seen to clear both: the entry reads null and the HTTP cache size drops to
        // 0.
        login.cache.put("channels", "cached")
        val http = ApiClientProvider.getClient(runner.app).client.cache()!!
        assertTrue(http.size() > 0)
        submit(login, "viewer", "watch123")
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertNull(login.cache.get<String>("channels"))
        assertEquals(0L, http.size())
        // The caller takes the result and looks up the in-market channel afresh.
        val earlier = StubServer.requestLog().size
        // Handing RESULT_OK back to OutOfMarketActivity must bring a new channels request.
        shadowOf(oom).receiveResult(login.intent, Activity.RESULT_OK, null)
        runner.run(1000, follow = false)
        assertTrue(StubServer.requestLog().drop(earlier).contains("GET services.example /v3/channels -> 200"))
    }

    @Test
    fun homeVersionItemOpensLogoutWhichRunsAtOnceAndLoginWhichCancels() {
        val home = launch(40.6084, -75.4902) as HomeActivity
        // Seven calls on the version item stand for the seven taps that open the test menu.
        val tapVersion = { repeat(7) { home.findViewById<NavigationView>(R.id.home_navigation).menu.performIdentifierAction(R.id.drawer_version, 0) } }
        tapVersion()
        val earlier = StubServer.requestLog().size
        // Logout needs no form: a POST to the logout path succeeds and the activity finishes with
        // RESULT_OK.
        val logout = pick(home, 1, 12101)
        await(logout)
        assertTrue(StubServer.requestLog().drop(earlier).contains("POST services.example /v3/logout -> 200"))
        assertTrue(logout.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(logout).resultCode)

        tapVersion()
        val login = pick(home, 0, 12100)
        // Cancel finishes at once with RESULT_CANCELED, so no await is needed.
        login.findViewById<View>(R.id.login_cancel).performClick()
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).resultCode)
    }
}
