package com.torlanix.data.model.memberzone

/** The wallet part of the VIP member display settings. */
data class WalletSettingData(
    val isFullScreen: Boolean = false,
)
