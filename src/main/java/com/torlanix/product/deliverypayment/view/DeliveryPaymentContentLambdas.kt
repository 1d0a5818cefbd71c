/*
 * Holds reusable composable lambdas for a delivery and payment lazy list: two headers that pass a
 * localized title to showTitle, plus empty spacer blocks.
 */
package com.torlanix.product.deliverypayment.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.torlanix.R

internal object DeliveryPaymentContentLambdas {

    // Renders nothing.
    val spacerLambdaLine892: @Composable () -> Unit = {
    }

    /**
     * The index is ignored, so every item using this lambda shows the same header.
     */
    val paymentDescHeaderLambda: @Composable (LazyItemScope.(Int) -> Unit) = { index ->
        Title(stringResource(R.string.product_payment_desc_title))
    }

    /**
     * Differs from the payment header only in its title string resource.
     */
    val deliveryDescHeaderLambda: @Composable (LazyItemScope.(Int) -> Unit) = { index ->
        Title(stringResource(R.string.product_deliver_desc_title))
    }

    // Renders nothing.
    val spacerLambdaLine934: @Composable () -> Unit = {
    }

    // Renders nothing.
    val spacerLambdaLine935: @Composable () -> Unit = {
    }
}
