/*
 * Renders DeliveryPaymentContent in a Robolectric Compose rule and checks its payment and shipping
 * sections: which rows and tags appear, their order and colours, and which callback each click
 * reaches. The composable reads the mutable-state fields data, tags and height. A test sets them
 * before show(), or changes them afterwards to recompose. Every callback appends a line to calls,
 * and the tests compare that list.
 */
package com.torlanix.product.deliverypayment.view

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.dp
import com.torlanix.R
import com.torlanix.data.model.installment.InstallmentShopInstallmentList
import com.torlanix.data.model.salepage.SalePageShippingType
import com.torlanix.data.model.salepagev2info.PayProfileType
import com.torlanix.data.model.shoppingcart.v4.*
import com.torlanix.product.deliverypayment.DeliveryPaymentDataWrapper
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * later is one day ahead (86,400,000 ms) and ended is 1 ms in the past, so tags using ended count
 * as expired.
 */
private val later = DisplayDateTime(System.currentTimeMillis() + 86_400_000)
private val ended = DisplayDateTime(System.currentTimeMillis() - 1)
/**
 * The entry with a null def is expected to render nothing. The installment entry carries a 3-month
 * plan and a 6-month plan.
 */
private val pays = listOf(
    PayProfileType("CreditCardOnce", "Credit card"),
    PayProfileType(null, "No def"),
    PayProfileType("CreditCardInstallment", "Credit card installments", listOf(
        InstallmentShopInstallmentList(3, 0.0, BigDecimal("400"), listOf("Bank A", "Bank B")),
        InstallmentShopInstallmentList(6, 2.5, BigDecimal("1224"), listOf("Bank A"))))
)
private val ships = listOf(
    SalePageShippingType(11, "Home delivery", "Home", "Fee $60, free over $1000"),
    SalePageShippingType(12, "Overseas delivery", "Oversea", "By weight, from $350")
)
private fun payTag(def: String, end: DisplayDateTime = later, text: String = "Interest-free", color: String = "#FF8800", link: String? = "https://shop.example/i") =
    ShopPayTypeDisplaySettingDetail(def, end, listOf("0%", text), color, link)
/**
 * This tag targets shipping id 11, so its texts belong under Home delivery; its colour has no
 * leading '#'.
 */
private val shipTag = ShopShippingTypeDisplaySettingDetail(11, later, listOf("Fast", "Next day"), "3366CC")

