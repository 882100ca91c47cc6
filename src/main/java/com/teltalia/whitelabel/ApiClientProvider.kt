/*
 * Creates and caches one WhitelabelApiClient. getClient builds it lazily from the built-in key and
 * secret, while initClient replaces any cached client with one built from the caller's
 * credentials. Both paths go through createClient, which sets the shared cookie jar and
 * environment in Shared before it constructs the client and syncs its clock.
 */
package com.teltalia.whitelabel

import android.content.Context
import com.teltalia.whitelabel.api.Environment
import com.teltalia.whitelabel.api.PersistentCookieJar
import com.teltalia.whitelabel.api.WhitelabelApiClient
import com.teltalia.whitelabel.api.services.Shared

object ApiClientProvider {
    private val apiKey = "YOUR_API_KEY"
    private val apiSecret = "YOUR_API_SECRET"
    
    private var client: WhitelabelApiClient? = null

    fun getClient(ctx: Context): WhitelabelApiClient {
        if (client == null) {
            client = createDefaultClient(ctx)
        }

        return client!!
    }

    fun initClient(ctx: Context, apiKey: String, apiSecret: String): WhitelabelApiClient {
        this.client = createClient(ctx, apiKey, apiSecret)

        return this.client!!
    }


    private fun createDefaultClient(context: Context) : WhitelabelApiClient {
        return createClient(context, apiKey, apiSecret)
    }

    private fun createClient(context: Context, apiKey: String, apiSecret: String) : WhitelabelApiClient {
        // Cookies are stored under the app's files directory.
        Shared.setSharedCookieJar(PersistentCookieJar(context.getFilesDir().toString()))
        Shared.setEnvironment(defaultEnvironment(context))
        val client = WhitelabelApiClient(apiKey, apiSecret, context)
        client.syncClientTime()
        return client
    }

    /**
     * Returns Prod whatever the context.
     */
    private fun defaultEnvironment(context: Context) : Environment {
        return Environment.Prod
    }

}
