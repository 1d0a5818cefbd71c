package com.torlanix.data.model.memberzone

/** The member features the shop shows. */
data class VIPMemberDisplaySettingsData(
    val IsInfoSecurityEnable: Boolean,
    val isEnableMembershipCard: Boolean,
    val isEnableStoredValue: Boolean,
    val walletSettingData: WalletSettingData,
    val isEnableStampPoint: Boolean,
)
