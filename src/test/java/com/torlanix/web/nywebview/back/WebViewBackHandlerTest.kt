package com.torlanix.web.nywebview.back

import android.webkit.WebView
import androidx.activity.OnBackPressedDispatcher
import androidx.test.core.app.ApplicationProvider
import com.torlanix.nineyiwebview.core.NyWebController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewBackHandlerTest {
    @Test
    fun backGoesBackInTheWebViewThenLeavesIt() {
        var leftWebView = 0
        val dispatcher = OnBackPressedDispatcher { leftWebView++ }
        val controller = NyWebController()
        val handler = WebViewBackHandler(controller, dispatcher)
        handler.setBackAction(controller::goBack)
        dispatcher.addCallback(handler.getOnBackPressedCallback())
        val webView = WebView(ApplicationProvider.getApplicationContext())
        val shadow = shadowOf(webView)
        controller.load("https://shop.test/a")
        controller.attach(webView)
        assertEquals("https://shop.test/a", shadow.lastLoadedUrl)
        shadow.pushEntryToHistory("https://shop.test/a")
        shadow.pushEntryToHistory("https://shop.test/b")

        dispatcher.onBackPressed()
        assertEquals(1, shadow.goBackInvocations)
        assertEquals(0, leftWebView)
        dispatcher.onBackPressed()
        assertEquals(1, shadow.goBackInvocations)
        assertEquals(1, leftWebView)
    }
}
