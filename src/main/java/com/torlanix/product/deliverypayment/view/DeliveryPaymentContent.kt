/*
 * Builds the delivery-and-payment sheet as one scrolling Compose list with a payment section and a
 * shipping section, each with a sticky header and shown only when its count is above zero. Each
 * payment or shipping entry is matched against the optional display settings to pick an unexpired
 * tag, which becomes a TagConfig with a parsed colour. Every row is drawn by BaseView, which lays
 * out the title, an optional info icon, a trailing icon slot, the tag line, a bottom slot and a
 * divider; PaymentView, DeliveryView and DeliveryWithWeightProfileView only fill those slots.
 * Clicks are not handled here but passed out through the callback parameters.
 */
package com.torlanix.product.deliverypayment.view

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.quasatra.app.androiduicore.presentation.style.dpToSp
import com.torlanix.R
import com.torlanix.base.compose.clickableWithoutIndication
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.data.enumator.PayType
import com.torlanix.data.model.installment.InstallmentShopInstallmentList
import com.torlanix.data.model.salepagev2info.PayProfileType
import com.torlanix.data.model.shoppingcart.v4.ShopPayShippingData
import com.torlanix.data.model.shoppingcart.v4.ShopPayTypeDisplaySettingDetail
import com.torlanix.data.model.shoppingcart.v4.ShopShippingTypeDisplaySettingDetail
import com.torlanix.product.deliverypayment.DeliveryPaymentDataWrapper
import com.torlanix.shoppingcart.ShippingProfileDef
import com.torlanix.ui.compose.textColor

