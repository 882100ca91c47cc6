package com.teltalia.whitelabel.common

/** Minimal interface for something that holds resources until it is released */
interface Releasable {
    /**
     * Callers get no arguments and no result back, so any outcome must come from the release's side
     * effects.
     */
    fun release()
}
