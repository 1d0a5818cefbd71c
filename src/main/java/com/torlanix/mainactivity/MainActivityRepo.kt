/*
 * Wraps the backend service's main-screen calls as Flowables passed through onMainThread. Some
 * calls take the shop id from NyConfigV2 instead of a parameter. The write calls build their
 * request body as a string-keyed map. The repo also owns the daily ad-popup counter, which callers
 * reach through googleAdTimeChecker.
 */
package com.torlanix.mainactivity

import android.content.Context
import com.torlanix.ads.CmsThemeAdInfo
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.api.TorlaNixApiClientV2.onMainThread
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.config.data.EmployeeReferralCodeInfo
import com.torlanix.data.bffmodel.mainactivity.AnnouncementWrapper
import com.torlanix.data.bffmodel.mainactivity.AppInfo
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.memberzone.VIPMemberDisplaySettingsData
import com.torlanix.data.model.memberzone.presentvalidation.FirstDownloadPresentResponse
import com.torlanix.data.model.shopapp.ShopStaticSettingByGroupNameKeyResponse
import com.torlanix.data.model.shopapp.ShopStatus
import com.torlanix.referee.RefereeInsertWrapper
import io.reactivex.Flowable

/** The main screen's backend calls; each runs on io and delivers on the main thread. */
class MainActivityRepo(val context: Context) {
    /**
     * A getter, so every call looks the service up again through TorlaNixApiClientV2.service()
     * rather than holding one instance.
     */
    private val api get() = TorlaNixApiClientV2.service()

    /**
     * Backed by GoogleAdTimeChecker's own preferences file, so every repo instance reads and
     * writes the same daily count.
     */
    val googleAdTimeChecker = GoogleAdTimeChecker(context)

    fun getShopStatus(shopId: Int, platform: String): Flowable<ShopStatus> =
        api.getShopStatus(shopId, platform).onMainThread()

    /**
     * The shop id is read from NyConfigV2 when the call is made.
     */
    fun getThemeAd(): Flowable<CmsThemeAdInfo> = api.getThemeAd(NyConfigV2.getShopId()).onMainThread()

    fun getAnnouncement(shopId: Int, versionName: String, isLogin: Boolean): Flowable<AnnouncementWrapper> =
        api.getAnnouncement(shopId, versionName, isLogin).onMainThread()

    fun getShopStaticSetting(shopId: Int, groupName: String, key: String): Flowable<ShopStaticSettingByGroupNameKeyResponse> =
        api.getShopStaticSetting(shopId, groupName, key).onMainThread()

    /**
     * The body sends the shop id under shopId and the code under frCode.
     */
    fun bindLineFr(shopId: Int, frCode: String): Flowable<ReturnCode> =
        api.bindLineFr(mapOf("shopId" to shopId, "frCode" to frCode)).onMainThread()

    fun getVipMemberDisplaySettings(): Flowable<VIPMemberDisplaySettingsData> =
        api.getVipMemberDisplaySettings(NyConfigV2.getShopId()).onMainThread()

    /**
     * The referral code is taken from info when the call is made; the body keys are shopId, code
     * and memberGuid.
     */
    fun insertReferee(info: EmployeeReferralCodeInfo, memberGuid: String, shopId: Int): Flowable<RefereeInsertWrapper> =
        api.insertReferee(mapOf("shopId" to shopId, "code" to info.getReferralCode(), "memberGuid" to memberGuid))
            .onMainThread()

    fun getAppInfo(shopId: Int): Flowable<AppInfo> = api.getAppInfo(shopId).onMainThread()

    /** Asks for the present of an install-referrer code; an empty memberGuid asks as a guest. */
    fun getFirstDownloadPresent(shopId: Int, code: String, memberGuid: String): Flowable<FirstDownloadPresentResponse> =
        api.getFirstDownloadPresent(mapOf("shopId" to shopId, "code" to code, "memberGuid" to memberGuid))
            .onMainThread()
}