/**
 * Both sections are emitted inside the LazyColumn builder, so each forEach runs while the list
 * content is built and adds one item per entry. The opt-in is needed because stickyHeader is
 * experimental foundation API. When deliveryPaymentTagInfo is null, both detail lists are null and
 * no row gets a tag.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DeliveryPaymentContent(
    deliveryPaymentDataWrapper: DeliveryPaymentDataWrapper,
    deliveryPaymentTagInfo: ShopPayShippingData?,
    navigateToWebFragment: (url: String) -> Unit,
    onInfoClick: (type: String, payShippingZoneName: String, installments: Int) -> Unit,
    onWeightProfileClick: (shippingTypeId: String) -> Unit,
    onShippingCouponHintClick: () -> Unit,
    onInstallmentClick: (installmentDef: Int?, installmentRate: Int, bankList: List<String>) -> Unit
) {
    val shopPayTypeDisplaySettingDetailList =
        deliveryPaymentTagInfo?.shopPayTypeDisplaySettingDetailList
    val shopShippingTypeDisplaySettingDetailList =
        deliveryPaymentTagInfo?.shopShippingTypeDisplaySettingDetailList
    // The interop nested-scroll connection lets this Compose list pass scroll deltas to an
    // enclosing View-based scrolling parent, so the host container and the list scroll together.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(connection = rememberNestedScrollInteropConnection())
    ) {
        if (deliveryPaymentDataWrapper.payProfileTypeCount > 0) {
            // The header stays pinned while payment rows scroll under it, and it is only added
            // when at least one payment type is counted.
            stickyHeader {
                Title(text = stringResource(R.string.payment_desc))
            }

            // Entries with a null payProfileTypeDef are skipped entirely, so they get neither a
            // row nor a tag lookup. The def is matched against payTypeDef in the display settings
            // without regard to case.
            deliveryPaymentDataWrapper.payProfileTypeList.forEach { payProfileType ->
                val payProfileTypeDef = payProfileType.payProfileTypeDef ?: return@forEach
                // Only PayType.Installment changes the layout: it turns on the info icon and lists
                // the installment plans under the title.
                val payType = PayType.from(payProfileTypeDef)

                // A tag is only shown while its display period has not ended
                val payTagConfig = shopPayTypeDisplaySettingDetailList?.firstOrNull { detail ->
                    detail.payTypeDef.equals(payProfileTypeDef, ignoreCase = true) &&
                        detail.displayEndDateTime.timeLong > System.currentTimeMillis()
                }?.toPayTagConfig()

                // Clicking the tag forwards its link only when one exists. toPayTagConfig already
                // turns an empty link into null, so an empty string never reaches
                // navigateToWebFragment.
                val onLinkClick: () -> Unit = {
                    payTagConfig?.linkUrl?.let { navigateToWebFragment(it) }
                }
                // A missing display name gives an empty title rather than dropping the row.
                val payProfileTypeName = payProfileType.displayString ?: ""

                item {
                    // The info callback receives the raw type def, the shipping zone name (empty
                    // if absent) and the number of installment plans, which is 0 when the list is
                    // null. For example, three plans give installments = 3.
                    PaymentView(
                        title = payProfileTypeName,
                        showInfoIcon = payType == PayType.Installment,
                        tagConfig = payTagConfig,
                        onInfoClick = {
                            onInfoClick(
                                payProfileTypeDef,
                                deliveryPaymentDataWrapper.payShippingZoneName.orEmpty(),
                                payProfileType.shopInstallmentList?.size ?: 0
                            )
                        },
                        onLinkClick = onLinkClick,
                        bottom = {
                            if (payType == PayType.Installment) {
                                // One InstallmentItem is drawn per plan. A null list leaves the
                                // bottom slot empty.
                                payProfileType.shopInstallmentList?.forEach { installment ->
                                    InstallmentItem(
                                        installment = installment,
                                        onInstallmentClick = onInstallmentClick
                                    )
                                }
                            }
                        }
                    )
                }
            }
        }

        // As with payment, the whole shipping section, header included, is left out when
        // shippingTypeCount is zero.
        if (deliveryPaymentDataWrapper.shippingTypeCount > 0) {
            stickyHeader {
                Title(text = stringResource(R.string.shipping_desc))
            }

            // The coupon hint sits directly under the shipping header, before the first shipping
            // row.
            if (deliveryPaymentDataWrapper.hasShippingCoupon()) {
                item {
                    ShippingCouponHint(
                        onClick = onShippingCouponHintClick
                    )
                }
            }

            deliveryPaymentDataWrapper.shippingTypeList.forEach { shippingProfileType ->
                val shippingProfileTypeValue = shippingProfileType.ShippingProfileTypeDef
                // Shipping tags are matched by equality of this Id with shopShippingTypeId, not by
                // the type def as payment tags are.
                val shippingProfileTypeId = shippingProfileType.Id

                // A tag is only shown while its display period has not ended
                val shippingTagConfig =
                    shopShippingTypeDisplaySettingDetailList?.firstOrNull { detail ->
                        shippingProfileTypeId == detail.shopShippingTypeId &&
                            detail.displayEndDateTime.timeLong > System.currentTimeMillis()
                    }?.toShippingTagConfig()

                val shippingProfile = ShippingProfileDef.from(shippingProfileTypeValue)
                // A deliveryIconId of -1 gives an empty list, so DeliveryView draws nothing in its
                // icon slot. Any other value shows exactly one icon.
                val iconList: List<Int> = if (shippingProfile.deliveryIconId == -1) {
                    emptyList()
                } else {
                    listOf(shippingProfile.deliveryIconId)
                }
                val shippingFee =
                    PriceFormatHelper.parseWordingPrice(shippingProfileType.ShippingFeeTypeDisplayString)
                val shippingProfileTypeName = shippingProfileType.TypeName ?: ""

                item {
                    // Weight-based profiles replace the icon with a tappable table label that
                    // reports the shipping type Id as a string. Other profiles show icons only and
                    // have no click handler.
                    if (shippingProfile.isWeightProfile) {
                        DeliveryWithWeightProfileView(
                            title = shippingProfileTypeName,
                            tagConfig = shippingTagConfig,
                            desc = shippingFee,
                            onWeightProfileClick = {
                                onWeightProfileClick(shippingProfileTypeId.toString())
                            }
                        )
                    } else {
                        // No onLinkClick is passed here. Shipping tags are built with a null link,
                        // so their text is never clickable.
                        DeliveryView(
                            title = shippingProfileTypeName,
                            iconIds = iconList,
                            tagConfig = shippingTagConfig,
                            desc = shippingFee
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a shipping row through BaseView with no info icon. Each icon is drawn at the given size,
 * 24dp by default, and desc, when not null, appears as small grey text under the tag line.
 */
