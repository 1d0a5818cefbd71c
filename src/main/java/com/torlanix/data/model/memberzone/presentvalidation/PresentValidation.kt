package com.torlanix.data.model.memberzone.presentvalidation

enum class ReturnCode { API0001, API0004 }

/** returnCode "API0001": the present was dispatched; present is null for a guest. */
data class FirstDownloadPresentResponse(val returnCode: String?, val message: String?, val data: FirstDownloadPresentData?)

data class FirstDownloadPresentData(val present: PresentValidation?)

/** API0001: the member got the present (data); API0004: it cannot be given (message). */
data class PresentValidation(val returnCode: ReturnCode?, val data: PresentValidationData?, val message: String?)

data class PresentValidationData(
    val displayName: String?,
    val hasECoupon: Boolean?,
    val hasPoint: Boolean?,
    val hasOuterPresent: Boolean?,
)

/** The first-download present to show, and whether the user must sign in to get it. */
data class FirstDownloadPresentAction(val response: FirstDownloadPresentResponse, val needLogin: Boolean)
