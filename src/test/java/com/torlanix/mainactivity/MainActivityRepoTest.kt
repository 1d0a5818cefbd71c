/*
 * Calls MainActivityRepo and TorlaNixApiClientV2 against the stub server's sample data and checks
 * that each read is decoded into the app's models. The answers depend on the request's shop,
 * version, member flag or code.
 */
package com.torlanix.mainactivity

import com.torlanix.StubApiServer
import com.torlanix.ads.popupad.ImagePopupAd
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.data.bffmodel.mainactivity.AppInfo
import com.torlanix.ecoupon.helper.PromotionCheckResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class MainActivityRepoTest {
    @get:Rule
    val server = StubApiServer()
    private val context = RuntimeEnvironment.getApplication()
    private val repo = MainActivityRepo(context)

    @Test
    fun readCallsAnswerFromTheDataAndTheRequest() {
        assertTrue(repo.getShopStatus(1, "Android").blockingFirst().IsEnable)
        // Shop 99 gets an error response, which reaches the caller as an HttpException.
        assertTrue(runCatching { repo.getShopStatus(99, "Android").blockingFirst() }.exceptionOrNull() is HttpException)
        val popup = repo.getThemeAd().blockingFirst().popupAdWrapper
        assertEquals(ImagePopupAd("https://shop.torlanix.test/img/popup.png", "https://shop.torlanix.test/new"), popup.content)
        assertEquals(2 to false, popup.displayCount to popup.isExpired)
        // Version 1.0.0 without a member gets only announcement a-201 and no force logouts, while
        // version 0.9 with the member flag gets types 201, 101 and 103 and one force logout.
        val guest = repo.getAnnouncement(1, "1.0.0", false).blockingFirst()
        assertEquals(listOf("a-201") to emptyList<Any>(), guest.announcements.map { it.id } to guest.forceLogouts)
        val oldMember = repo.getAnnouncement(1, "0.9", true).blockingFirst()
        assertEquals(listOf(201, 101, 103), oldMember.announcements.map { it.type })
        assertEquals("guid-force-out", oldMember.forceLogouts.single().memberGuid)
        assertEquals("1", repo.getShopStaticSetting(1, "AppFirstDownload", "IsDisplay").blockingFirst().data?.value)
        // An unknown setting key leaves data null instead of failing.
        assertNull(repo.getShopStaticSetting(1, "AppFirstDownload", "Other").blockingFirst().data)
        // Return codes are passed through as served: API0001 for FR001 and API0002 for FR999.
        assertEquals("API0001", repo.bindLineFr(1, "FR001").blockingFirst().returnCode)
        assertEquals("API0002", repo.bindLineFr(1, "FR999").blockingFirst().returnCode)
        assertTrue(repo.getVipMemberDisplaySettings().blockingFirst().isEnableStoredValue)
        assertEquals(AppInfo("com.torlanix", false), repo.getAppInfo(1).blockingFirst())
        val spring = TorlaNixApiClientV2.checkPromotion(1, "SPRING").blockingFirst() as PromotionCheckResult.Present
        assertEquals("Spring sale", spring.title)
        // A code with no promotion maps to the NoResult object itself.
        assertSame(PromotionCheckResult.NoResult, TorlaNixApiClientV2.checkPromotion(1, "WINTER").blockingFirst())
    }
}
