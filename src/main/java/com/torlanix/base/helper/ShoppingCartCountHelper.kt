package com.torlanix.base.helper

/**
 * The shopping cart's item count for the cart badges. This build has no cart service to ask, so a
 * refresh hands over the count last known (0 until one is known).
 */
object ShoppingCartCountHelper {
    private var count = 0

    fun refreshCount(onRefreshed: ((count: Int) -> Unit)?) {
        onRefreshed?.invoke(count)
    }
}
