package com.torlanix.ecoupon.helper

import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.utils.CookieHelper
import io.reactivex.disposables.Disposable

/**
 * Asks the backend about the promotion the promotion cookie names. A promotion already shown, a
 * missing code or a failed request answer NoResult.
 */
class PromotionChecker(
    private val helper: PromotionSharePreferenceHelper,
    private val onResult: (result: PromotionCheckResult) -> Unit,
) {
    private var request: Disposable? = null

    fun startCheck() {
        cancel()
        val code = CookieHelper.getPromotionCode()
        if (helper.isPromotionShown() || code.isEmpty()) {
            onResult(PromotionCheckResult.NoResult)
            return
        }
        request = TorlaNixApiClientV2.checkPromotion(NyConfigV2.getShopId(), code)
            .subscribeWith(object : NySubscriber<PromotionCheckResult>() {
                override fun onNext(t: PromotionCheckResult) = onResult(t)

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    onResult(PromotionCheckResult.NoResult)
                }
            })
    }

    /** Stops a running check; its callback does not come. */
    fun cancel() {
        request?.dispose()
        request = null
    }
}
