package com.torlanix.data.model.salepage

/** A shipping type of a sale page (the API's capitalised field names). */
data class SalePageShippingType(
    val Id: Int,
    val TypeName: String?,
    val ShippingProfileTypeDef: String?,
    val ShippingFeeTypeDisplayString: String?
)
