/*
 * Checks what IntentTargetHelperV2.handleIntent returns when given the do-nothing handler and the
 * wallet handler. The wallet launcher's loading listener shows whether, and when, the wallet SDK
 * was asked to open a page.
 */
package com.torlanix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.torlanix.utils.DoNothingIntentUrlHandler
import com.torlanix.wallet.WalletIntentUrlHandler
import com.torlanix.wallet.WalletLauncher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class IntentTargetHelperV2Test {
    @Test
    fun onlyALinkIsADeepLinkAndTheWalletTakesWalletLinks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val loading = mutableListOf<Boolean>()
        val launcher = WalletLauncher(activity).apply { setLoadingListener { loading += it } }
        val helper = IntentTargetHelperV2(WeakReference(activity))
        fun handle(intent: Intent?) = helper.handleIntent(intent, DoNothingIntentUrlHandler(), WalletIntentUrlHandler(launcher))

        // A null intent and an intent with extras but no data both give true.
        assertEquals(true, handle(null))
        assertEquals(true, handle(Intent().putExtra("x", 1)))
        // The shop's home page and a product page give false, and the empty loading list shows
        // that the wallet never opened.
        assertEquals(false, handle(Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.torlanix.test/"))))
        assertEquals(false, handle(Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.torlanix.test/product/3"))))
        assertEquals(emptyList<Boolean>(), loading)

        // A /wallet link also gives false, but the wallet handler has run: the launcher reported
        // loading true at once.
        assertEquals(false, handle(Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.torlanix.test/wallet?uuid=c1"))))
        assertEquals(listOf(true), loading)
        // Idling the main looper lets the SDK's open callback run, which reports loading false.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, false), loading)
    }
}
