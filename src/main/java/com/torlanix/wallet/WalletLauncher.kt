package com.torlanix.wallet

import android.app.Activity
import com.payments91app.sdk.wallet.StoredValueIdType
import com.payments91app.sdk.wallet.WalletSdk
import com.torlanix.base.config.NyConfigV2

/** A wallet page to open. */
sealed class WalletPageType {
    data class StoredValue(val uuid: String?, val idType: StoredValueIdType) : WalletPageType()
}

/** Opens wallet pages through the wallet SDK for the activity. */
class WalletLauncher(private val activity: Activity) {
    private var loadingListener: (isLoading: Boolean) -> Unit = {}

    fun setLoadingListener(listener: (isLoading: Boolean) -> Unit) {
        loadingListener = listener
    }

    /** With showLoading, the loading listener hears true until the SDK has opened the page. */
    fun start(page: WalletPageType, showLoading: Boolean = false, isFullScreen: Boolean = NyConfigV2.isWalletFullScreen()) {
        if (showLoading) loadingListener(true)
        when (page) {
            is WalletPageType.StoredValue -> WalletSdk.openStoredValue(activity, page.uuid, page.idType, isFullScreen) {
                if (showLoading) loadingListener(false)
            }
        }
    }
}
