package com.torlanix.wallet

import android.app.Activity
import android.net.Uri
import com.payments91app.sdk.wallet.StoredValueIdType
import com.torlanix.IntentUrlHandler

/** Takes wallet links (path /wallet, optional query uuid) and opens the stored-value wallet. */
class WalletIntentUrlHandler(private val launcher: WalletLauncher) : IntentUrlHandler {
    override fun handle(activity: Activity, uri: Uri): Boolean {
        if (uri.pathSegments.firstOrNull() != "wallet") return false
        launcher.start(WalletPageType.StoredValue(uri.getQueryParameter("uuid"), StoredValueIdType.MembershipCard), true)
        return true
    }
}
