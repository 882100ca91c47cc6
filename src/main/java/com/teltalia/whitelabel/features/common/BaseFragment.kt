package com.teltalia.whitelabel.features.common

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Injects the subclass when attached and inflates its layout. A title set before the fragment is
 * attached is applied to the activity once it is.
 */
abstract class BaseFragment : Fragment() {

    abstract val layoutId: Int

    var title: String? = null
        set(value) {
            field = value
            activity?.title = value
        }

    protected abstract fun inject()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(layoutId, container, false)

    override fun onResume() {
        super.onResume()
        title?.let { activity?.title = it }
    }
}
