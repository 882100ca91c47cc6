/*
 * Runs a location lookup screen and hands the first reported location to the host activity.
 * Starting a lookup hides the retry and learn-more buttons, shows a progress bar, arms a 10-second
 * timeout and starts the client from ClientHolder with this fragment as its listener. A non-null
 * location arriving through onLocationRejected cancels the timeout, stores the converted location
 * on the ApiClientProvider client, stops the location client and notifies the host. If the timeout
 * fires first, the client is stopped and the buttons come back. Locating follows resume and pause
 * up to API 23 and start and stop above it, and the visible widget state is saved to the instance
 * bundle and restored from it.
 */
package com.teltalia.whitelabel.features.resolution

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.widget.ContentLoadingProgressBar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.SettingsClient
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.ApiClientProvider
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.ClientHolder
import com.teltalia.whitelabel.common.util.ApiLevel
import com.teltalia.whitelabel.common.util.toLocation
import com.teltalia.whitelabel.location.LocationSource

/**
 * This fragment will request a location source for a location update, and then notify its listener via the
 * onLocationFound callback.
 */
class FindLocationFragment : Fragment(), LocationSource.LocationListener {

    /**
     * Set in onAttach and used for every ClientHolder and ApiClientProvider lookup, including from
     * the timeout. Holding the application context means the retained instance keeps no reference
     * to an activity.
     */
    private lateinit var applicationContext: Context
    private lateinit var settingsClient: SettingsClient
    private var locationListener: LocationFoundListener? = null
    /**
     * Built with the looper of the thread that constructs the fragment, so the timeout runs on
     * that thread.
     */
    private val handler = Handler()
    /**
     * A single shared instance lets removeCallbacks find it, so a new attempt replaces the pending
     * timeout instead of adding a second one.
     */
    private val timeoutRunnable = Runnable {
        showIdleState()
    }

    interface LocationFoundListener {
        fun onLocationFound(location: Location)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance survives configuration changes, so the handler and its pending timeout
        // carry over. onAttach rebinds locationListener to the new activity.
        retainInstance = true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        applicationContext = context.applicationContext
        // The host activity must implement the callback, otherwise attaching fails at once.
        if (context is LocationFoundListener) {
            locationListener = context
        } else {
            throw RuntimeException("The activity that uses this fragment must implement the LocationFoundListener interface.")
        }
    }

    override fun onDetach() {
        locationListener = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_find_location, container, false)
        settingsClient = LocationServices.getSettingsClient(context!!)
        rootView.findViewById<Button>(ViewIds.location_find_action).setOnClickListener {
            startLocating()
        }
        rootView.findViewById<Button>(ViewIds.location_learn_more).setOnClickListener {
            startActivity(supportIntent)
        }
        // Reapplies the widget state written by onSaveInstanceState. Visibilities are stored as
        // View visibility ints, so a missing key reads as 0, which is VISIBLE.
        if (savedInstanceState != null) {
            rootView.findViewById<TextView>(ViewIds.location_find_message).text = savedInstanceState.getString(STATE_MESSAGE)
            rootView.findViewById<Button>(ViewIds.location_find_action).run { visibility = savedInstanceState.getInt(STATE_RETRY) }
            rootView.findViewById<Button>(ViewIds.location_learn_more).run { visibility = savedInstanceState.getInt(STATE_LEARN_MORE) }
            rootView.findViewById<ContentLoadingProgressBar>(ViewIds.location_find_waiting).run { visibility = savedInstanceState.getInt(STATE_WAITING) }
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Up to API 23, locating follows resume and pause.
        if (ApiLevel.isAtMost(23)) {
            resumeLocating()
        }
    }

    override fun onPause() {
        super.onPause()
        if (ApiLevel.isAtMost(23)) {
            pauseLocating()
        }
    }

    override fun onStart() {
        super.onStart()
        // Above 23, start and stop drive locating instead.
        if (ApiLevel.isNewerThan(23)) {
            resumeLocating()
        }
    }

