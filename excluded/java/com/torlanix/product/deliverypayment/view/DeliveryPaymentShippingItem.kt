/*
 * Picks and renders the delivery row for one shipping profile. Home delivery with weight billing,
 * and overseas delivery, show a weight-profile view. That view's link builds a weight-calculator
 * URL for the current shop and passes it to onTextClick. Other known profiles show an icon row,
 * and Unknown shows nothing. The two companion helpers differ only in the boolean they pass to the
 * URL builder.
 */
package com.torlanix.product.deliverypayment.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.torlanix.base.config.NyConfigV2
import com.torlanix.data.TorlaNixWSConfig
import com.torlanix.data.model.salepage.SalePageShippingType
import com.torlanix.data.model.shoppingcart.v4.FeeTypeDef
import com.torlanix.shoppingcart.ShippingProfileDef

class DeliveryPaymentShippingItem(
    private val shippingProfile: ShippingProfileDef,
    private val shippingType: SalePageShippingType,
    val title: String,
    val tagConfig: TagConfig,
    val subtitle: String,
    val feeTextId: Int,
    val onTextClick: (String) -> Unit,
    val iconIds: List<Int>
) {

    companion object {
        fun getWeightFeeText(
            feeTextId: Int,
            onTextClick: (webUrl: String) -> Unit
        ) {
            val shopId = NyConfigV2.getShopId()
            // The builder's result is force-unwrapped, so a null URL throws before onTextClick
            // runs. Home delivery passes false here, while the overseas variant below passes true.
            val webUrl = TorlaNixWSConfig.getWeightCalculatorUrl(shopId, feeTextId, false)!!
            onTextClick.invoke(webUrl)
        }

        fun getWeightFeeTextTaxed(
            feeTextId: Int,
            onTextClick: (webUrl: String) -> Unit
        ) {
            val shopId = NyConfigV2.getShopId()
            val webUrl = TorlaNixWSConfig.getWeightCalculatorUrl(shopId, feeTextId, true)!!
            onTextClick.invoke(webUrl)
        }
    }

    @Composable
    fun ShippingItem() {
        when (shippingProfile) {
            ShippingProfileDef.Home -> {
                // The shipping type's raw fee value is mapped through FeeTypeDef.from. Only
                // WeightBilling gets the calculator link; any other fee type falls back to the
                // plain delivery view with icons.
                if (FeeTypeDef.from(shippingType.FeeTypeDef) == FeeTypeDef.WeightBilling) {
                    // Keyed on feeTextId and onTextClick, so the click lambda keeps its identity
                    // across recompositions and is rebuilt only when one of those inputs changes.
                    val onPriorityShippingTextClick = remember(feeTextId, onTextClick) {
                        { getWeightFeeText(feeTextId, onTextClick) }
                    }
                    showDeliveryWithWeightProfileView(
                        titleText = title,
                        tagConfig = tagConfig,
                        contentText = subtitle,
                        onPriorityShippingTextClick = onPriorityShippingTextClick
                    )
                } else {
                    showDeliveryView(
                        title = title,
                        icons = iconIds,
                        tagConfig = tagConfig,
                        contentText = subtitle)
                }
            }

            ShippingProfileDef.Oversea -> {
                // Overseas always uses the taxed calculator URL and passes null content text, so
                // the subtitle is never shown for this profile.
                val onPriorityShippingTextClick = remember(feeTextId, onTextClick) {
                    { getWeightFeeTextTaxed(feeTextId, onTextClick) }
                }
                showDeliveryWithWeightProfileView(
                    titleText = title,
                    tagConfig = tagConfig,
                    contentText = null,
                    onPriorityShippingTextClick = onPriorityShippingTextClick
                )
            }

            // Matched before the else branch, so an unknown profile never reaches the icon row and
            // adds nothing to the layout.
            ShippingProfileDef.Unknown -> {
                // do nothing
            }

            else -> {
                // Alfred pickup icons are wider than the other shipping icons
                showDeliveryView(
                    title = title,
                    icons = iconIds,
                    iconWidth = (if (shippingProfile == ShippingProfileDef.AlfredPickup) 60 else 24).dp,
                    iconHeight = 24.dp,
                    tagConfig = tagConfig,
                    contentText = subtitle
                )
            }
        }
    }
}
