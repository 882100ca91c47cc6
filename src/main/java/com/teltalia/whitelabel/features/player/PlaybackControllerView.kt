/*
 * A player control bar that mirrors the state of an AdManager and sends the user's clicks and
 * scrubbing back to it. setAdManager must be called first: it subscribes PlayerEventListener to
 * the manager's events, wires ControlClickListener to the child buttons and the time bar, and
 * draws the first state. Playback and ad events show or hide the bar. While it is visible, two
 * callbacks on a shared Handler auto-hide it after showTimeout and refresh the position once a
 * second. Child views are looked up through findViewCached.
 */
package com.teltalia.whitelabel.features.player

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.TimeBar
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.features.player.playback.AdInfo
import com.teltalia.whitelabel.features.player.playback.AdManager
import com.teltalia.whitelabel.features.player.playback.MediaSource2
import com.teltalia.whitelabel.features.player.playback.Player2
import com.teltalia.whitelabel.features.player.playback.PlaybackPosition
import java.util.Formatter
import java.util.Locale

@Suppress("unused")
class PlaybackControllerView : LinearLayout {
  interface FullscreenListener {
    fun onFullscreenChanged(isFullscreen: Boolean)
  }

  interface TextTrackListener {
    fun onTextTrackChanged(enabled: Boolean)
  }

  interface VisibilityListener {
    fun onVisibilityChanged(visibility: Int)
  }

  private val playerEventListener = PlayerEventListener()
  private val controlClickListener = ControlClickListener()
  private val visibilityListeners = ArrayList<VisibilityListener>()
  private var adManager: AdManager? = null
  var fullscreenComponentListener: FullscreenListener? = null
  var textTrackChangeListener: TextTrackListener? = null
  private val progressRunnable = ProgressRunnable()
  private val hideRunnable = HideRunnable()
  private var viewCache: HashMap<Int, View>? = null

  /**
   * How long show() keeps the bar visible, in ms. A zero or negative value falls back to the 5000
   * ms default.
   */
  var showTimeout: Long = DEFAULT_SHOW_TIMEOUT
    set(value) {
      field = if (value <= 0) {
        DEFAULT_SHOW_TIMEOUT
      } else {
        value
      }
    }

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

  /**
   * Any earlier manager is unsubscribed first. The child views with these ids must already be
   * inflated, because setListeners casts each lookup and a missing view makes that cast throw.
   */
  fun setAdManager(player: AdManager) {
    detach()
    player.addPlayerListener(playerEventListener)
    player.addListener(playerEventListener)
    adManager = player
    setListeners()
    updateViews()
  }

  /**
   * Does nothing when no manager has been set. Otherwise it removes both listeners and blanks the
   * controls.
   */
  fun detach() {
    adManager?.let {
      it.removePlayerListener(playerEventListener)
      it.removeListener(playerEventListener)
      hideAllControls()
    }
  }

  fun pause() {
    adManager?.pause()
  }

  fun play() {
    adManager?.play()
  }

  val playbackPosition: PlaybackPosition
    get() = adManager?.getPlaybackPosition() ?: PlaybackPosition(-1, -1)

  fun toggleCaptions() {
    // With no manager, captions count as off, so enable becomes true. The set call is then
    // skipped, but the listener is still told true.
    val enable = !(adManager?.isCaptionsEnabled() ?: false)
    adManager?.setCaptionsEnabled(enable)
    updateCaptionsButton()
    textTrackChangeListener?.onTextTrackChanged(enable)
  }

  val isShowing: Boolean
    get() = visibility == View.VISIBLE

  fun show() {
    showFor(showTimeout)
  }

  /**
   * The hide and progress callbacks are posted before the visibility check, so they are scheduled
   * even when the bar is already showing. Listeners hear only a real change to VISIBLE.
   */
  fun showFor(timeoutMs: Long) {
    updateViews()
    scheduleRunnable(hideRunnable, timeoutMs)
    scheduleRunnable(progressRunnable, 1000)
    if (isShowing) {
      return
    }
    visibility = View.VISIBLE
    for (listener in visibilityListeners) {
      listener.onVisibilityChanged(visibility)
    }
  }

