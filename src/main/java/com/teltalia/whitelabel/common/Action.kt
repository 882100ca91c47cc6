package com.teltalia.whitelabel.common

/** Minimal interface that simply executes an action */
interface Action {
    /**
     * Callers get no arguments and no result back, so any outcome must come from the action's side
     * effects.
     */
    fun perform()
}
