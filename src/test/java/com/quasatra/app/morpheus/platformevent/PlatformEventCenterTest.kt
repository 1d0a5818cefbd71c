/*
 * Checks that PlatformEventCenter dispatches by action class. Dispatch returns whether an action
 * of that class is registered and runs it, and unregistering removes only the instance given.
 */
package com.quasatra.app.morpheus.platformevent

import com.quasatra.app.morpheus.platformevent.actions.app.ShowMemberCardPopupAction
import com.quasatra.app.morpheus.platformevent.actions.app.ShowWalletAction
import org.junit.Assert.assertEquals
import org.junit.Test

class PlatformEventCenterTest {
    @Test
    fun dispatchRunsTheActionRegisteredForTheType() {
        val center = PlatformEventCenter()
        val ran = mutableListOf<String>()
        val oldWallet = ShowWalletAction { ran += "old wallet" }
        val wallet = ShowWalletAction { ran += "wallet" }
        center.registerAction(oldWallet)
        center.registerAction(wallet)
        center.registerAction(ShowMemberCardPopupAction { ran += "card" })

        // Two ShowWalletAction instances are registered, and only the later one runs, so the list
        // gets "wallet" and never "old wallet".
        assertEquals(true, center.dispatch(ShowWalletAction::class))
        center.unregisterAction(oldWallet)
        assertEquals(true, center.dispatch(ShowWalletAction::class))
        center.unregisterAction(wallet)
        // With both wallet actions gone, dispatch returns false and runs nothing, while the
        // member-card action still runs.
        assertEquals(false, center.dispatch(ShowWalletAction::class))
        assertEquals(true, center.dispatch(ShowMemberCardPopupAction::class))
        assertEquals(listOf("wallet", "wallet", "card"), ran)
    }
}