@RunWith(RobolectricTestRunner::class)
class DeliveryPaymentContentTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val calls = mutableListOf<String>()
    private var data by mutableStateOf(DeliveryPaymentDataWrapper(pays, ships, "Taiwan", 1))
    private var tags by mutableStateOf<ShopPayShippingData?>(ShopPayShippingData(listOf(payTag("creditcardinstallment")), listOf(shipTag)))
    private var height by mutableStateOf(470.dp)

    // A non-null resources replaces LocalResources so a test can swap single strings; null keeps
    // the current ones.
    private fun show(resources: Resources? = null) = rule.setContent {
        CompositionLocalProvider(LocalResources provides (resources ?: LocalResources.current)) {
            Box(Modifier.height(height)) {
                DeliveryPaymentContent(data, tags, { calls += "web $it" }, { t, z, n -> calls += "info $t $z $n" },
                    { calls += "weight $it" }, { calls += "coupon" }, { d, r, b -> calls += "plan $d $r $b" })
            }
        }
    }

    // Runs the GetTextLayoutResult action of the first unmerged node with that text and returns
    // the AnnotatedString and TextStyle actually laid out. single() fails unless exactly one
    // result comes back.
    private fun layout(text: String) = mutableListOf<TextLayoutResult>().also {
        rule.onAllNodesWithText(text, useUnmergedTree = true)[0].fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(it)
    }.single().layoutInput
    private fun bounds(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInWindow

    @Test
    fun paymentSection() {
        show()
        listOf("Payment", "Credit card", "Credit card installments", "0%", "3 months, 0%", "$400 a month", "2 banks", "1 banks")
            .forEach { rule.onNodeWithText(it, useUnmergedTree = true).assertIsDisplayed() }
        rule.onNodeWithText("No def").assertDoesNotExist()
        rule.onNodeWithText("Interest-free").performClick()
        // Matches the one clickable node that has no text; onNode fails if more than one node
        // matches.
        rule.onNode(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)).performClick()
        rule.onNodeWithText("$1,224 a month", useUnmergedTree = true).performClick()
        // Clicks arrive in order: the tag's link, then the info button, then the 6-month plan row,
        // whose callback gets 6, 2 and its single bank.
        assertEquals(listOf("web https://shop.example/i", "info CreditCardInstallment Taiwan 2", "plan 6 2 [Bank A]"), calls)
        // Only '$1,224' (characters 0 to 6 of '$1,224 a month') gets the span colour; the rest
        // keeps the default style.
        with(layout("$1,224 a month").text.spanStyles.single()) {
            assertEquals(listOf(Color(0xFFE53935), 0, 6), listOf(item.color, start, end))
        }
        // Shrinking the box makes the list scroll. After scrolling to item 2, the Payment header
        // is still displayed while the first option has left the view.
        height = 120.dp
        rule.onNode(hasScrollAction()).performScrollToIndex(2)
        rule.onNodeWithText("Payment").assertIsDisplayed()
        rule.onNodeWithText("Credit card").assertIsNotDisplayed()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun shippingSection() {
        // There are no payments here, and a third shipping type has no description, so the Payment
        // section must not appear.
        data = DeliveryPaymentDataWrapper(emptyList(), ships + SalePageShippingType(13, "Pickup", "Locker", null), null, 1)
        show()
        rule.onNodeWithText("Payment").assertDoesNotExist()
        // These are window bounds in pixels, checked top to bottom: the title sits above the hint,
        // which sits above the first row.
        val (title, hint, home, oversea) = listOf("Shipping", "Shipping coupons available", "Home delivery", "Overseas delivery").map(::bounds)
        assertTrue(title.bottom <= hint.top && hint.bottom <= home.top)
        // The tag for id 11 sits between the Home delivery row and the Overseas delivery row.
        assertTrue(bounds("Next day").top in home.bottom..oversea.top)
        // The description's '$1000' is shown as '$1,000', while '$350' is unchanged.
        rule.onNodeWithText("Fee $60, free over $1,000").assertIsDisplayed()
        rule.onNodeWithText("By weight, from $350").assertIsDisplayed()
        rule.onNodeWithText("Shipping coupons available").performClick()
        // The weight-table link belongs to the overseas type, so the callback gets id 12.
        rule.onNodeWithText("Weight fee table").performClick()
        assertEquals(listOf("coupon", "weight 12"), calls)
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // NATIVE graphics draws real pixels; these are the rows that hold any pixel of exactly
        // 0xFF20A050.
        val iconRows = (0 until bitmap.height).filter { y -> (0 until bitmap.width).any { bitmap.getPixel(it, y) == 0xFF20A050.toInt() } }
        // Every such row must lie above the Overseas row, and the first must start above the Home
        // row's bottom.
        assertTrue(iconRows.isNotEmpty() && iconRows.first() < home.bottom && iconRows.last() < oversea.top)
    }

    @Test
    fun emptySectionsAreLeftOut() {
        // An empty shipping list drops the title and the coupon hint together, while the payment
        // section remains.
        data = DeliveryPaymentDataWrapper(pays, emptyList(), null, 1)
        show()
        rule.onNodeWithText("Payment").assertExists()
        listOf("Shipping", "Shipping coupons available").forEach { rule.onNodeWithText(it).assertDoesNotExist() }
    }

    @Test
    fun headerLambdasAndCouponItem() {
        rule.setContent {
            Column {
                DeliveryPaymentClickableItem { calls += "coupon" }.ClickableItem()
                LazyColumn {
                    // The header lambdas are LazyColumn item content; here each is used for one
                    // item, apart from DeliveryPaymentContent.
                    items(1, itemContent = DeliveryPaymentContentLambdas.paymentDescHeaderLambda)
                    items(1, itemContent = DeliveryPaymentContentLambdas.deliveryDescHeaderLambda)
                }
            }
        }
        rule.onNodeWithText("Payment methods").assertIsDisplayed()
        rule.onNodeWithText("Delivery methods").assertIsDisplayed()
        rule.onNodeWithText("Shipping coupons available").performClick()
        assertEquals(listOf("coupon"), calls)
    }

    @Test
    fun tagsMatchTheDefIgnoringCaseWhileUnexpired() {
        // Defs match regardless of case. The expired 'Old' tag is skipped in favour of the
        // unexpired 'New', 'ATM' names no payment, and the ended shipping tag shows nothing.
        tags = ShopPayShippingData(
            listOf(payTag("CREDITCARDONCE", ended, "Old"), payTag("CreditCardONCE", text = "New"), payTag("ATM", text = "Atm")),
            listOf(shipTag.copy(displayEndDateTime = ended))
        )
        show()
        rule.onNodeWithText("New").assertExists()
        listOf("Old", "Atm", "Next day").forEach { rule.onNodeWithText(it).assertDoesNotExist() }
    }

    @Test
    fun tagColoursAndLinks() {
        // '#FF8800' and the eight-digit '80ff8800' (alpha first) are read as colours; 'FFF', an
        // empty code and 'zz' fall back to black.
        val codes = listOf("#FF8800", "80ff8800", "FFF", "", "zz")
        data = DeliveryPaymentDataWrapper(codes.indices.map { PayProfileType("p$it", "Pay $it") }, emptyList())
        tags = ShopPayShippingData(codes.mapIndexed { i, c -> payTag("p$i", text = "text $i", color = c, link = "") }, null)
        show()
        assertEquals(listOf(Color(0xFFFF8800), Color(0x80FF8800), Color.Black, Color.Black, Color.Black),
            codes.indices.map { layout("text $it").style.color })
        // An empty link gives the tag no click action, so clicking it records nothing.
        rule.onNodeWithText("text 0").assertHasNoClickAction().performClick()
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun priceIsRedOnlyWhereTheTextHasIt() {
        val base = rule.activity.resources
        // Returns a monthly-amount string with no amount in it, which leaves nothing for the price
        // span to cover.
        show(object : Resources(base.assets, base.displayMetrics, base.configuration) {
            override fun getString(id: Int, vararg formatArgs: Any?) =
                if (id == R.string.installment_monthly_amount) "Monthly plan" else base.getString(id, *formatArgs)
        })
        assertTrue(layout("Monthly plan").text.spanStyles.isEmpty())
    }
}
