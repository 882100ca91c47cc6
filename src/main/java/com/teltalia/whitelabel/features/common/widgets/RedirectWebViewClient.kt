package com.teltalia.whitelabel.features.common.widgets

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.Locale

/**
 * Simple WebViewClient that will invoke a listener by detecting when a link is pressed, despite the fact
 * that the full web view has not been redirected to load the link (a typical `WebViewClient` handling).
 * The logic here is useful for cases where your application wants to know if a user has clicked a
 * link, but the web page has not been fully loaded yet or does not ever load because your application
 * handles via the native app instead.
 *
 */
class RedirectWebViewClient(
    redirectUrl: String,
    private val matchMode: Int,
    private val listener: OnRedirectListener?
) : WebViewClient() {

    /**
     * Lowercased once here with the default locale. matches() lowercases the target the same way,
     * so the comparison ignores case.
     */
    private val lowerRedirectUrl = redirectUrl.lowercase(Locale.getDefault())

    private var hideOnMatch = false

    companion object {
        val MODE_PREFIX = 3

        val MODE_CONTAINS = 1
        private const val MODE_EQUALS = 2
    }

    fun setHideOnMatch(hideOnMatch: Boolean) {
        this.hideOnMatch = hideOnMatch
    }

    /**
     * Called when a link in the web page is pressed; we'll capture the attempt to load and see if it
     * matches our special link or not. Always returns false so that the web page continues with its load.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // The URL is decoded before matching so that percent-encoded links can match a plain
        // redirectUrl. The listener gets the decoded form.
        val url = Uri.decode(request.url.toString())
        notifyMatch(view, url)
        // Returning false lets the WebView keep loading the link even when it matched.
        return false
    }

    /**
     * Overload for older API levels; both overloads go through notifyMatch, so they behave the
     * same.
     */
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val decodedUrl = Uri.decode(url)
        notifyMatch(view, decodedUrl)
        return false
    }

    private fun notifyMatch(view: WebView, decodedUrl: String) {
        if (matches(decodedUrl)) {
            listener?.onRedirect(decodedUrl)
            // The view is hidden only after the listener has been notified.
            if (hideOnMatch) {
                view.visibility = View.GONE
            }
        }
    }

    private fun matches(url: String): Boolean {
        val targetUrl = url.lowercase(Locale.getDefault())
        // Any matchMode other than CONTAINS or PREFIX, including MODE_EQUALS and unknown values,
        // falls back to exact equality.
        return if (matchMode == MODE_CONTAINS) {
            targetUrl.contains(lowerRedirectUrl)
        } else if (matchMode == MODE_PREFIX) {
            targetUrl.startsWith(lowerRedirectUrl)
        } else {
            targetUrl == lowerRedirectUrl
        }
    }

    /** Represents the method for checking if a URL request should trigger a listener notification  */
    interface OnRedirectListener {

        /**
         * Invoked when a URL matches the ones specified in the outer class (notification listener)
         * @param url the one that matched the redirection criteria
         */
        fun onRedirect(url: String)
    }
}
