// Written by hand in place of the kotlin-android-extensions plugin (which cannot run under the
// Maven build): the views of layout fragment_channels that ChannelsFragment uses, looked up in the
// fragment's view. As with the plugin, the type is a platform type: null once the view is gone.
package kotlinx.android.synthetic.main.fragment_channels

import android.support.v4.app.Fragment
import android.support.v4.widget.ContentLoadingProgressBar
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.teltalia.WFMZ.R

val Fragment.channel_list
    get() = RecyclerView::class.java.cast(view?.findViewById<View>(R.id.channel_list))

val Fragment.channel_list_refresh_layout
    get() = SwipeRefreshLayout::class.java.cast(view?.findViewById<View>(R.id.channel_list_refresh_layout))

val Fragment.channels_loading
    get() = ContentLoadingProgressBar::class.java.cast(view?.findViewById<View>(R.id.channels_loading))
