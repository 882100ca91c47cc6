package com.teltalia.whitelabel.channel

/**
 * ResultListener: base callback for repository calls.
 *
 * Used with repository methods. One of the available success or failure callbacks will be invoked.
 */
interface ResultListener<TResult> {

    fun onSuccess(result: TResult)

    /**
     * Carries no error detail, so listeners cannot tell why it failed.
     */
    fun onFailure()
}
