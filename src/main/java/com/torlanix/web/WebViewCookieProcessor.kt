package com.torlanix.web

import android.content.Context
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebView
import com.torlanix.base.config.NyConfigV2

/** The cookies by which the shop's web pages know the app: shop id, platform and app version. */
class WebViewCookieProcessor(private val context: Context) {
    fun attach(webView: WebView) {
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(webView, true)
        }
    }

    /** Sets the app's cookies for the url's host. */
    fun setCookies(url: String) {
        val host = Uri.parse(url).host ?: return
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        val cookieManager = CookieManager.getInstance()
        listOf("ShopId=${NyConfigV2.getShopId()}", "AppPlatform=Android", "AppVersion=$version").forEach {
            cookieManager.setCookie(host, "$it; path=/")
        }
        cookieManager.flush()
    }
}
