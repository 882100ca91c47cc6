package com.teltalia.whitelabel.common.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

// In this abstract class all we do is create a WebView and put it in a basic AlertDialog.  The
// derived classes decide what signature they want to present for Factory creation and populate
// the dialog themselves.
abstract class BaseWebDialog(context: Context) : AlertDialog(context) {
    private var webView: WebView? = null
    private var url: String? = null
    private var html: String? = null
    private var openExternally: Boolean = false

    /**
     * Each dialog builds its own WebView with JavaScript on, and the URL-intercepting client is
     * set before any load.
     */
    init {
        WebView(context).apply {
            webViewClient = UrlInterceptClient()
            settings.javaScriptEnabled = true
            attachWebView(this)
        }
    }

    fun attachWebView(view: WebView) {
        webView = view
        // Only a WebView subclass that implements these listener interfaces gets the dialog's
        // cancel and dismiss events.
        if (view is DialogInterface.OnCancelListener) setOnCancelListener(view)
        if (view is DialogInterface.OnDismissListener) setOnDismissListener(view)
        setView(view)
    }

    fun setUrl(url: String?) {
        this.url = url
    }

    fun setHtml(html: String?) {
        this.html = html
    }

    fun setOpenExternally(openExternally: Boolean) {
        this.openExternally = openExternally
    }

    override fun show() {
        webView!!.also {
            // A non-empty url always wins over html; html is used only when url is null or empty.
            if (!url.isNullOrEmpty()) it.loadUrl(url) else it.loadData(html, "text/html", "utf-8")
        }
        // Stretches the dialog window to fill the screen in both directions.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        super.show()
    }

    private inner class UrlInterceptClient : WebViewClient() {
        // When enabled, navigation is handed to an external viewer instead of the dialog's WebView
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (openExternally) openInBrowser(view, Uri.parse(request.url.toString()))
            // Returning true stops the WebView from loading the link itself, and false lets it
            // navigate inside the dialog. The first load from show is not routed through here.
            return openExternally
        }

        /**
         * This overload is the one older API levels call, so both must behave the same.
         */
        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (openExternally) openInBrowser(view, Uri.parse(url))
            return openExternally
        }

        private fun openInBrowser(view: WebView, uri: Uri) {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