    override fun onStop() {
        super.onStop()
        if (ApiLevel.isNewerThan(23)) {
            pauseLocating()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Reads the current widget state back from the views so that onCreateView can restore it
        // exactly.
        with(view!!) {
            outState.putString(STATE_MESSAGE, findViewById<TextView>(ViewIds.location_find_message).text.toString())
            outState.putInt(STATE_RETRY, findViewById<Button>(ViewIds.location_find_action).visibility)
            outState.putInt(STATE_LEARN_MORE, findViewById<Button>(ViewIds.location_learn_more).visibility)
            outState.putInt(STATE_WAITING, findViewById<ContentLoadingProgressBar>(ViewIds.location_find_waiting).visibility)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onLocationRejected(location: Location?) {
        if (location != null) {
            // Cancelling the timeout here stops showIdleState from bringing the buttons back after
            // a result. A null location leaves the timeout armed.
            handler.removeCallbacks(timeoutRunnable)
            // No matter what, alert the location listener of the new result
            val apiClient = ApiClientProvider.getClient(applicationContext)
            // The location is set on the API client before the host is notified, so the host
            // already sees it when the callback runs.
            apiClient.setLocation(location.toLocation())
            notifyLocationFound(location)
        }
    }

    override fun onLocationAccepted(location: Location) {
    }

    /**
     * Start location updates
     */
    private fun resumeLocating() {
        // Each resume or start runs a full new attempt, which resets the UI to waiting and rearms
        // the timeout.
        startLocating()
    }

    /**
     * Stop location updates, but do not alert listener
     */
    private fun pauseLocating() {
        // Detaches the listener and stops the client without cancelling the timeout, so a pending
        // timeout can still fire later and show the idle buttons.
        with(ClientHolder.getClient(applicationContext)) {
            setListener(null)
            stop()
        }
    }

    private fun notifyLocationFound(location: Location) {
        view?.findViewById<ContentLoadingProgressBar>(ViewIds.location_find_waiting)?.hide()
        with(ClientHolder.getClient(applicationContext)) {
            setListener(null)
            stop()
        }
        // After onDetach the listener is null, and the location is then dropped silently.
        locationListener?.onLocationFound(location)
    }

    private fun startLocating() {
        // INVISIBLE keeps the buttons' layout space, so the screen does not shift while waiting.
        view?.findViewById<Button>(ViewIds.location_find_action)?.visibility = View.INVISIBLE
        view?.findViewById<Button>(ViewIds.location_learn_more)?.visibility = View.INVISIBLE
        view?.findViewById<ContentLoadingProgressBar>(ViewIds.location_find_waiting)?.show()
        // Show the retry options again after 10 seconds, counted from this attempt
        handler.removeCallbacks(timeoutRunnable)
        // 10 * 1000 gives a delay of 10,000 ms.
        handler.postDelayed(timeoutRunnable, 10 * 1000)
        // Request location updates
        with(ClientHolder.getClient(applicationContext)) {
            // Inside with, this refers to the client, so the fragment has to be named explicitly
            // to register it.
            setListener(this@FindLocationFragment)
            start()
        }
    }

    private fun showIdleState() {
        // This only stops the client and leaves the listener registered. The next startLocating
        // call sets the listener again.
        ClientHolder.getClient(applicationContext).stop()
        view?.findViewById<ContentLoadingProgressBar>(ViewIds.location_find_waiting)?.hide()
        view?.findViewById<Button>(ViewIds.location_find_action)?.visibility = View.VISIBLE
        view?.findViewById<Button>(ViewIds.location_learn_more)?.visibility = View.VISIBLE
    }

    // So that we can restore the fragments visible UI state
    companion object {
        /**
         * The keys are prefixed with the class name so they cannot collide with other entries in
         * the shared bundle.
         */
        private const val STATE_MESSAGE = "FindLocationFragment:state:message"
        private const val STATE_RETRY = "FindLocationFragment:state:retry"
        private const val STATE_LEARN_MORE = "FindLocationFragment:state:learnmore"
        private const val STATE_WAITING = "FindLocationFragment:state:waiting"

        /**
         * Setup the support return hashtag
         */
        private val supportUri = Uri.parse("http://www.streaming-provider.example/support#caniwatch")
        /**
         * The intent is built once in the companion object and shared by every instance for the
         * learn-more button.
         */
        private val supportIntent = Intent(Intent.ACTION_VIEW, supportUri)
    }

}
