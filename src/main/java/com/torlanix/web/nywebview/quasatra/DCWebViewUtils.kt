package com.torlanix.web.nywebview.quasatra

import android.app.Activity
import com.torlanix.base.deferredEvent.DeferredEventService
import com.torlanix.nineyiwebview.core.NyWebController
import com.torlanix.wallet.WalletIntentUrlHandler
import com.torlanix.wallet.WalletLauncher
import com.torlanix.web.WebViewCookieProcessor

object DCWebViewUtils {
    /**
     * Gives the controller the QuasaTra hooks: wallet links open the wallet; then it loads the url
     * with the app's cookies. The page's script bridge, which would take deferred events, is not
     * rebuilt.
     */
    fun addCallbackToWebController(
        activity: Activity,
        controller: NyWebController,
        cookieProcessor: WebViewCookieProcessor,
        url: String,
        launcher: WalletLauncher,
        @Suppress("UNUSED_PARAMETER") deferredEventService: DeferredEventService,
    ) {
        val walletHandler = WalletIntentUrlHandler(launcher)
        controller.setUrlHandler { walletHandler.handle(activity, it) }
        cookieProcessor.setCookies(url)
        controller.load(url)
    }
}
