package com.teltalia.whitelabel.features.resolution

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.common.util.ApiLevel
import com.teltalia.whitelabel.common.util.LocationSettingsChecker

/**
 * Explains the location permission and either requests ACCESS_FINE_LOCATION or opens the app
 * settings page. Calls onPermissionGranted when the permission is granted or the checker reports
 * it not denied.
 */
class LocationPermissionFragment : Fragment() {

    interface LocationPermissionsListener {

        fun onPermissionGranted()
    }

    private lateinit var settingsIntent: Intent

    private var listener: LocationPermissionsListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LocationPermissionsListener) {
            listener = context
        } else {
            throw RuntimeException("The activity that uses this fragment must implement the LocationPermissionsListener interface.")
        }
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_location_permission, container, false)
        // Create permission settings intent for later usage
        settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context!!.packageName}"))
        updatePermissionText(v)
        v.findViewById<Button>(ViewIds.location_permission_action).setOnClickListener {
            // After "don't ask again" the system dialog no longer appears, so only the settings
            // page can grant it.
            if (isPermissionDenied(activity!!)) {
                // If permission denied by user, then we have to go through settings page to allow
                startActivity(settingsIntent)
            } else {
                requestLocationPermission()
            }
        }
        v.findViewById<Button>(ViewIds.location_learn_more).setOnClickListener {
            startActivity(supportIntent)
        }
        return v
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            // The request is recorded whatever its outcome. isPermissionDenied relies on this flag
            // because the rationale check is false both before any request and after "don't ask
            // again".
            setPermissionRequested(activity!!, true)
            // Report results, so the listener may do what it wants
            if (grantResults.isNotEmpty() && grantResults.first() == PackageManager.PERMISSION_GRANTED) {
                notifyPermissionGranted()
            }
            // The denial may now be permanent, which switches the text to the settings variant.
            updatePermissionText(view)
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        // Up to API 23 this rechecks on every resume; above 23 onStart does, including on the
        // return from the settings page.
        if (ApiLevel.isAtMost(23)) {
            checkPermissionState()
        }
    }

    override fun onStart() {
        super.onStart()
        if (ApiLevel.isNewerThan(23)) {
            checkPermissionState()
        }
    }

    private fun checkPermissionState() {
        if (!LocationSettingsChecker.isLocationPermissionDenied(context!!)) {
            notifyPermissionGranted()
        }
    }

    private fun updatePermissionText(view: View?) {
        view?.run {
            if (isPermissionDenied(activity!!)) {
                findViewById<TextView>(ViewIds.location_permission_message).text =
                        getString(R.string.location_permission_message_denied)
                findViewById<Button>(ViewIds.location_permission_action).text =
                        getString(R.string.location_permission_action_denied)
            } else {
                findViewById<TextView>(ViewIds.location_permission_message).text =
                        getString(R.string.location_permission_message)
                findViewById<Button>(ViewIds.location_permission_action).text =
                        getString(R.string.location_permission_action)
            }
        }
    }

    private fun notifyPermissionGranted() {
        listener?.onPermissionGranted()
    }

    @SuppressLint("NewApi")
    private fun requestLocationPermission() {
        if (LocationSettingsChecker.isLocationPermissionDenied(context!!)) {
            // Fragment.requestPermissions delivers the result to this fragment's
            // onRequestPermissionsResult under this code.
            requestPermissions(arrayOf(accessFineLocationPermission), REQUEST_CODE_LOCATION_PERMISSION)
        } else {
            notifyPermissionGranted()
        }
    }

    companion object {
        private const val REQUEST_CODE_LOCATION_PERMISSION = 6000

        /**
         * So that we can disambiguate permissions already denied with this fragment.
         */
        private const val preferenceFileKey = "LocationPermissionFragment"

        private val accessFineLocationPermission = Manifest.permission.ACCESS_FINE_LOCATION

        /**
         * Setup the support return hashtag
         */
        private val supportUri = Uri.parse("http://www.streaming-provider.example/support#caniwatch")
        private val supportIntent = Intent(Intent.ACTION_VIEW, supportUri)

        /**
         * Method to check whether the user has denied this permission
         * and checked the don't ask again box
         */
        fun isPermissionDenied(activity: Activity): Boolean {
            // We have to consider the prior adoption of this fragment's capabilities
            val beforeUpdate = !isPermissionRequested(activity)
            val shouldShowRequestPermissionRationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, accessFineLocationPermission)
            // True if request permission is denied and we don't need to show explanation
            return LocationSettingsChecker.isLocationPermissionDenied(activity) && !beforeUpdate &&
                    !shouldShowRequestPermissionRationale
        }

        /**
         * So that we can disambiguate permissions already denied
         * before the creation of this fragment
         */
        fun isPermissionRequested(ctx: Context): Boolean {
            // Defaults to false when the file or key does not exist yet.
            return ctx.getSharedPreferences(preferenceFileKey, Context.MODE_PRIVATE)
                    .getBoolean(accessFineLocationPermission, false)
        }

        /**
         * Tracks usage of Permission Request situations.
         */
        fun setPermissionRequested(ctx: Context, requested: Boolean) {
            // apply() writes asynchronously, but the new value is visible at once to later reads
            // in this process.
            ctx.getSharedPreferences(preferenceFileKey, Context.MODE_PRIVATE).edit().
                    putBoolean(accessFineLocationPermission, requested).apply()
        }
    }

}
