package com.teltalia.whitelabel.features.resolution

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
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
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.SettingsClient
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.ApiClientProvider
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.ClientHolder
import com.teltalia.whitelabel.common.util.ApiLevel
import com.teltalia.whitelabel.common.util.LocationSettingsChecker
import com.teltalia.whitelabel.common.util.toLocation
import com.teltalia.whitelabel.core.receiver.LocationReceiver
import com.teltalia.whitelabel.location.LocationSource

/**
 * A Fragment for getting and enabling location services
 */
class LocationEnableFragment : Fragment(), LocationSource.LocationListener, LocationReceiver.LocationListener {

    /** The settings client for checking location settings  */
    private lateinit var settingsClient: SettingsClient
    /** The app-wide context  */
    private lateinit var applicationCtx: Context
    /** The callback listener  */
    private var listener: LocationEnabledListener? = null
    /** A handler to use on callbacks  */
    private val handler = Handler()
    /** If no location is retrieved for 10 seconds, show the timed out state  */
    private val timeoutRunnable = Runnable { showTimeoutState() }
    /** If set we will still resolve the location when enabled  */
    private var resolveLocation = true
    /** Monitors location enabled state changes  */
    private val locationWatcher = LocationReceiver(this)

    /** Implemented by the controlling activity for callback notifications  */
    interface LocationEnabledListener {

        /** Location will not be enabled  */
        fun onLocationUnavailable()
    }

    /**
     * Called when the fragment is created.
     *
     * @param savedInstanceState The current state to restore
     *
     * @see Fragment#onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The retained instance keeps the handler, any pending timeout and the watcher across
        // configuration changes. The view state is restored separately from the saved bundle.
        retainInstance = true
        // Defaults to resolving the location when no arguments are given or the key is missing.
        resolveLocation = arguments?.getBoolean(ARG_RESOLVE_LOCATION, true) ?: true
    }

    /**
     * Called when the fragment is being attached to an activity.
     *
     * @param context The context related to this fragment's lifecycle
     * @throws RuntimeException if the activity doesn't implement the listener interface
     * @see Fragment#onAttach
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The application context is kept because handler callbacks and client calls may run after
        // the fragment's own context is gone.
        applicationCtx = context!!.applicationContext
        if (context is LocationEnabledListener) {
            listener = context
        } else {
            // The host activity must implement the listener, or attaching fails here.
            throw RuntimeException("The activity that uses this fragment must implement the LocationEnabledListener interface.")
        }
    }

    /**
     * Called when the view hierarchy created by this fragment is about to be destroyed.
     *
     * @see Fragment#onDestroyView
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called when the fragment is being detached from it's activity. Frees up all dependencies
     *
     * @see Fragment#onDetach
     */
    override fun onDetach() {
        // Cleared so that no callback reaches the activity after detach. Every call site uses a
        // safe call.
        listener = null
        super.onDetach()
    }

    /**
     * {@inheritDoc}
     *
     * @see Fragment#onCreateView
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_enable_location, container, false)
        // The settings client is created here. checkLocationSettings runs only from this view's
        // button, so the client is always set before it is used.
        settingsClient = LocationServices.getSettingsClient(context!!)

        // button listeners
        view.findViewById<Button>(ViewIds.location_enable_action).setOnClickListener {
            // Disabled so a second tap cannot start another settings check while one is pending.
            // It is enabled again when the check fails, when the resolution result is not OK, or
            // when location becomes enabled.
            it.isEnabled = false
            checkLocationSettings()
        }
        view.findViewById<Button>(ViewIds.location_enable_retry).setOnClickListener {
            // Retry starts the wait again with a new 10-second timeout.
            startWaiting()
        }
        view.findViewById<Button>(ViewIds.location_learn_more).setOnClickListener { startActivity(supportIntent) }
        // Restores what onSaveInstanceState stored. The key for each view must match the key used
        // there.
        if (savedInstanceState != null) {
            view.findViewById<TextView>(ViewIds.location_enable_message).text = savedInstanceState.getString(STATE_MESSAGE)
            view.findViewById<Button>(ViewIds.location_enable_action).visibility = savedInstanceState.getInt(STATE_TURN_ON)
            view.findViewById<Button>(ViewIds.location_enable_retry).visibility = savedInstanceState.getInt(STATE_RETRY)
            view.findViewById<Button>(ViewIds.location_learn_more).visibility = savedInstanceState.getInt(STATE_LEARN_MORE)
            view.findViewById<ContentLoadingProgressBar>(ViewIds.location_enable_waiting).visibility = savedInstanceState.getInt(STATE_WAITING)
        }
        return view
    }

    /** {@inheritDoc}  */
    override fun onResume() {
        super.onResume()
        // Up to API 23 the location watcher follows resume and pause; above 23, start and stop.
        if (ApiLevel.isAtMost(23)) {
            startLocationUpdates()
        }
    }

