/*
 * Upgrades an "http:" prefix to https and leaves other strings unchanged.
 */
package com.teltalia.whitelabel.common.util

// ex: http://m.whateverdomain.com/something/isnow/https
fun String.normalizeScheme() = when {
    isBlank() -> this
    !startsWith("http:") -> this
    else -> "https${substring(4)}"
}
