package com.torlanix.mainactivity

import com.torlanix.StubApiServer
import com.torlanix.ads.popupad.GoogleAdManagerPopupAd
import com.torlanix.ads.popupad.ImagePopupAd
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.config.data.EmployeeReferralCodeInfo
import com.torlanix.data.bffmodel.mainactivity.AppInfo
import com.torlanix.data.model.referee.RefereeRegisterType.Existing
import com.torlanix.data.model.referee.RefereeRegisterType.New
import com.torlanix.ecoupon.helper.PromotionCheckResult
import com.torlanix.referee.RefereeInsertWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        assertTrue(runCatching { repo.getShopStatus(99, "Android").blockingFirst() }.exceptionOrNull() is HttpException)
        val popup = repo.getThemeAd().blockingFirst().popupAdWrapper
        assertEquals(ImagePopupAd("https://shop.torlanix.test/img/popup.png", "https://shop.torlanix.test/new"), popup.content)
        assertEquals(2 to false, popup.displayCount to popup.isExpired)
        val guest = repo.getAnnouncement(1, "1.0.0", false).blockingFirst()
        assertEquals(listOf("a-201") to emptyList<Any>(), guest.announcements.map { it.id } to guest.forceLogouts)
        val oldMember = repo.getAnnouncement(1, "0.9", true).blockingFirst()
        assertEquals(listOf(201, 101, 103), oldMember.announcements.map { it.type })
        assertEquals("guid-force-out", oldMember.forceLogouts.single().memberGuid)
        assertEquals("1", repo.getShopStaticSetting(1, "AppFirstDownload", "IsDisplay").blockingFirst().data?.value)
        assertNull(repo.getShopStaticSetting(1, "AppFirstDownload", "Other").blockingFirst().data)
        assertEquals("API0001", repo.bindLineFr(1, "FR001").blockingFirst().returnCode)
        assertEquals("API0002", repo.bindLineFr(1, "FR999").blockingFirst().returnCode)
        assertTrue(repo.getVipMemberDisplaySettings().blockingFirst().isEnableStoredValue)
        assertEquals(AppInfo("com.torlanix", false), repo.getAppInfo(1).blockingFirst())
        val spring = TorlaNixApiClientV2.checkPromotion(1, "SPRING").blockingFirst() as PromotionCheckResult.Present
        assertEquals("Spring sale", spring.title)
        assertSame(PromotionCheckResult.NoResult, TorlaNixApiClientV2.checkPromotion(1, "WINTER").blockingFirst())
    }

    @Test
    fun writeCallsChangeWhatTheServerAnswers() {
        val info = EmployeeReferralCodeInfo(context).apply { setReferralCode("EMP001") }
        assertEquals(RefereeInsertWrapper(true, New, "Alice Chen", "EMP001"), repo.insertReferee(info, "guid-a", 1).blockingFirst())
        assertEquals(RefereeInsertWrapper(false, Existing, "Alice Chen", "EMP001"), repo.insertReferee(info, "guid-a", 1).blockingFirst())
        assertEquals(RefereeInsertWrapper(false, Existing, "Bob Lin", "EMP002"), repo.insertReferee(info, "guid-bound", 1).blockingFirst())
        assertEquals(Existing, repo.insertReferee(info, "guid-existing", 1).blockingFirst().registerType)
        info.setReferralCode("NOPE")
        assertTrue(runCatching { repo.insertReferee(info, "guid-b", 1).blockingFirst() }.isFailure)

        val profiles = TorlaNixApiClientV2.getNotifyProfile("token-1").blockingFirst()
        assertFalse(profiles.Data.APPPushProfileList.all { it.switchValue })
        profiles.Data.APPPushProfileList.forEach { it.switchValue = true }
        assertEquals("API0001", TorlaNixApiClientV2.updateNotifyProfile(profiles).blockingFirst().returnCode)
        assertTrue(TorlaNixApiClientV2.getNotifyProfile("token-1").blockingFirst().Data.APPPushProfileList.all { it.switchValue })
        assertFalse(TorlaNixApiClientV2.getNotifyProfile("token-2").blockingFirst().Data.APPPushProfileList.all { it.switchValue })
    }

    @Test
    fun editedDataChangesTheAnswers() {
        server.editData {
            it.replace("\"IsEnable\": true", "\"IsEnable\": false")
                .replace("\"kind\": \"image\"", "\"kind\": \"googleAdManager\", \"adUnitId\": \"/42/popup\"")
                .replace("\"endTime\": \"2099-12-31T23:59:59\"", "\"endTime\": \"2001-01-01T00:00:00\"")
        }
        assertFalse(repo.getShopStatus(1, "Android").blockingFirst().IsEnable)
        val ads = repo.getThemeAd().blockingFirst()
        assertEquals(GoogleAdManagerPopupAd("/42/popup"), ads.popupAdWrapper.content)
        assertTrue(ads.popupAdWrapper.isExpired && ads.floatingAdWrapper.isExpired)
    }
}
