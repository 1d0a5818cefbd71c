package com.torlanix.data.model.shopapp

/** Whether the shop is open on this platform. */
data class ShopStatus(val IsEnable: Boolean)

/** One static setting of the shop, looked up by group name and key; null data when it is not set. */
data class ShopStaticSettingByGroupNameKeyResponse(val data: ShopStaticSettingData?)

data class ShopStaticSettingData(val groupName: String, val key: String, val value: String?)
