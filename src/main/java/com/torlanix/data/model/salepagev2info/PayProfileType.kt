/*
 * A pay profile type: its def, its display string and, optionally, the shop's installment plans,
 * which are null by default.
 */
package com.torlanix.data.model.salepagev2info

import com.torlanix.data.model.installment.InstallmentShopInstallmentList

data class PayProfileType(
    val payProfileTypeDef: String?,
    val displayString: String?,
    val shopInstallmentList: List<InstallmentShopInstallmentList>? = null
)
