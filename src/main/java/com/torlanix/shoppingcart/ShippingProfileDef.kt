package com.torlanix.shoppingcart

import com.torlanix.R

/** A shipping profile: its icon (a drawable id, -1 for none) and whether its fee goes by a weight table. */
enum class ShippingProfileDef(val deliveryIconId: Int, val isWeightProfile: Boolean) {
    Home(R.drawable.ic_delivery_home, false),
    Oversea(-1, true),
    Unknown(-1, false);

    companion object {
        fun from(def: String?): ShippingProfileDef =
            entries.firstOrNull { it != Unknown && it.name.equals(def, ignoreCase = true) } ?: Unknown
    }
}
