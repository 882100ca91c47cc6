/*
 * Shows a username and password form, sends the pair to the admin service's login call, and
 * reports the outcome to the launching activity through setResult. Callers open it with start,
 * which stores the request code as an intent extra. If that code is 12101, onCreate starts a
 * logout through the same service at once. A successful login clears both the API client cache and
 * the injected cache. A successful logout clears only the API client cache.
 */
package com.teltalia.whitelabel.features.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.api.ApiException
import com.teltalia.whitelabel.api.Callback
import com.teltalia.whitelabel.api.Result
import com.teltalia.whitelabel.api.WhitelabelApiClient
import com.teltalia.whitelabel.cache.Cache
import com.teltalia.whitelabel.core.activity.ActivityComponent
import com.teltalia.whitelabel.core.activity.ActivityModule
import com.teltalia.whitelabel.features.common.BaseActivity
import javax.inject.Inject

class LoginActivity : BaseActivity() {

    /**
     * Filled by injectLogin. Reading it before injection throws
     * UninitializedPropertyAccessException, so injection must happen before onCreate wires the
     * buttons or starts a logout.
     */
    @field:Inject
    lateinit var whitelabelApiClient: WhitelabelApiClient
    @field:Inject
    lateinit var cache: Cache

    override fun createComponent(): ActivityComponent {
        return app().appComponent().plusActivity(ActivityModule(this))
    }

    override fun injectComponent(component: ActivityComponent) {
        component.injectLogin(this)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // A stray tap outside the window does not dismiss the screen.
        this.setFinishOnTouchOutside(false)

        findViewById<Button>(ViewIds.login_login).setOnClickListener { attemptLogin() }
        findViewById<Button>(ViewIds.login_login).setSelected(true)
        findViewById<Button>(ViewIds.login_cancel).setOnClickListener { cancelLogin() }

        // 12100 is the default login request, 12101 asks for a logout instead
        if (intent.getIntExtra(EXTRA_REQUEST_CODE, 12100) == 12101) {
            // The login form stays on screen while the logout request runs.
            attemptLogout()
        }
    }

    private fun attemptLogin() {
        // Empty fields are sent as empty strings, since nothing is checked before the request.
        val username = findViewById<EditText>(ViewIds.login_username).getText().toString()
        val password = findViewById<EditText>(ViewIds.login_password).getText().toString()

        whitelabelApiClient.getAdminService().login(username, password, object : Callback<Boolean>() {
            override fun success(result: Result<Boolean>) {
                Toast.makeText(this@LoginActivity, "Login success", Toast.LENGTH_SHORT).show()
                whitelabelApiClient.clearCache()
                cache.clear()
                setResult(Activity.RESULT_OK)
                finish()
            }

            // The screen stays open on failure so the user can try again. The canceled result
            // takes effect only once they leave.
            override fun failure(e: ApiException?) {
                setResult(Activity.RESULT_CANCELED)
                Toast.makeText(this@LoginActivity, "Login failed", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun attemptLogout() {
        whitelabelApiClient.getAdminService().logout(object : Callback<Boolean>() {
            override fun success(result: Result<Boolean>) {
                whitelabelApiClient.clearCache()
                setResult(Activity.RESULT_OK)
                finish()
            }

            // Failure itself leaves the screen open, and closing it is left to complete().
            override fun failure(e: ApiException?) {
                setResult(Activity.RESULT_CANCELED)
                Toast.makeText(this@LoginActivity, "Logout failed", Toast.LENGTH_SHORT).show()
            }

            override fun complete() {
                finish()
            }
        })
    }

    private fun cancelLogin() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    companion object {

        private const val EXTRA_REQUEST_CODE = "login:extra:requestCode"

        /**
         * The same code goes into the extra and into startActivityForResult, so the caller's
         * onActivityResult sees it. Passing 12101 makes the screen log out immediately instead of
         * waiting for credentials.
         */
        fun start(activity: Activity, requestCode: Int) {
            val login = Intent(activity, LoginActivity::class.java)
            login.putExtra(EXTRA_REQUEST_CODE, requestCode)
            activity.startActivityForResult(login, requestCode)
        }
    }
}
