/*
 * Renders the installment options as a top-aligned vertical column, one item per entry with 8dp of
 * space above each. Every item gets the same onChange callback, so any selection reports its bank
 * code, installment id and detail list back to whoever built this class.
 */
package com.torlanix.product.deliverypayment.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torlanix.data.model.installment.InstallmentShopInstallmentList

class DeliveryPaymentInstallments(
    private val installments: List<InstallmentShopInstallmentList?>?,
    private val onChange: (bankCode: Int, installmentId: Int, installmentDetailList: List<String>) -> Unit
) {
    @Composable
    fun InstallmentColumn() {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Both the list and each entry are force-unwrapped, so a null list or a null entry
            // throws a NullPointerException during composition. An empty list renders an empty
            // column.
            installments!!.forEach { installment: InstallmentShopInstallmentList? ->
                Spacer(modifier = Modifier.height(8.dp))
                showInstallmentItem(
                    installmentShop = installment!!,
                    onChange = onChange
                )
            }
        }
    }
}
