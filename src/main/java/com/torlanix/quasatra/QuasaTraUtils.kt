package com.torlanix.quasatra

import com.quasatra.app.morpheus.QuasaTraApp

object QuasaTraUtils {
    /**
     * True when the home path is in the forced web-view list, whose entries name a path
     * ("/v2/home") or a domain and path ("shop.test/v2/home", scheme allowed) on the shop's
     * domain or the app's current one. Trailing slashes do not count.
     */
    fun isQuasaTraWebPath(app: QuasaTraApp, shopDomain: String, homePagePath: String, forceWebViewList: List<String>): Boolean {
        val path = homePagePath.trimEnd('/')
        val targets = setOf(path, shopDomain + path, app.appGlobal.currentDomain + path)
        return forceWebViewList.any { it.substringAfter("://").trimEnd('/') in targets }
    }
}
