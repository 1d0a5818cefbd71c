package com.torlanix.ads.popupad

import android.content.Intent
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.torlanix.ads.google.NyGoogleAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PopupAdTest {
    private val owner = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private var dismissed = 0

    private fun show(content: PopupAdContent, adView: NyGoogleAdView? = null) =
        PopupAd.newInstance(PopupAdWrapper("p", content, 1, false)).apply {
            setOnDismiss { dismissed++ }
            adView?.let(::setGoogleAdView)
            show(owner.supportFragmentManager, "")
            ShadowLooper.idleMainLooper()
        }

    @Test
    fun anImageAdOpensItsLinkWhenTappedAndClosesItself() {
        val popup = show(ImagePopupAd("https://shop.torlanix.test/ad.png", "https://shop.torlanix.test/new"))
        (popup.requireView() as ViewGroup).getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        val opened = shadowOf(owner).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://shop.torlanix.test/new", opened.action to opened.dataString)
        assertEquals(1, dismissed)
    }

    @Test
    fun anAdManagerAdShowsTheLoadedAdView() {
        val adView = NyGoogleAdView(owner).apply { setup("/123/popup") }
        val popup = show(GoogleAdManagerPopupAd("/123/popup"), adView)
        assertSame(popup.requireView(), adView.parent)
        popup.dismiss()
        ShadowLooper.idleMainLooper()
        assertEquals(1, dismissed)
    }
}
