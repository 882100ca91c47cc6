/*
 * Activity-level injection entry points: each inject method fills the injected fields of one
 * screen, and plusFragment derives a child component, bound to one fragment, for that screen's
 * fragments.
 */
package com.teltalia.whitelabel.core.activity

import com.teltalia.whitelabel.core.fragment.FragmentComponent
import com.teltalia.whitelabel.core.fragment.FragmentModule
import com.teltalia.whitelabel.features.home.HomeActivity
import com.teltalia.whitelabel.features.home.OutOfMarketActivity
import com.teltalia.whitelabel.features.login.LoginActivity
import com.teltalia.whitelabel.features.resolution.ResolutionActivity
import com.teltalia.whitelabel.features.splash.SplashActivity

interface ActivityComponent {
    fun injectSplash(splashActivity: SplashActivity)

    fun injectHome(homeActivity: HomeActivity)

    fun injectResolution(resolutionActivity: ResolutionActivity)

    fun injectOutOfMarket(outOfMarketActivity: OutOfMarketActivity)

    fun injectLogin(loginActivity: LoginActivity)

    /**
     * Returns the component that injects the fragment wrapped by the given module.
     */
    fun plusFragment(fragment: FragmentModule): FragmentComponent
}
