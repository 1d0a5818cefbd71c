package com.torlanix.base.config

/** The QuasaTra config of the shop's SW domain, from the shop's settings. */
class SwDomainDcConfig(
    private val forceWebViewList: List<String>,
    private val inAppUpdateEnabled: Boolean,
) {
    fun getForceWebViewListFromSwDomain(): List<String> = forceWebViewList

    fun isInAppUpdateEnabled(): Boolean = inAppUpdateEnabled
}
