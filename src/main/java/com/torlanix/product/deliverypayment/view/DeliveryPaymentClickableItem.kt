/*
 * Shows the shipping coupon hint and sends its taps to onClick, remembering the wrapper lambda per
 * onClick so recomposition reuses it.
 */
package com.torlanix.product.deliverypayment.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class DeliveryPaymentClickableItem(val onClick: () -> Unit) {
    @Composable
    fun ClickableItem() {
        val callback = remember(onClick) { { invokeCallback(onClick) } }
        ShippingCouponHint(onClick = callback)
    }
    private fun invokeCallback(callback: () -> Unit) {
        callback.invoke()
    }
}
