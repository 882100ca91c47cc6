// Written by hand in place of the kotlin-android-extensions plugin (which cannot run under the
// Maven build): the views of layout fragment_channels looked up in a View holding that layout.
// As with the plugin, the type is a platform type.
package kotlinx.android.synthetic.main.fragment_channels.view

import android.support.v7.widget.RecyclerView
import android.view.View
import com.teltalia.WFMZ.R

val View.channel_list
    get() = RecyclerView::class.java.cast(findViewById<View>(R.id.channel_list))
