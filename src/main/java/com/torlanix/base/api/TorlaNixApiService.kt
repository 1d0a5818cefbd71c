/*
 * Declares the shop backend's REST endpoints for Retrofit. GET calls send their arguments as query
 * parameters, and body arguments are written as JSON by the client's Gson converter. Each call
 * returns a Flowable that TorlaNixApiClientV2 or its callers subscribe to.
 */
package com.torlanix.base.api

import com.torlanix.ads.CmsThemeAdInfo
import com.torlanix.data.bffmodel.mainactivity.AnnouncementWrapper
import com.torlanix.data.bffmodel.mainactivity.AppInfo
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.memberzone.VIPMemberDisplaySettingsData
import com.torlanix.data.model.memberzone.presentvalidation.FirstDownloadPresentResponse
import com.torlanix.data.model.notify.NotifyProfileResponse
import com.torlanix.data.model.shopapp.ShopStaticSettingByGroupNameKeyResponse
import com.torlanix.data.model.shopapp.ShopStatus
import com.torlanix.ecoupon.helper.PromotionCheckResult
import com.torlanix.quasatra.QuasaTraInitInfo
import com.torlanix.referee.RefereeInsertWrapper
import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The shop backend's endpoints (stubs/api_server.py answers them here). */
interface TorlaNixApiService {
    @GET("api/shop/status")
    fun getShopStatus(@Query("shopId") shopId: Int, @Query("platform") platform: String): Flowable<ShopStatus>

    /**
     * The answer is read as CmsThemeAdInfo, whose popup content goes through the kind-based
     * adapter of the client's Gson.
     */
    @GET("api/cms/themead")
    fun getThemeAd(@Query("shopId") shopId: Int): Flowable<CmsThemeAdInfo>

    /**
     * isLogin is sent as the text true or false.
     */
    @GET("api/announcement")
    fun getAnnouncement(
        @Query("shopId") shopId: Int,
        @Query("version") version: String,
        @Query("isLogin") isLogin: Boolean,
    ): Flowable<AnnouncementWrapper>

    @GET("api/shop/staticsetting")
    fun getShopStaticSetting(
        @Query("shopId") shopId: Int,
        @Query("groupName") groupName: String,
        @Query("key") key: String,
    ): Flowable<ShopStaticSettingByGroupNameKeyResponse>

    @POST("api/linefr/bind")
    fun bindLineFr(@Body body: Map<String, @JvmSuppressWildcards Any>): Flowable<ReturnCode>

    @GET("api/member/vipdisplaysettings")
    fun getVipMemberDisplaySettings(@Query("shopId") shopId: Int): Flowable<VIPMemberDisplaySettingsData>

    /**
     * The body is a map built by the caller; its keys are not checked here.
     */
    @POST("api/referee/insert")
    fun insertReferee(@Body body: Map<String, @JvmSuppressWildcards Any>): Flowable<RefereeInsertWrapper>

    @GET("api/appinfo")
    fun getAppInfo(@Query("shopId") shopId: Int): Flowable<AppInfo>

    @POST("api/firstdownload/present")
    fun getFirstDownloadPresent(@Body body: Map<String, @JvmSuppressWildcards Any>): Flowable<FirstDownloadPresentResponse>

    @GET("api/notify/profile")
    fun getNotifyProfile(@Query("shopId") shopId: Int, @Query("pushToken") pushToken: String): Flowable<NotifyProfileResponse>

    /**
     * The shop id travels in the query string, while the whole profile goes as the JSON body.
     */
    @POST("api/notify/profile")
    fun updateNotifyProfile(@Query("shopId") shopId: Int, @Body profile: NotifyProfileResponse): Flowable<ReturnCode>

    /**
     * The answer is read as PromotionResponse; TorlaNixApiClientV2.checkPromotion turns it into a
     * PromotionCheckResult.
     */
    @GET("api/promotion")
    fun getPromotion(@Query("shopId") shopId: Int, @Query("code") code: String): Flowable<PromotionResponse>

    @GET("api/quasatra/init")
    fun getInitInfo(@Query("shopId") shopId: Int): Flowable<QuasaTraInitInfo>
}

/** returnCode "API0001" with the promotion, or another code without one. */
data class PromotionResponse(val returnCode: String?, val data: PromotionCheckResult.Present?)
