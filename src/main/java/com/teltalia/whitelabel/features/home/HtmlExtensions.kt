/*
 * Converts an HTML string into styled Spanned text, using the legacy-mode parser on API 24 and
 * newer.
 */
package com.teltalia.whitelabel.features.home

import android.os.Build
import android.text.Html
import android.text.Spanned

fun String.toSpanned(): Spanned{
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        return Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        return Html.fromHtml(this)
    }
}
