/*
 * Keeps promotion state in one private preferences file: first-download present flags, the
 * install-referrer code, shop and source written together by one edit, and whether the promotion
 * dialog was shown. Each getter supplies a default when its key is absent, and each clear removes
 * just one key.
 */
package com.torlanix.ecoupon.helper

import android.content.Context
import androidx.core.content.edit

/** Promotion state: the first-download present, the install-referrer data, the promotion shown. */
class PromotionSharePreferenceHelper(context: Context) {
    private val prefs = context.getSharedPreferences("promotion_prefs", Context.MODE_PRIVATE)

    /** Enabled unless the shop's setting turned it off. */
    fun isFirstDownloadPresentEnabled(): Boolean = prefs.getBoolean(ENABLED, true)

    fun setFirstDownloadPresentEnabled(enabled: Boolean) = prefs.edit { putBoolean(ENABLED, enabled) }

    /**
     * False until it is set, like the shown flag.
     */
    fun isFirstDownloadPresentDispatched(): Boolean = prefs.getBoolean(DISPATCHED, false)

    fun setFirstDownloadPresentDispatched(dispatched: Boolean) = prefs.edit { putBoolean(DISPATCHED, dispatched) }

    fun markFirstDownloadPresentReceived() = prefs.edit { putBoolean(RECEIVED, true) }

    fun clearFirstDownloadPresentRetryCount() = prefs.edit { remove(RETRY) }

    /**
     * An empty string when no referrer code was stored.
     */
    fun getInstallReferrerCode(): String = prefs.getString(CODE, null).orEmpty()

    /** Stores what the install referrer named: the present code, the shop and the source. */
    fun setInstallReferrer(code: String, shopId: String, source: String) = prefs.edit {
        putString(CODE, code)
        putString(SHOP_ID, shopId)
        putString(SOURCE, source)
    }

    /**
     * The three referrer keys are cleared separately, so a caller can drop the code and keep the
     * shop and source.
     */
    fun clearInstallReferrerCode() = prefs.edit { remove(CODE) }

    fun clearInstallReferrerShopId() = prefs.edit { remove(SHOP_ID) }

    fun clearInstallReferrerSource() = prefs.edit { remove(SOURCE) }

    fun isPromotionShown(): Boolean = prefs.getBoolean(SHOWN, false)

    fun setPromotionShown(shown: Boolean) = prefs.edit { putBoolean(SHOWN, shown) }

    private companion object {
        const val ENABLED = "firstDownloadPresentEnabled"
        const val DISPATCHED = "firstDownloadPresentDispatched"
        const val RECEIVED = "firstDownloadPresentReceived"
        const val RETRY = "firstDownloadPresentRetryCount"
        const val CODE = "installReferrerCode"
        const val SHOP_ID = "installReferrerShopId"
        const val SOURCE = "installReferrerSource"
        const val SHOWN = "promotionShown"
    }
}
