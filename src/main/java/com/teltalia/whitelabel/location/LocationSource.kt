/*
 * Contract for a startable and stoppable location provider that tells one listener whether each
 * fix is accepted or rejected; a rejected fix may be null.
 */
package com.teltalia.whitelabel.location

import android.location.Location

interface LocationSource {
    fun setListener(listener: LocationSource.LocationListener?)

    fun start()

    fun stop()

    interface LocationListener {
        fun onLocationAccepted(location: Location)

        fun onLocationRejected(location: Location?)
    }
}
