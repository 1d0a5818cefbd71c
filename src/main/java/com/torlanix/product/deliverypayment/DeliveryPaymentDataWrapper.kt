package com.torlanix.product.deliverypayment

import com.torlanix.data.model.salepage.SalePageShippingType
import com.torlanix.data.model.salepagev2info.PayProfileType

/** What the delivery-and-payment sheet lists for a product: its pay profile types and shipping types. */
class DeliveryPaymentDataWrapper(
    val payProfileTypeList: List<PayProfileType>,
    val shippingTypeList: List<SalePageShippingType>,
    val payShippingZoneName: String? = null,
    private val shippingCouponCount: Int = 0
) {
    val payProfileTypeCount: Int get() = payProfileTypeList.size
    val shippingTypeCount: Int get() = shippingTypeList.size

    fun hasShippingCoupon(): Boolean = shippingCouponCount > 0
}
