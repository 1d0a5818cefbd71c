package com.torlanix.base.helper

/** The shopping cart's item count for the cart badges. This build has no cart service to ask, so it is 0. */
object ShoppingCartCountHelper {
    fun refreshCount(onRefreshed: ((count: Int) -> Unit)?) {
        onRefreshed?.invoke(0)
    }
}
