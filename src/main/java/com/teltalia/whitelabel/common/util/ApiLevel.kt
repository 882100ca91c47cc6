/*
 * Compares the device's SDK level, read once on first use, with a given API level.
 */
package com.teltalia.whitelabel.common.util

import android.os.Build

object ApiLevel {
    private val sdkInt = Build.VERSION.SDK_INT
    fun isAtMost(api: Int) = sdkInt <= api
    fun isNewerThan(api: Int) = sdkInt > api
    fun isAtLeast(api: Int) = sdkInt >= api
}
