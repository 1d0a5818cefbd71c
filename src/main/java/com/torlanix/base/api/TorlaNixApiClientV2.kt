/*
 * Wraps TorlaNixApiService for callers. service() builds the Retrofit client with a Gson that
 * reads PopupAdContent by its kind field, and caches it per base URL. Each public call passes the
 * configured shop id, then routes through onMainThread.
 */
package com.torlanix.base.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.torlanix.ads.popupad.GoogleAdManagerPopupAd
import com.torlanix.ads.popupad.ImagePopupAd
import com.torlanix.ads.popupad.PopupAdContent
import com.torlanix.base.config.NyConfigV2
import com.torlanix.data.ReturnCodeType
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.notify.NotifyProfileResponse
import com.torlanix.ecoupon.helper.PromotionCheckResult
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** The shop backend at NyConfigV2.getApiBaseUrl(); calls run on io and deliver on the main thread. */
object TorlaNixApiClientV2 {
    /**
     * PopupAdContent is a sealed interface, so Gson needs this adapter to pick the concrete class;
     * an unknown or missing kind yields null content.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(PopupAdContent::class.java, JsonDeserializer { json, _, context ->
            when (json.asJsonObject["kind"]?.asString) {
                "image" -> context.deserialize<ImagePopupAd>(json, ImagePopupAd::class.java)
                "googleAdManager" -> context.deserialize<GoogleAdManagerPopupAd>(json, GoogleAdManagerPopupAd::class.java)
                else -> null
            }
        })
        .create()
    /**
     * The base URL the cached service was built for, paired with that service.
     */
    private var service: Pair<String, TorlaNixApiService>? = null

    /** The service for the current base URL (a test may point the setting at another server). */
    @Synchronized
    internal fun service(): TorlaNixApiService {
        // A missing trailing slash is added, since Retrofit rejects a base URL without one.
        val url = NyConfigV2.getApiBaseUrl().let { if (it.endsWith("/")) it else "$it/" }
        // Reused while the setting is unchanged; a changed URL builds a new service that replaces
        // the cached pair.
        service?.let { if (it.first == url) return it.second }
        return Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(TorlaNixApiService::class.java)
            .also { service = url to it }
    }

    /**
     * subscribeOn runs the request on the io pool, and observeOn delivers items and errors on the
     * main thread.
     */
    internal fun <T> Flowable<T>.onMainThread(): Flowable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun getNotifyProfile(pushToken: String): Flowable<NotifyProfileResponse> =
        service().getNotifyProfile(NyConfigV2.getShopId(), pushToken).onMainThread()

    fun updateNotifyProfile(profile: NotifyProfileResponse): Flowable<ReturnCode> =
        service().updateNotifyProfile(NyConfigV2.getShopId(), profile).onMainThread()

    /** Looks up the promotion a promotion cookie names: Present, or NoResult when unknown or over. */
    fun checkPromotion(shopId: Int, code: String): Flowable<PromotionCheckResult> =
        service().getPromotion(shopId, code)
            .map { it.data?.takeIf { _ -> it.returnCode == ReturnCodeType.API0001.name } ?: PromotionCheckResult.NoResult }
            .onMainThread()
}
