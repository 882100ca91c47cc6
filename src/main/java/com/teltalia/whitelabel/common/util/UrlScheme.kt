package com.teltalia.whitelabel.common.util

// ex: http://m.whateverdomain.com/something/isnow/https
@Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")
fun String.normalizeScheme() = when {
    isBlank() -> this
    !startsWith("http:") -> this
    else -> "https${substring(4)}"
}
