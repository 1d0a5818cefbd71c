package com.torlanix.data.model.shoppingcart.v4

/** The shop's display settings (tags) for pay types and shipping types. */
data class ShopPayShippingData(
    val shopPayTypeDisplaySettingDetailList: List<ShopPayTypeDisplaySettingDetail>?,
    val shopShippingTypeDisplaySettingDetailList: List<ShopShippingTypeDisplaySettingDetail>?
)

/** A tag for a pay type: displayText holds the badge text, then the text beside it. */
data class ShopPayTypeDisplaySettingDetail(
    val payTypeDef: String?,
    val displayEndDateTime: DisplayDateTime,
    val displayText: List<String>,
    val colorCode: String,
    val linkUrl: String?
)

data class ShopShippingTypeDisplaySettingDetail(
    val shopShippingTypeId: Int,
    val displayEndDateTime: DisplayDateTime,
    val displayText: List<String>,
    val colorCode: String
)

/** A point in time, in epoch milliseconds. */
data class DisplayDateTime(val timeLong: Long)
