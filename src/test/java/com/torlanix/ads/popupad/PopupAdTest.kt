/*
 * Shows an image PopupAd over a bare FragmentActivity and taps the image. The tap must start an
 * ACTION_VIEW intent for the ad's link and close the popup, which fires the dismiss callback
 * exactly once.
 */
package com.torlanix.ads.popupad

import android.content.Intent
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PopupAdTest {
    @Test
    fun anImageAdOpensItsLinkWhenTappedAndClosesItself() {
        val owner = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var dismissed = 0
        val popup = PopupAd.newInstance(PopupAdWrapper("p", ImagePopupAd("https://shop.torlanix.test/ad.png", "https://shop.torlanix.test/new"), 1, false))
        popup.setOnDismiss { dismissed++ }
        popup.show(owner.supportFragmentManager, "")
        // Lets the fragment transaction commit, so the popup's view exists for the click.
        ShadowLooper.idleMainLooper()
        (popup.requireView() as ViewGroup).getChildAt(0).performClick()
        // Runs the work the click posted: starting the link and dismissing the popup.
        ShadowLooper.idleMainLooper()
        val opened = shadowOf(owner).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://shop.torlanix.test/new", opened.action to opened.dataString)
        assertEquals(1, dismissed)
    }
}
