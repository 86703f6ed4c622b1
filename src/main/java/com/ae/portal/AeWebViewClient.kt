/*
 * The WebView, activity and view model are fixed at construction. The Google and LINE helpers come
 * in later through setters and stay null until then. On every page start the client first resets
 * the activity's console logger and then shows loading for the new URL. setBodyHeight runs a
 * script in the same WebView.
 */
package com.ae.portal

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ae.common.google.GoogleHelper
import com.ae.common.line.LineHelper
import com.ae.portal.viewmodel.MainViewModel

/**
 * The portal page's client: reports page starts to the activity and hands URLs that are not
 * http(s) to other apps.
 */
class AeWebViewClient(
    private val activity: MainActivity,
    private val viewModel: MainViewModel,
    private val webView: WebView
) : WebViewClient() {
    private var googleHelper: GoogleHelper? = null
    private var lineHelper: LineHelper? = null

    fun setGoogleHelper(googleHelper: GoogleHelper) {
        this.googleHelper = googleHelper
    }

    fun setLineHelper(lineHelper: LineHelper) {
        this.lineHelper = lineHelper
    }

    /**
     * Landscape: the page body takes the window's height.
     */
    fun setBodyHeight() {
        // The result callback is null, because the script's value is not needed.
        webView.evaluateJavascript("document.body.style.height = window.innerHeight + 'px';", null)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // The logger is reset before loading shows, so it holds only messages from the page that
        // is now starting.
        activity.resetConsoleMessageLogger()
        activity.showLoading(url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // When the request or its URL is missing, false lets the WebView handle the load itself.
        val url = request?.url?.toString() ?: return false
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // Web URLs stay inside the WebView.
            return false
        }
        activity.openExternalUrl(url)
        // True stops the WebView from loading a scheme it was handed off for.
        return true
    }
}