@Composable
private fun DeliveryView(
    title: String,
    iconIds: List<Int> = emptyList(),
    shippingIconWidth: Dp = 24.dp,
    shippingIconHeight: Dp = 24.dp,
    tagConfig: TagConfig? = null,
    desc: String? = null,
    onLinkClick: () -> Unit = {}
) {
    BaseView(
        title = title,
        showInfoIcon = false,
        tagConfig = tagConfig,
        onInfoClick = {},
        onLinkClick = onLinkClick,
        icon = {
            iconIds.forEachIndexed { index, drawable ->
                Image(
                    modifier = Modifier
                        .width(shippingIconWidth)
                        .height(shippingIconHeight),
                    painter = painterResource(id = drawable),
                    contentDescription = null
                )

                // A spacer goes only between icons, never after the last one. Three icons give two
                // 8dp gaps, and a single icon gives none.
                if (index < iconIds.size - 1) {
                    Spacer(modifier = Modifier.width(8.dp))
                }
            }
        },
        bottom = {
            if (desc != null) {
                Text(
                    text = desc,
                    modifier = Modifier.padding(top = 8.dp),
                    color = colorResource(com.torlanix.module.base.R.color.cms_color_black_20),
                    fontSize = 12.dp.dpToSp()
                )
            }
        }
    )
}

/**
 * Same layout as DeliveryView, but the trailing slot holds a text label for the weight table
 * instead of icons. Tapping that label calls onWeightProfileClick.
 */
@Composable
private fun DeliveryWithWeightProfileView(
    title: String,
    tagConfig: TagConfig? = null,
    desc: String? = null,
    onLinkClick: () -> Unit = {},
    onWeightProfileClick: () -> Unit = {}
) {
    BaseView(
        title = title,
        showInfoIcon = false,
        tagConfig = tagConfig,
        onInfoClick = {},
        onLinkClick = onLinkClick,
        icon = {
            Text(
                text = stringResource(R.string.delivery_oversea_table),
                modifier = Modifier.clickableWithoutIndication { onWeightProfileClick() },
                color = colorResource(R.color.delivery_oversea_table_text),
                fontSize = 12.dp.dpToSp()
            )
        },
        bottom = {
            if (desc != null) {
                Text(
                    text = desc,
                    modifier = Modifier.padding(top = 8.dp),
                    color = colorResource(com.torlanix.module.base.R.color.cms_color_black_20),
                    fontSize = 12.dp.dpToSp()
                )
            }
        }
    )
}

/**
 * Fills BaseView's icon slot from iconIds, while iconUrls is read by the same index. A URL beyond
 * the length of iconIds is therefore never shown, and a missing or empty URL falls back to the
 * drawable. The bottom slot is passed through unchanged, which is how installment plans appear
 * under an installment row.
 */
@Composable
private fun PaymentView(
    title: String,
    iconIds: List<Int> = emptyList(),
    iconUrls: List<String> = emptyList(),
    showInfoIcon: Boolean = false,
    tagConfig: TagConfig? = null,
    onInfoClick: () -> Unit = {},
    onLinkClick: () -> Unit = {},
    bottom: @Composable () -> Unit = {}
) {
    BaseView(
        title = title,
        showInfoIcon = showInfoIcon,
        tagConfig = tagConfig,
        onInfoClick = onInfoClick,
        onLinkClick = onLinkClick,
        icon = {
            iconIds.forEachIndexed { index, drawable ->
                // A remote icon takes the place of the local drawable when present
                val iconUrl = iconUrls.getOrNull(index)
                if (!iconUrl.isNullOrEmpty()) {
                    // Coil loads the image asynchronously. The box is fixed at 24dp, so the row
                    // keeps its size before and after the image arrives.
                    AsyncImage(
                        model = iconUrl,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                } else {
                    Image(
                        modifier = Modifier.size(24.dp),
                        painter = painterResource(id = drawable),
                        contentDescription = null
                    )
                }

                if (index < iconIds.size - 1) {
                    Spacer(modifier = Modifier.width(8.dp))
                }
            }
        },
        bottom = bottom
    )
}

@Composable
internal fun ShippingCouponHint(onClick: () -> Unit) {
    // Modifier order matters here. The first horizontal padding sits outside the yellow background
    // and acts as a 12dp margin, while the 8dp padding after the background is inner spacing
    // around the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .background(
                color = colorResource(com.torlanix.module.base.R.color.cms_color_regularYellow)
            )
            .padding(8.dp)
            .clickableWithoutIndication(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            modifier = Modifier.size(16.dp),
            painter = painterResource(R.drawable.ico_coupon),
            contentDescription = null
        )

        Spacer(modifier = Modifier.width(4.dp))

        Text(
            modifier = Modifier,
            text = stringResource(R.string.product_delivery_payment_shipping_coupon_hint),
            fontSize = 12.dp.dpToSp()
        )

        // The weighted spacer takes all remaining width, pushing the arrow to the far right
        // whatever the hint text length.
        Spacer(modifier = Modifier.weight(1f))

        Icon(
            modifier = Modifier.size(16.dp),
            painter = painterResource(R.drawable.ic_arrow_right),
            contentDescription = null
        )
    }
}

