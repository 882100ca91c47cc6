package com.teltalia.whitelabel.features.analytics

import android.app.Application
import com.app.pending.NielsenSdk
import org.json.JSONObject

/**
 * Holds the app's one measurement SDK instance, created when the application starts.
 */
object Analytics {
    private lateinit var sdk: NielsenSdk

    fun init(application: Application) {
        sdk = NielsenSdk(application, JSONObject().put("appid", "YOUR_APP_ID").put("sfcode", "us"))
    }

    fun getInstance(): NielsenSdk = sdk
}
