/*
 * Stand-in for the outside wallet SDK (package com.payments91app.sdk.wallet), which no registry
 * serves: the stored-value id type and the call that opens the stored-value page. It shows a plain
 * dialog naming the card instead of the SDK's wallet screens.
 */
package com.payments91app.sdk.wallet

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper

enum class StoredValueIdType { MembershipCard }

object WalletSdk {
    /** Opens the stored-value page of the card on the main looper, then calls onOpened. */
    fun openStoredValue(activity: Activity, uuid: String?, idType: StoredValueIdType, isFullScreen: Boolean, onOpened: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (!activity.isFinishing) {
                AlertDialog.Builder(activity)
                    .setTitle("Wallet")
                    .setMessage("Stored value ${uuid ?: "(member's card)"}, $idType${if (isFullScreen) ", full screen" else ""}")
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
            onOpened()
        }
    }
}
