package com.quasatra.app.morpheus.platformevent.actions.app

import com.quasatra.app.morpheus.platformevent.PlatformAction

/** A page asks the host to open the wallet. */
class ShowWalletAction(action: () -> Unit) : PlatformAction(action)

/** A page asks the host to show the member card (barcode) popup. */
class ShowMemberCardPopupAction(action: () -> Unit) : PlatformAction(action)
