package com.torlanix.utils

import android.content.Context
import android.webkit.CookieManager
import com.torlanix.base.config.NyConfigV2

object CookieHelper {
    /** The cookie the shop's web pages set with the code of the promotion the visitor came for. */
    private const val PROMOTION_COOKIE = "promotionCode"

    @Suppress("UNUSED_PARAMETER")
    fun hasPromotionCookie(context: Context): Boolean = getPromotionCode().isNotEmpty()

    /** The promotion cookie's value for the shop domain, or "". */
    fun getPromotionCode(): String =
        CookieManager.getInstance().getCookie("https://${NyConfigV2.getShopDomain()}").orEmpty()
            .split(';').map { it.trim() }
            .firstOrNull { it.startsWith("$PROMOTION_COOKIE=") }
            ?.substringAfter('=').orEmpty()
}
