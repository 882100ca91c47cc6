/*
 * Carries one fragment into the graph for its fragment component.
 */
package com.teltalia.whitelabel.core.fragment

import android.support.v4.app.Fragment

class FragmentModule(val fragment: Fragment)
