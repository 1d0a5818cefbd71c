package com.torlanix.data.model.installment

import java.math.BigDecimal

/** One installment plan: months (installmentDef), interest rate in percent, amount per month, banks. */
data class InstallmentShopInstallmentList(
    val installmentDef: Int,
    val installmentRate: Double,
    val eachInstallmentPrice: BigDecimal,
    val bankList: List<String>
)