    /** {@inheritDoc}  */
    override fun onPause() {
        super.onPause()
        if (ApiLevel.isAtMost(23)) {
            stopLocationUpdates()
        }
    }

    /** {@inheritDoc}  */
    override fun onStart() {
        super.onStart()
        if (ApiLevel.isNewerThan(23)) {
            // note that if the user is on API 23, we already listen onResume
            startLocationUpdates()
        }
    }

    /** {@inheritDoc}  */
    override fun onStop() {
        super.onStop()
        if (ApiLevel.isNewerThan(23)) {
            // note that if the user is on API 23, we already stop listening onPause
            stopLocationUpdates()
        }
    }

    /**
     * Saves the current state of the message, buttons and progress bar.
     *
     * @see Fragment#onSaveInstanceState
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val v = view!!
        outState.putString(STATE_MESSAGE, v.findViewById<TextView>(ViewIds.location_enable_message).text.toString())
        outState.putInt(STATE_TURN_ON, v.findViewById<Button>(ViewIds.location_enable_action).visibility)
        outState.putInt(STATE_RETRY, v.findViewById<Button>(ViewIds.location_enable_retry).visibility)
        outState.putInt(STATE_LEARN_MORE, v.findViewById<Button>(ViewIds.location_learn_more).visibility)
        outState.putInt(STATE_WAITING, v.findViewById<ContentLoadingProgressBar>(ViewIds.location_enable_waiting).visibility)
        super.onSaveInstanceState(outState)
    }

    /**
     * Callback when location is not allowed
     *
     * @param location A location that may have been rejected (it's not required)
     */
    override fun onLocationRejected(location: Location?) {
        // A null location is ignored, and the timeout keeps running.
        if (location != null) {
            // got a location, so cancel timeouts and return callback
            handler.removeCallbacks(timeoutRunnable)
            // Even a rejected location is stored on the API client before waiting ends and
            // onLocationUnavailable is reported.
            ApiClientProvider.getClient(applicationCtx).setLocation(location.toLocation())
            stopWaiting()
        }
    }

    /**
     * Start listening for location updates
     */
    private fun startLocationUpdates() {
        locationWatcher.register(context!!)
    }

    /**
     * Stop listening for location updates
     */
    private fun stopLocationUpdates() {
        locationWatcher.unregister(context!!)
    }

    /**
     * Callback when location is enabled, disabled, etc.
     *
     * @param locationEnabled True if location is now enabled
     */
    override fun onLocationStateChanged(locationEnabled: Boolean) {
        // Only the enabled case is handled. It resets the screen to the initial prompt and ends
        // any wait in progress, with its timeout.
        if (locationEnabled) {
            handler.removeCallbacks(timeoutRunnable)
            view?.findViewById<TextView>(ViewIds.location_enable_message)?.text = resources.getString(R.string.location_enable_message)
            view?.findViewById<Button>(ViewIds.location_enable_action)?.isEnabled = true
            view?.findViewById<Button>(ViewIds.location_enable_action)?.visibility = View.VISIBLE
            view?.findViewById<Button>(ViewIds.location_enable_retry)?.visibility = View.INVISIBLE
            view?.findViewById<Button>(ViewIds.location_learn_more)?.visibility = View.VISIBLE
            view?.findViewById<ContentLoadingProgressBar>(ViewIds.location_enable_waiting)?.hide()
            // The client is detached from this fragment before it is stopped, reversing what
            // startWaiting set up.
            ClientHolder.getClient(applicationCtx).let {
                it.setListener(null)
                it.stop()
            }
        }
    }

    /**
     * Called when an activity we started, like a settings screen, returns a result
     *
     * @param requestCode The original request code
     * @param resultCode  The result for the request
     * @param data        Result data
     * @see Fragment#onActivityResult
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // 6001 must match the request code passed to startResolutionForResult. An OK result
            // means the user accepted the settings dialog, so this takes the same path as a
            // settings check that succeeds at once.
            requestCode == 6001 && resultCode == Activity.RESULT_OK -> if (resolveLocation) startWaiting() else stopWaiting()
            else -> {
                view?.findViewById<Button>(ViewIds.location_enable_action)?.isEnabled = true
                // Any other request code, or a non-OK result for 6001, re-enables the action
                // button so the user can try again.
                super.onActivityResult(requestCode, resultCode, data)
            }

        }
    }

    /** Location will not be enabled so clean up and return callback  */
    private fun stopWaiting() {
        view?.findViewById<ContentLoadingProgressBar>(ViewIds.location_enable_waiting)?.hide()
        ClientHolder.getClient(applicationCtx).let {
            it.setListener(null)
            it.stop()
        }
        listener?.onLocationUnavailable()
    }

