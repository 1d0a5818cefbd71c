package com.torlanix.base.helper

import com.torlanix.base.config.NyConfigV2

/** Whether the shop is a censor shop, and whether such a shop asks for sign-in on the first start. */
class CensorHelper private constructor() {

    fun isCensorShop(): Boolean = NyConfigV2.value("censor.shop").toBoolean()

    fun needForceLogin(): Boolean = NyConfigV2.value("censor.force.login").toBoolean()

    companion object {
        private val instance = CensorHelper()

        fun getInstance(): CensorHelper = instance
    }
}
