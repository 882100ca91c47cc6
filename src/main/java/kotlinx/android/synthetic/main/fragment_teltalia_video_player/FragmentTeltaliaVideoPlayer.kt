// Written by hand in place of the kotlin-android-extensions plugin (which cannot run under the
// Maven build): the views of layout fragment_teltalia_video_player that TeltaliaVideoPlayerFragment
// uses, looked up in the fragment's view. As with the plugin, the type is a platform type: null
// while the fragment has no view.
package kotlinx.android.synthetic.main.fragment_teltalia_video_player

import android.support.v4.app.Fragment
import android.support.v4.widget.ContentLoadingProgressBar
import android.view.View
import android.widget.RelativeLayout
import com.google.android.exoplayer2.ui.SubtitleView
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.features.player.ui.ShutterView

val Fragment.video_loading
    get() = ContentLoadingProgressBar::class.java.cast(view?.findViewById<View>(R.id.video_loading))

val Fragment.video_shutter
    get() = ShutterView::class.java.cast(view?.findViewById<View>(R.id.video_shutter))

val Fragment.video_error_container
    get() = RelativeLayout::class.java.cast(view?.findViewById<View>(R.id.video_error_container))

val Fragment.video_captions
    get() = SubtitleView::class.java.cast(view?.findViewById<View>(R.id.video_captions))