    /**
     * Check if the device location can provide a location
     */
    private fun checkLocationSettings() {
        LocationSettingsChecker.requestSettings(settingsClient)
                .addOnSuccessListener(activity!!) {
                    // When resolveLocation is false, met settings are enough, and the activity is
                    // told right away that no location will be resolved.
                    if (resolveLocation) {
                        startWaiting()
                    } else {
                        stopWaiting()
                    }
                }
                .addOnFailureListener(activity!!) { exception ->
                    when ((exception as ApiException).statusCode) {
                        CommonStatusCodes.RESOLUTION_REQUIRED -> try {
                            val resolvableApiException = exception as ResolvableApiException
                            // The result comes back under request code 6001, and onActivityResult
                            // handles only that code.
                            resolvableApiException.startResolutionForResult(activity, 6001)
                        } catch (sendEx: IntentSender.SendIntentException) {
                            // The resolution could not be started, so the button is re-enabled for
                            // another attempt.
                            view?.findViewById<Button>(ViewIds.location_enable_action)?.isEnabled = true
                        }

                        else -> view?.findViewById<Button>(ViewIds.location_enable_action)?.isEnabled = true
                    }
                }
    }

    /**
     * Starts the location-enabled and timeout checks
     */
    private fun startWaiting() {
        view?.findViewById<Button>(ViewIds.location_enable_action)?.visibility = View.INVISIBLE
        view?.findViewById<Button>(ViewIds.location_enable_retry)?.visibility = View.INVISIBLE
        view?.findViewById<Button>(ViewIds.location_learn_more)?.visibility = View.INVISIBLE
        view?.findViewById<ContentLoadingProgressBar>(ViewIds.location_enable_waiting)?.show()
        // Shows the timeout state after 10000 ms, which is 10 seconds. The timeout is removed only
        // when onLocationRejected receives a non-null location.
        handler.postDelayed(timeoutRunnable, 10000L)
        ClientHolder.getClient(applicationCtx).let {
            it.setListener(this)
            it.start()
        }
    }

    /**
     * Allows the user to cancel out of a timeout, so outside listeners may work, and updates the view to show this
     */
    private fun showTimeoutState() {
        // The client is detached from this fragment and stopped; a retry sets it up again.
        ClientHolder.getClient(applicationCtx).let {
            it.setListener(null)
            it.stop()
        }
        view?.findViewById<TextView>(ViewIds.location_enable_message)?.text = resources.getString(R.string.location_enable_timeout_message)
        view?.findViewById<Button>(ViewIds.location_enable_action)?.visibility = View.INVISIBLE
        view?.findViewById<ContentLoadingProgressBar>(ViewIds.location_enable_waiting)?.hide()
        view?.findViewById<Button>(ViewIds.location_enable_retry)?.visibility = View.VISIBLE
        view?.findViewById<Button>(ViewIds.location_learn_more)?.visibility = View.VISIBLE
    }

    /**
     * Callback when a location has been accepted into the system
     *
     * @param location The location
     */
    override fun onLocationAccepted(location: Location) {}

    /**
     * The companion holds the argument key, the saved-state keys and the support intent.
     */
    companion object {
        private const val ARG_RESOLVE_LOCATION = "EnableLocationFragment:argument:resolveLocation"

        // Save instance states
        private const val STATE_MESSAGE = "EnableLocationFragment:state:message"
        private const val STATE_TURN_ON = "EnableLocationFragment:state:turnon"
        private const val STATE_RETRY = "EnableLocationFragment:state:retry"
        private const val STATE_LEARN_MORE = "EnableLocationFragment:state:learnmore"
        private const val STATE_WAITING = "EnableLocationFragment:state:waiting"

        /**
         * The Learn More support link
         */
        private val supportUri = Uri.parse("http://www.tvprovider.example/support#caniwatch")

        /** An Intent to open the "Why Enable Location" support page  */
        private val supportIntent = Intent(Intent.ACTION_VIEW, supportUri)
    }
}
