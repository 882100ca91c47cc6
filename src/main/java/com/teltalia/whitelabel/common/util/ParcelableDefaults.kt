package com.teltalia.whitelabel.common.util

import android.os.Parcelable

// This is to avoid writing the same default implementation for describeContents in parcelables

interface ParcelableDefaults : Parcelable {
    /**
     * Zero declares that the parcelled contents hold no file descriptors.
     */
    override fun describeContents(): Int = 0
}
