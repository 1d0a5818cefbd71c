/*
 * Checks PromotionChecker against the stub server. A promotion code from the site cookie yields a
 * Present result until it is marked shown. Unknown codes and unreachable servers yield NoResult,
 * and a cancelled check reports nothing.
 */
package com.torlanix.ecoupon.helper

import android.webkit.CookieManager
import com.torlanix.StubApiServer
import com.torlanix.utils.CookieHelper
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PromotionCheckerTest {
    @get:Rule
    val server = StubApiServer()
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PromotionSharePreferenceHelper(context)
    private val results = mutableListOf<PromotionCheckResult>()
    private val checker = PromotionChecker(prefs) { results += it }

    private fun cookie(code: String) =
        CookieManager.getInstance().setCookie("https://shop.torlanix.test", "promotionCode=$code")

    @Test
    fun theCookiesPromotionIsPresentedUntilShownOrOver() {
        assertFalse(CookieHelper.hasPromotionCookie(context))
        cookie("SPRING")
        assertTrue(CookieHelper.hasPromotionCookie(context))
        checker.startCheck()
        assertEquals("Spring sale", (results.single() as PromotionCheckResult.Present).title)
        prefs.setPromotionShown(true)
        // Once marked shown, the same cookie gives NoResult.
        checker.startCheck()
        prefs.setPromotionShown(false)
        cookie("WINTER")
        checker.startCheck()
        // Nothing listens on port 1, so the request fails, and the failure is reported as
        // NoResult.
        System.setProperty("api.base.url", "http://127.0.0.1:1/")
        checker.startCheck()
        assertEquals(List(3) { PromotionCheckResult.NoResult }, results.drop(1))
    }

    @Test
    fun aCancelledCheckNeverAnswers() {
        // Removing the trampoline handler puts io work back on a real thread, so cancel can run
        // before the answer arrives; the sleep leaves time for any late answer.
        RxJavaPlugins.setIoSchedulerHandler(null)
        cookie("SPRING")
        checker.startCheck()
        checker.cancel()
        Thread.sleep(500)
        assertEquals(emptyList<PromotionCheckResult>(), results)
    }
}
