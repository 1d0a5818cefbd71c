package com.torlanix.wallet

import android.app.Activity

/** Where a screen gets its wallet launcher. */
interface WalletLauncherStore {
    val launcher: WalletLauncher
}

/** The activity's launcher, built on first use (the store itself may be made before onCreate). */
class WalletLauncherActivityStore(activity: Activity) : WalletLauncherStore {
    override val launcher: WalletLauncher by lazy { WalletLauncher(activity) }
}