  fun hide() {
    // Pending callbacks are cancelled first, so a hidden bar neither refreshes progress nor runs a
    // late hide.
    cancelRunnables(hideRunnable, progressRunnable)
    if (!isShowing) {
      return
    }
    visibility = View.GONE
    for (listener in visibilityListeners) {
      listener.onVisibilityChanged(visibility)
    }
  }

  fun refresh() {
    updateViews()
  }

  private fun setListeners() {
    (findViewCached(ViewIds.video_control_play) as ImageButton).setOnClickListener(controlClickListener)
    (findViewCached(ViewIds.video_control_pause) as ImageButton).setOnClickListener(controlClickListener)
    (findViewCached(ViewIds.video_control_shrink) as ImageButton).setOnClickListener(controlClickListener)
    (findViewCached(ViewIds.video_control_expand) as ImageButton).setOnClickListener(controlClickListener)
    (findViewCached(ViewIds.video_control_captions) as ImageButton).setOnClickListener(controlClickListener)
    (findViewCached(ViewIds.video_control_seekbar) as DefaultTimeBar).addListener(controlClickListener)
  }

  private fun updateViews() {
    updatePlayPauseButtons()
    updateAdGroupTimes()
    updateProgress()
    updateFullscreenButtons()
    updateCaptionsButton()
  }

  /**
   * For live streams, the position and duration text are removed and the seekbar becomes
   * INVISIBLE, so it keeps its layout space. When schedule is true, as from ProgressRunnable, the
   * next refresh is posted 1000 ms later, making a loop that stops only when hide() removes the
   * callback.
   */
  private fun updateProgress(schedule: Boolean = false) {
    adManager?.let {
      (findViewCached(ViewIds.video_control_position) as TextView).visibility = if (it.isLive()) {
        View.GONE
      } else {
        View.VISIBLE
      }
      (findViewCached(ViewIds.video_control_duration) as TextView).visibility = if (!it.isLive()) {
        View.VISIBLE
      } else {
        View.GONE
      }
      (findViewCached(ViewIds.video_control_seekbar) as DefaultTimeBar).visibility = if (it.isLive()) {
        View.INVISIBLE
      } else {
        View.VISIBLE
      }
      if (!it.isLive()) {
        val playbackPosition = it.getPlaybackPosition()
        (findViewCached(ViewIds.video_control_seekbar) as DefaultTimeBar).setPosition(playbackPosition.position)
        (findViewCached(ViewIds.video_control_seekbar) as DefaultTimeBar).setDuration(playbackPosition.duration)
        (findViewCached(ViewIds.video_control_position) as TextView).text = formatTime(playbackPosition.position)
        (findViewCached(ViewIds.video_control_duration) as TextView).text = formatTime(playbackPosition.duration)
      }
      if (schedule) {
        scheduleRunnable(progressRunnable, 1000)
      }
    }
  }

  private fun updateAdGroupTimes() {
    val cuePoints: List<Float>? = adManager?.getCuePoints()
    // A null cue-point list leaves the seekbar's ad markers as they were.
    if (cuePoints != null) {
      val adGroupTimes = LongArray(cuePoints.size)
      var index = 0
      cuePoints.forEach {
        // IMA cue points are in seconds; the seekbar takes ms.
        adGroupTimes[index] = (it * 1000).toLong()
        index += 1
      }
      val seekbar = (findViewCached(ViewIds.video_control_seekbar) as DefaultTimeBar)
      // Every ad group is marked unplayed, so all markers look the same.
      val adGroupPlayed = BooleanArray(cuePoints.size)
      adGroupPlayed.forEachIndexed { i, _ ->
        adGroupPlayed[i] = false
      }
      seekbar.setAdGroupTimesMs(adGroupTimes, adGroupPlayed, cuePoints.size)
    }
  }

