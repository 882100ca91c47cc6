/*
 * Copies a platform location's latitude, longitude and accuracy into the API Location type.
 */
package com.teltalia.whitelabel.common.util

import com.teltalia.whitelabel.api.Location

fun android.location.Location.toLocation() = Location("", latitude, longitude, accuracy, 0L)
