/*
 * Shows a no-connection screen whose button runs a connectivity check and, once the device is
 * online, calls NoConnectionListener.onRetry on the host activity. The host is bound in onAttach
 * and dropped in onDetach. While a check runs, the button is INVISIBLE and the progress bar is
 * shown. onSaveInstanceState stores both visibilities, and onCreateView reads them back and
 * restarts the check if the button was hidden.
 */
package com.teltalia.whitelabel.features.resolution

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.ContentLoadingProgressBar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.common.util.NetworkChecker

/**
 * Fragment to present no-connection errors to the user.
 */
class NoConnectionFragment : Fragment() {

  /**
   * Set only while attached and null afterwards, so a check that finishes later calls onRetry on
   * nothing.
   */
  private var listener: NoConnectionListener? = null

  override fun onAttach(context: Context?) {
    super.onAttach(context)

    // A host context that does not implement NoConnectionListener fails attachment with a
    // RuntimeException.
    listener = context as? NoConnectionListener
        ?: throw RuntimeException("The activity that uses this fragment must implement " +
                "the NoConnectionListener interface.")
  }

  override fun onDetach() {
    listener = null
    super.onDetach()
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    val ctx = context!!

    val fragmentView = inflater.inflate(R.layout.fragment_no_connection, container, false)!!
    val actionButton = fragmentView.findViewById<Button>(ViewIds.no_connection_action)!!
    actionButton.setOnClickListener {
      // A tap does nothing unless the direct isOnline check reports online; only then does the
      // callback check below run.
      if (!NetworkChecker.isOnline(ctx)) {
        return@setOnClickListener
      }
      val button = fragmentView.findViewById<Button>(ViewIds.no_connection_action)!!
      button.visibility = View.INVISIBLE
      val progress = fragmentView.findViewById<ContentLoadingProgressBar>(ViewIds.no_connection_waiting)!!
      progress.show()
      // When online, onConnectionRestored takes over. When offline, the button comes back and the
      // progress hides so the user can tap again.
      NetworkChecker.isOnline(ctx) { online ->
        if (online) {
          onConnectionRestored()
        } else {
          val b = fragmentView.findViewById<Button>(ViewIds.no_connection_action)!!
          b.visibility = View.VISIBLE
          val p = fragmentView.findViewById<ContentLoadingProgressBar>(ViewIds.no_connection_waiting)!!
          p.hide()
        }
      }
    }

    // This restores the saved visibilities. A check in progress did not survive recreation, so it
    // starts again as a tap does.
    if (savedInstanceState != null) {
      val button = fragmentView.findViewById<Button>(ViewIds.no_connection_action)!!
      button.visibility = savedInstanceState.getInt(STATE_VISIBILITY_CONNECT)
      val progress = fragmentView.findViewById<ContentLoadingProgressBar>(ViewIds.no_connection_waiting)!!
      progress.visibility = savedInstanceState.getInt(STATE_VISIBILITY_WAITING)
      // The button is hidden only while a check runs.
      if (button.visibility != View.VISIBLE) {
        button.visibility = View.VISIBLE
        progress.visibility = View.GONE
        actionButton.performClick()
      }
    }

    return fragmentView
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // A fragment whose view is gone has no visibilities to save.
    view?.let { view ->
      val button = view.findViewById<Button>(ViewIds.no_connection_action)!!
      outState.putInt(STATE_VISIBILITY_CONNECT, button.visibility)
      val progress = view.findViewById<ContentLoadingProgressBar>(ViewIds.no_connection_waiting)!!
      outState.putInt(STATE_VISIBILITY_WAITING, progress.visibility)
    }

    super.onSaveInstanceState(outState)
  }

  /**
   * Keeps the button hidden and the progress stopped, then calls onRetry. If the view is already
   * destroyed, the lookups yield null and only the listener call remains.
   */
  private fun onConnectionRestored() {
    val button = view?.findViewById<Button>(ViewIds.no_connection_action)
    button?.visibility = View.INVISIBLE
    val progress = view?.findViewById<ContentLoadingProgressBar>(ViewIds.no_connection_waiting)
    progress?.hide()

    listener?.onRetry()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  interface NoConnectionListener {
    fun onRetry()
  }

  companion object {
    /**
     * Bundle keys for the two saved View visibility ints.
     */
    private const val STATE_VISIBILITY_CONNECT = "NoConnectionFragment:state:connect"
    private const val STATE_VISIBILITY_WAITING = "NoConnectionFragment:state:waiting"
  }
}