/**
 * Shared row layout: a title line whose left group takes the spare width, so icon() lands at the
 * trailing edge. Below it come an optional tag line, then bottom(), then a divider unless
 * showDivider is false.
 */
@Composable
private fun BaseView(
    title: String,
    showInfoIcon: Boolean = false,
    tagConfig: TagConfig? = null,
    showDivider: Boolean = true,
    onInfoClick: () -> Unit = {},
    onLinkClick: () -> Unit = {},
    icon: @Composable () -> Unit = {},
    bottom: @Composable () -> Unit = {}
) {
    Column {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) makes this group fill whatever icon() leaves, pushing icon() to the
                // trailing edge even when the title is short.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = title,
                        modifier = Modifier,
                        color = textColor,
                        fontSize = 14.dp.dpToSp(),
                        fontWeight = FontWeight.Medium
                    )

                    Spacer(modifier = Modifier.width(4.dp))

                    // The info icon and its trailing 4dp gap are added together. Without the icon,
                    // only the 4dp gap after the title remains.
                    if (showInfoIcon) {
                        Icon(
                            modifier = Modifier
                                .size(16.dp)
                                .clickableWithoutIndication { onInfoClick() },
                            painter = painterResource(id = R.drawable.ic_information),
                            contentDescription = null,
                            tint = colorResource(R.color.color_666666)
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                    }
                }

                icon()
            }

            // The tag line has two parts, both in tagConfig.color: a bordered badge with tagText
            // and, beside it, text that gains a click handler and an arrow only when linkUrl is
            // not null.
            if (tagConfig != null) {
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .border(
                                width = 1.dp,
                                color = tagConfig.color,
                                shape = RoundedCornerShape(2.dp)
                            )
                            .padding(
                                horizontal = 4.dp,
                                vertical = 1.5.dp
                            )
                    ) {
                        Text(
                            text = tagConfig.tagText,
                            color = tagConfig.color,
                            fontSize = 11.dp.dpToSp()
                        )
                    }

                    Spacer(modifier = Modifier.width(4.dp))

                    // Only a tag with a link can be clicked
                    val linkUrl = tagConfig.linkUrl
                    // Combining with a plain Modifier through then adds nothing, so rows without a
                    // link get no click handling at all.
                    Row(
                        modifier = Modifier.then(
                            if (linkUrl == null) {
                                Modifier
                            } else {
                                Modifier.clickableWithoutIndication { onLinkClick() }
                            }
                        ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = tagConfig.text,
                            color = tagConfig.color,
                            fontSize = 12.dp.dpToSp()
                        )

                        Spacer(modifier = Modifier.width(4.dp))

                        if (tagConfig.linkUrl != null) {
                            Icon(
                                modifier = Modifier.size(12.dp),
                                painter = painterResource(R.drawable.ic_arrow_right),
                                contentDescription = null,
                                tint = tagConfig.color
                            )
                        }
                    }
                }
            }

            // bottom() is placed inside the padded column, so installment lines and fee text share
            // the row's 12dp side padding and sit above the divider.
            bottom()
        }

        if (showDivider) {
            DividerLine()
        }
    }
}

/**
 * Padding is applied before fillMaxWidth and the background, so the 1dp grey line is inset 12dp
 * from both edges rather than spanning the full width.
 */
@Composable
private fun DividerLine() {
    Spacer(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth()
            .height(1.dp)
            .background(
                color = colorResource(com.torlanix.module.base.R.color.cms_color_black_350)
            )
    )
}

/**
 * The white background matters because this is used as a sticky header. Without it, rows scrolling
 * beneath would show through the title.
 */
@Composable
internal fun Title(text: String) {
    Row(
        modifier = Modifier
            .background(Color.White)
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            color = colorResource(R.color.color_666666),
            fontSize = 12.dp.dpToSp()
        )
    }
}

/**
 * Draws one tappable line per plan: a bullet and the plan label in a fixed 120dp column, the
 * highlighted monthly amount in the remaining width, then the bank count and an arrow. A tap
 * anywhere on the line reports the plan def, the rate converted with toInt, and the bank list.
 */
