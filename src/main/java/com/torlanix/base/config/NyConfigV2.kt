package com.torlanix.base.config

import com.torlanix.data.model.memberzone.WalletSettingData
import java.util.Properties

/**
 * The shop's settings, from the settings file shipped with the app (torlanix-settings.properties);
 * a JVM system property of the same name overrides a value. What loadVipSettings sets is kept in
 * memory.
 */
object NyConfigV2 {
    private val settings: Properties by lazy {
        Properties().apply {
            NyConfigV2::class.java.getResourceAsStream("/torlanix-settings.properties")?.use { load(it) }
        }
    }

    private var memberCardEnable = false
    private var walletEnable = false
    private var walletSettingData: WalletSettingData? = null
    private var stampPointEnable = false
    private var memberDataJsonString = ""
    private var infoSecurityEnable = false

    /** A setting's value, or null when the settings file does not have it. */
    fun value(key: String): String? = System.getProperty(key) ?: settings.getProperty(key)

    fun getShopId(): Int = value("shop.id")?.toIntOrNull() ?: 0

    fun getShopDomain(): String = value("shop.domain").orEmpty()

    fun getRootName(): String = value("root.name").orEmpty()

    fun getApiBaseUrl(): String = value("api.base.url").orEmpty()

    fun getQuasaTraOpenMode(): String = value("quasatra.open.mode") ?: "DEFAULT"

    fun isNonGooglePlay(): Boolean = value("non.google.play").toBoolean()

    fun getSwDomainDcConfig(): SwDomainDcConfig = SwDomainDcConfig(
        value("sw.domain.force.webview.list").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() },
        value("sw.domain.in.app.update.enabled").toBoolean(),
    )

    fun setMemberCardEnable(enable: Boolean) {
        memberCardEnable = enable
    }

    fun setWalletEnable(enable: Boolean) {
        walletEnable = enable
    }

    fun setWalletSettingData(data: WalletSettingData) {
        walletSettingData = data
    }

    fun isWalletFullScreen(): Boolean = walletSettingData?.isFullScreen ?: false

    fun setCookieDataInfoSysMemberStampPoint(enable: Boolean) {
        stampPointEnable = enable
    }

    fun setMemberDataJsonString(json: String) {
        memberDataJsonString = json
    }

    fun setInfoSecurityEnable(enable: Boolean) {
        infoSecurityEnable = enable
    }
}
