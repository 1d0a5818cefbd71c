package com.torlanix.ecoupon.helper

/** The answer of a promotion check: no promotion, or the one to present. */
sealed class PromotionCheckResult {
    object NoResult : PromotionCheckResult()

    data class Present(
        val code: String,
        val title: String,
        val message: String,
        val imageUrl: String?,
        val linkUrl: String?,
    ) : PromotionCheckResult()
}
