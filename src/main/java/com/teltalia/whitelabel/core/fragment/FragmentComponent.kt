/*
 * Fragment-level injection entry points for the four home-screen fragments; each call fills the
 * injected fields of the one fragment passed in.
 */
package com.teltalia.whitelabel.core.fragment

import com.teltalia.whitelabel.features.home.ChannelsFragment
import com.teltalia.whitelabel.features.home.RssArticlesFragment
import com.teltalia.whitelabel.features.home.ScheduleFragment
import com.teltalia.whitelabel.features.home.VodsFragment

interface FragmentComponent {
    fun injectVods(fragment: VodsFragment)

    fun injectChannels(fragment: ChannelsFragment)

    fun injectSchedule(fragment: ScheduleFragment)

    fun injectFeed(fragment: RssArticlesFragment)
}
