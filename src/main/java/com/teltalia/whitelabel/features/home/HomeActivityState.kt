/*
 * Holds the home screen's station, channel, media and playback position plus two flags. It writes
 * them to a Parcel and reads them back so the state can be restored.
 */
package com.teltalia.whitelabel.features.home

import android.os.Parcel
import android.os.Parcelable
import com.teltalia.whitelabel.common.util.ParcelableDefaults

/**
 * A simple parcelable class to store enough information to restore activity state.
 */
data class HomeActivityState(
        var stationId: Int = -1,
        var channelMediaId: Int = -1,
        var currentMediaId: Int = -1,
        var playbackPosition: Long = -1L,
        var shouldAutoPlay: Boolean = true,
        var wasRestored: Boolean = false
) : ParcelableDefaults {

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<HomeActivityState> {
            override fun createFromParcel(source: Parcel) = HomeActivityState(source)
            override fun newArray(size: Int) = arrayOfNulls<HomeActivityState?>(size)
        }
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; reordering either side would
     * shift every later field.
     */
    private constructor(source: Parcel) : this(
        source.readInt(), // stationId
        source.readInt(), // channelMediaId
        source.readInt(), // currentMediaId
        source.readLong(), // playbackPosition
        source.readBoolean(), // shouldAutoPlay
        source.readBoolean() // wasRestored
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(stationId)
        writeInt(channelMediaId)
        writeInt(currentMediaId)
        writeLong(playbackPosition)
        writeBoolean(shouldAutoPlay)
        writeBoolean(wasRestored)
    }
}