  private fun updatePlayPauseButtons() {
    adManager?.let {
      (findViewCached(ViewIds.video_control_play) as ImageButton).visibility = if (it.isPlaying()) {
        View.GONE
      } else {
        View.VISIBLE
      }
      (findViewCached(ViewIds.video_control_pause) as ImageButton).visibility = if (it.isPlaying()) {
        View.VISIBLE
      } else {
        View.GONE
      }
    }
  }

  private fun updateFullscreenButtons() {
    // Without a manager this takes the not-fullscreen branch and shows expand.
    if (adManager?.isFullscreen() ?: false) {
      (findViewCached(ViewIds.video_control_shrink) as ImageButton).visibility = View.VISIBLE
      (findViewCached(ViewIds.video_control_expand) as ImageButton).visibility = View.GONE
    } else {
      (findViewCached(ViewIds.video_control_shrink) as ImageButton).visibility = View.GONE
      (findViewCached(ViewIds.video_control_expand) as ImageButton).visibility = View.VISIBLE
    }
  }

  private fun updateCaptionsButton() {
    val captionButton = (findViewCached(ViewIds.video_control_captions) as ImageButton)
    captionButton.visibility = if (adManager?.hasCaptions() ?: false) View.VISIBLE else View.GONE
    // The button stays visible when captions are off and is dimmed to 40% opacity instead.
    captionButton.alpha = if (adManager?.isCaptionsEnabled() ?: false) 1f else 0.4f
  }

  private fun hideAllControls() {
    // hide() stops the callbacks and notifies listeners. The lines after it then also set the
    // individual controls to GONE, so they stay hidden until updateViews redraws them.
    hide()
    (findViewCached(ViewIds.video_control_play) as ImageButton).visibility = View.GONE
    (findViewCached(ViewIds.video_control_pause) as ImageButton).visibility = View.GONE
    (findViewCached(ViewIds.video_control_position) as TextView).visibility = View.GONE
    (findViewCached(ViewIds.video_control_duration) as TextView).visibility = View.GONE
    (findViewCached(ViewIds.video_control_captions) as ImageButton).visibility = View.GONE
  }

  private fun formatTime(timeMs: Long): String {
    // Adding 500 rounds to the nearest second, and TIME_UNSET is shown as 0:00. For example,
    // 3,725,400 ms gives 3725 s, which is 1 h, 2 min and 5 s, shown as "1:02:05". A value of
    // 59,600 ms rounds to 60 s and is shown as "1:00".
    val totalSeconds = ((if (timeMs == C.TIME_UNSET) 0L else timeMs) + 500) / 1000
    val seconds = totalSeconds % 60
    val minutes = totalSeconds / 60 % 60
    val hours = totalSeconds / 3600
    // The formatter appends to the StringBuilder that every instance shares, so the builder is
    // cleared first, or earlier output would be returned too.
    stringBuilder.setLength(0)
    return if (hours > 0)
      formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
    else
      formatter.format("%d:%02d", minutes, seconds).toString()
  }

  private fun scheduleRunnable(runnable: Runnable, delayMs: Long) {
    // postDelayed adds a new post on every call. Only cancelRunnables removes the ones already
    // pending.
    controlsHandler.postDelayed(runnable, delayMs)
  }

  private fun cancelRunnables(vararg runnables: Runnable) {
    for (runnable in runnables) {
      controlsHandler.removeCallbacks(runnable)
    }
  }

