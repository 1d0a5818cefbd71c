package com.torlanix

import androidx.fragment.app.FragmentActivity
import com.payments91app.sdk.wallet.StoredValueIdType
import com.torlanix.wallet.WalletLauncher
import com.torlanix.wallet.WalletPageType

object NyBottomNavigationViewUtils {
    /** The fragment result a bottom navigation's wallet tab sets to open the wallet. */
    private const val REQUEST_OPEN_WALLET = "com.torlanix.bottomnavigation.open.wallet"

    /** Opens the stored-value wallet through the launcher whenever a fragment sets REQUEST_OPEN_WALLET. */
    fun setupWalletLauncher(activity: FragmentActivity, launcher: WalletLauncher) {
        activity.supportFragmentManager.setFragmentResultListener(REQUEST_OPEN_WALLET, activity) { _, _ ->
            launcher.start(WalletPageType.StoredValue(null, StoredValueIdType.MembershipCard))
        }
    }
}
