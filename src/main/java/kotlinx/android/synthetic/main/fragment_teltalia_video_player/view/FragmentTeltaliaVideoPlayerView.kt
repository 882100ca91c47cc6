// Written by hand in place of the kotlin-android-extensions plugin (which cannot run under the
// Maven build): the views of layout fragment_teltalia_video_player looked up in a View holding
// that layout. As with the plugin, the type is a platform type.
package kotlinx.android.synthetic.main.fragment_teltalia_video_player.view

import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.SubtitleView
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.features.player.PlaybackControllerView

val View.video_retry
    get() = Button::class.java.cast(findViewById<View>(R.id.video_retry))

val View.video_container
    get() = AspectRatioFrameLayout::class.java.cast(findViewById<View>(R.id.video_container))

val View.video_surface
    get() = SurfaceView::class.java.cast(findViewById<View>(R.id.video_surface))

val View.video_ad_surface
    get() = SurfaceView::class.java.cast(findViewById<View>(R.id.video_ad_surface))

val View.video_ad_container_overlay
    get() = FrameLayout::class.java.cast(findViewById<View>(R.id.video_ad_container_overlay))

val View.video_playback_controls
    get() = PlaybackControllerView::class.java.cast(findViewById<View>(R.id.video_playback_controls))

val View.video_captions
    get() = SubtitleView::class.java.cast(findViewById<View>(R.id.video_captions))