  private inner class PlayerEventListener : AdManager.AdEventListener, Player2.PlayerListener {
    /**
     * The bar is hidden while loading, on errors and during ad breaks or ads, and shown again when
     * content starts or an ad break ends.
     */
    override fun onLoad(playbackSource: MediaSource2) {
      hide()
    }

    override fun onStarted(playbackSource: MediaSource2) {
      show()
    }

    override fun onPaused(playbackSource: MediaSource2) {
      // Pause and resume only swap the play and pause buttons and leave visibility and timers
      // alone.
      updatePlayPauseButtons()
    }

    override fun onResumed(playbackSource: MediaSource2) {
      updatePlayPauseButtons()
    }

    override fun onCompleted(playbackSource: MediaSource2) {
      showFor(System.currentTimeMillis())
    }

    override fun onBuffering(playbackSource: MediaSource2) {}

    override fun onError(throwable: Throwable, playbackSource: MediaSource2) {
      hide()
    }

    override fun onAdBreakStarted(playbackSource: MediaSource2) {
      hide()
    }

    override fun onAdBreakEnded(playbackSource: MediaSource2) {
      show()
    }

    override fun onAdStarted(adInfo: AdInfo, playbackSource: MediaSource2) {
      hide()
    }

    override fun onAdLoaded(adInfo: AdInfo, playbackSource: MediaSource2) {}

    override fun onAdError(adInfo: AdInfo?, err: String, playbackSource: MediaSource2) {}

    override fun onAdPaused(adInfo: AdInfo?, playbackSource: MediaSource2) {}

    override fun onAdResumed(adInfo: AdInfo, playbackSource: MediaSource2) {}

    override fun onAdCompleted(adInfo: AdInfo, playbackSource: MediaSource2) {

    }

  }

  private inner class ControlClickListener : View.OnClickListener, TimeBar.OnScrubListener {
    override fun onClick(v: View) {
      // The clicked view is matched against the cached children by the id each was looked up with.
      // A view not listed here is ignored.
      when (v) {
        (findViewCached(ViewIds.video_control_play) as ImageButton) -> {
          play()
        }
        (findViewCached(ViewIds.video_control_pause) as ImageButton) -> {
          pause()
        }
        (findViewCached(ViewIds.video_control_captions) as ImageButton) -> {
          toggleCaptions()
        }
        (findViewCached(ViewIds.video_control_expand) as ImageButton) -> {
          // The buttons are redrawn from adManager.isFullscreen() rather than from the value sent,
          // so they flip only if the listener's handling changed the manager's state.
          fullscreenComponentListener?.onFullscreenChanged(true)
          updateFullscreenButtons()
        }
        (findViewCached(ViewIds.video_control_shrink) as ImageButton) -> {
          fullscreenComponentListener?.onFullscreenChanged(false)
          updateFullscreenButtons()
        }
      }
    }

    override fun onScrubStart(timeBar: TimeBar, position: Long) {
      // Stopping both callbacks keeps the bar from hiding mid-drag and keeps progress updates from
      // moving the scrubber under the user's finger.
      cancelRunnables(hideRunnable, progressRunnable)
    }

    override fun onScrubMove(timeBar: TimeBar, position: Long) {}
    override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
      // A cancelled scrub does not seek, but show() still restarts the hide and progress timers.
      if (!canceled) {
        adManager?.seekTo(position)
      }
      show()
    }
  }

  private inner class ProgressRunnable : Runnable {
    override fun run() {
      // Passing true makes updateProgress post this runnable again, which keeps the once-a-second
      // refresh going.
      updateProgress(true)
    }
  }

  private inner class HideRunnable : Runnable {
    override fun run() {
      hide()
    }
  }

  // Looks up child views by id, caching each result
  fun findViewCached(id: Int): View? {
    // The map is created on first use. A lookup that finds nothing is not remembered as found, so
    // that id is searched again on the next call.
    if (viewCache == null) {
      viewCache = HashMap()
    }
    var view = viewCache!![id]
    if (view == null) {
      view = this.findViewById(id)
      viewCache!![id] = view
    }
    return view
  }

  companion object {
    private const val DEFAULT_SHOW_TIMEOUT: Long = 5000
    /**
     * The no-argument Handler binds to the looper of the thread that first initialises the
     * companion. All instances post their callbacks to it.
     */
    private val controlsHandler = Handler()
    private val stringBuilder = StringBuilder()
    /**
     * It writes into stringBuilder, which formatTime clears before each use, so formatting must
     * not run on two threads at once.
     */
    private val formatter = Formatter(stringBuilder, Locale.getDefault())
  }
}
