/*
 * Builds a full-screen Compose box that holds a classic Android WebView. The WebView is made once,
 * inside the AndroidView factory, where its settings and clients are set, its cookies are allowed
 * and it is handed to the controller. onReady is called only after all of that wiring. The same
 * FloatingToolbox instance feeds the scroll detector and is also shown as its own AndroidView, so
 * scrolling the page drives the toolbox the user sees.
 */
package com.torlanix.web.nywebview.quasatra

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.torlanix.base.deferredEvent.DeferredEventService
import com.torlanix.floatingtoolbox.util.ScrollDetector
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.nineyiwebview.core.NyWebController
import com.torlanix.quasatra.ui.AfterLoginEvents
import com.torlanix.wallet.WalletLauncher
import com.torlanix.web.WebViewCookieProcessor

/**
 * The QuasaTra web home: a web view that webController drives, with the floating toolbox over it
 * when withFloatingToolbox. onReady runs once the web view is created; a page closing its window
 * calls onBack. Wallet links reach the launcher through DCWebViewUtils' hooks.
 */
@Composable
fun LegacyDcWebView(
    deferredEventService: DeferredEventService,
    webController: NyWebController,
    withFloatingToolbox: Boolean,
    @Suppress("UNUSED_PARAMETER") launcher: WalletLauncher,
    cookieProcessor: WebViewCookieProcessor,
    fab: FloatingToolbox,
    onReady: () -> Unit,
    onBack: () -> Unit,
) {
    // Composed on every recomposition of this function with the deferred event service, apart from
    // the web view.
    AfterLoginEvents(deferredEventService)
    Box(Modifier.fillMaxSize()) {
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    webChromeClient = object : WebChromeClient() {
                        // A page's script closing its window arrives here and is turned into the
                        // caller's onBack.
                        override fun onCloseWindow(window: WebView?) = onBack()
                    }
                    // Cookies, third-party ones included, are allowed for this view before the
                    // controller gets the view.
                    cookieProcessor.attach(this)
                    webController.attach(this)
                    if (withFloatingToolbox) {
                        val detector = ScrollDetector(fab)
                        // Only the new vertical offset y reaches the detector; horizontal and old
                        // offsets are ignored.
                        setOnScrollChangeListener { _, _, y, _, _ -> detector.onScroll(y) }
                    }
                }.also { onReady() }
            },
            modifier = Modifier.fillMaxSize(),
        )
        if (withFloatingToolbox) {
            // Drawn after the web view, so it sits on top, pinned to the bottom end with 16dp of
            // padding.
            AndroidView({ fab }, Modifier.align(Alignment.BottomEnd).padding(16.dp))
        }
    }
}
