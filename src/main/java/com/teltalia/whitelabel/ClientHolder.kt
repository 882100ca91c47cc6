/*
 * Lazily creates one LocationTracker and returns it as a LocationSource on every later call. The
 * lock on the object keeps concurrent first calls from creating two.
 */
package com.teltalia.whitelabel

import android.content.Context
import com.teltalia.whitelabel.location.LocationSource
import com.teltalia.whitelabel.location.LocationTracker

object ClientHolder {
    private var client: LocationSource? = null

    fun getClient(ctx: Context): LocationSource {
        synchronized(this@ClientHolder) {
            if (client == null) {
                client = LocationTracker(ctx)
            }

            return client!!
        }
    }
}
