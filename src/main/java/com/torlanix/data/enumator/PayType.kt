package com.torlanix.data.enumator

enum class PayType(val def: String) {
    Installment("CreditCardInstallment"),
    Unknown("");

    companion object {
        /** The pay type of a pay profile type def, ignoring case; Unknown for any other def. */
        fun from(def: String): PayType = entries.firstOrNull { it != Unknown && it.def.equals(def, ignoreCase = true) } ?: Unknown
    }
}
