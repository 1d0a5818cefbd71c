package com.torlanix.nineyiwebview.core

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** Drives the web view it is attached to: loads pages, goes back, scrolls to the top. */
class NyWebController {
    private var webView: WebView? = null
    private var urlHandler: (Uri) -> Boolean = { false }

    fun attach(webView: WebView) {
        this.webView = webView
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = urlHandler(request.url)
        }
    }

    /** The handler decides for each link the page opens; true keeps the web view from loading it. */
    fun setUrlHandler(handler: (Uri) -> Boolean) {
        urlHandler = handler
    }

    fun load(url: String) {
        webView?.loadUrl(url)
    }

    fun canGoBack(): Boolean = webView?.canGoBack() == true

    fun goBack() {
        webView?.takeIf { it.canGoBack() }?.goBack()
    }

    fun goTop() {
        webView?.let { it.scrollTo(it.scrollX, 0) }
    }
}
