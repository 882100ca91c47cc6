/*
 * Holds the content being played, hands it to an AdManager player and tells registered listeners
 * when the source or description changes. load records the content first. If no player is set yet,
 * load marks playback as pending, and assigning a player later repeats that load with force set so
 * the same-id check cannot skip it. updateDescription only swaps the description of content that
 * is already loaded.
 */
package com.teltalia.whitelabel

import android.os.Parcel
import android.os.Parcelable
import com.teltalia.whitelabel.common.util.ParcelableDefaults
import com.teltalia.whitelabel.features.player.playback.AdManager
import com.teltalia.whitelabel.features.player.playback.MediaSource2

object PlaybackManager {
  data class Content(
    val source: MediaSource2,
    val description: ContentDescription
  )

  interface Listener {
    fun onSourceChanged(source: MediaSource2)
    fun onDescriptionChanged(description: ContentDescription)
  }

  data class ContentDescription(
    val name: String = "",
    val synopsis: String = "",
    val durationMs: Long = -1,
    val airedOnMs: Long = -1,
    val imageUrl: String = ""
  ) : ParcelableDefaults {
    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<ContentDescription> = object : Parcelable.Creator<ContentDescription> {
        override fun createFromParcel(source: Parcel): ContentDescription = ContentDescription(source)

        override fun newArray(size: Int): Array<ContentDescription?> = arrayOfNulls(size)
      }
    }

    /**
     * Reads fields in the order writeToParcel writes them (name, synopsis, duration, aired-on
     * time, image URL), so a change to one needs the same change to the other.
     */
    private constructor(parcel: Parcel) : this(
      parcel.readString(),
      parcel.readString(),
      parcel.readLong(),
      parcel.readLong(),
      parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeString(name)
      dest.writeString(synopsis)
      dest.writeLong(durationMs)
      dest.writeLong(airedOnMs)
      dest.writeString(imageUrl)
    }
  }

  private var playbackPending = false

  var currentContent: Content? = null
    private set

  var player: AdManager? = null
    set(value) {
      field = value

      if (value != null) {
        currentContent?.apply {
          // The pending flag is cleared before loading so that assigning a player again does not
          // reload the same content.
          if (playbackPending) {
            playbackPending = false
            load(source, description, true)
          }
        }
      }
    }

  private val listeners = mutableListOf<Listener>()

  fun addListener(listener: Listener) {
    listeners.add(listener)
  }

  fun removeListener(listener: Listener) {
    listeners.remove(listener)
  }

  fun updateDescription(description: PlaybackManager.ContentDescription) {
    // Does nothing when no content is loaded, and the source is kept.
    currentContent?.apply {
      currentContent = Content(source, description)

      listeners.forEach { it.onDescriptionChanged(description) }
    }
  }

  fun load(source: MediaSource2, description: ContentDescription? = null) {
    load(source, description, false)
  }

  fun load(source: MediaSource2, description: ContentDescription?, force: Boolean) {
    currentContent?.apply {
      // Without force, a source whose mediaId matches the current one is ignored, so choosing the
      // playing content again does not restart it.
      if (!force && this.source.mediaId == source.mediaId) {
        return
      }
    }

    val newDesc = description ?: ContentDescription()
    currentContent = Content(source, newDesc)

    // Without a player only the pending flag is set; the player setter loads the content later.
    player?.let {
      it.load(source)

      listeners.forEach {
        it.onSourceChanged(source)
        it.onDescriptionChanged(newDesc)
      }

    } ?: run {
      playbackPending = true
    }
  }
}