@Composable
private fun InstallmentItem(
    installment: InstallmentShopInstallmentList,
    onInstallmentClick: (installmentDef: Int?, installmentRate: Int, bankList: List<String>) -> Unit
) {
    Row(
        modifier = Modifier.clickableWithoutIndication {
            onInstallmentClick(
                installment.installmentDef,
                installment.installmentRate.toInt(),
                installment.bankList
            )
        },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier.width(120.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = " \u2022 ",
                fontSize = 12.dp.dpToSp()
            )

            // The label and the click callback use the same toInt conversion, so the rate shown
            // and the rate reported always agree.
            Text(
                text = stringResource(
                    R.string.installment_plan_interest,
                    installment.installmentDef,
                    installment.installmentRate.toInt()
                ),
                fontSize = 12.dp.dpToSp()
            )
        }

        Spacer(modifier = Modifier.width(8.dp))

        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The formatted price is computed once and used both as the format argument and as the
            // search target. This ensures the text being highlighted is exactly the text inserted.
            val eachInstallmentPrice = PriceFormatHelper
                .parse(installment.eachInstallmentPrice)
                .format()
                .toString()

            val installmentMonthPayAmount = stringResource(
                R.string.installment_monthly_amount,
                eachInstallmentPrice
            )
            // If the formatted price does not occur in the final string, indexOf returns -1 and no
            // style is added, so the text stays plain. For example, with text "Pay $1,200 per
            // month" and price "$1,200", startIndex is 4 and the red span covers 4 to 10.
            val startIndex = installmentMonthPayAmount.indexOf(eachInstallmentPrice)

            // The price inside the monthly amount text is highlighted
            val annotatedString = buildAnnotatedString {
                append(installmentMonthPayAmount)
                if (startIndex >= 0) {
                    addStyle(
                        style = SpanStyle(
                            color = colorResource(com.torlanix.module.base.R.color.cms_color_regularRed)
                        ),
                        start = startIndex,
                        end = startIndex + eachInstallmentPrice.length
                    )
                }
            }

            Text(
                text = annotatedString,
                fontSize = 12.dp.dpToSp()
            )
        }

        Spacer(modifier = Modifier.width(8.dp))

        // The count comes from bankList.size, so an empty list shows zero banks.
        Text(
            text = stringResource(R.string.bank_count, installment.bankList.size),
            fontSize = 12.dp.dpToSp()
        )

        Spacer(modifier = Modifier.width(4.dp))

        Icon(
            modifier = Modifier.size(12.dp),
            painter = painterResource(R.drawable.ic_arrow_right),
            contentDescription = null,
            tint = Color.Black
        )
    }
}

/**
 * Returns the first profile whose def equals type ignoring case. It returns null when nothing
 * matches, and a profile whose def is null never matches.
 */
private fun findPayProfileType(type: String, payProfileList: List<PayProfileType>): PayProfileType? =
    payProfileList.firstOrNull { type.equals(it.payProfileTypeDef, ignoreCase = true) }

/**
 * A leading # is optional. Six digits get full alpha added, so "FF8800" becomes 0xFFFF8800. Eight
 * digits are taken as alpha followed by RGB, so "80FF8800" keeps 0x80 as its alpha. Any other
 * length, and a code that is empty or not hex, falls back to black.
 */
private fun parseHexColor(hex: String): Color {
    val cleanHex = hex.removePrefix("#")
    val value = cleanHex.toLongOrNull(16) ?: return Color.Black
    return when (cleanHex.length) {
        // The bitwise or sets the top byte to FF, which makes the colour fully opaque.
        6 -> Color(value or 0xFF000000)
        8 -> Color(value)
        else -> Color.Black
    }
}

/**
 * The first two displayText entries fill the first two TagConfig values, and a shorter or empty
 * list gives empty strings instead of throwing. An empty linkUrl becomes null, so BaseView makes
 * the tag clickable only for a real link.
 */
private fun ShopPayTypeDisplaySettingDetail.toPayTagConfig(): TagConfig = TagConfig(
    displayText.getOrNull(0).orEmpty(),
    displayText.getOrNull(1).orEmpty(),
    parseHexColor(colorCode),
    linkUrl?.takeIf { it.isNotEmpty() }
)

/**
 * Shipping tags always get a null link, so in BaseView their text is never clickable and shows no
 * arrow.
 */
private fun ShopShippingTypeDisplaySettingDetail.toShippingTagConfig(): TagConfig = TagConfig(
    displayText.getOrNull(0).orEmpty(),
    displayText.getOrNull(1).orEmpty(),
    parseHexColor(colorCode),
    null
)
