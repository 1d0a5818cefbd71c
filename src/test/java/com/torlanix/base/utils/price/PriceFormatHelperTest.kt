/*
 * Checks price formatting: a dollar sign, thousands separators, two decimals only when the amount
 * is not whole, and rounding of 0.125 up to 0.13.
 */
package com.torlanix.base.utils.price

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PriceFormatHelperTest {
    @Test
    fun formatsPricesAndTheAmountsInAWording() {
        assertEquals("$1,200", PriceFormatHelper.parse(BigDecimal("1200.00")).format())
        assertEquals("$99.50", PriceFormatHelper.parse(BigDecimal("99.5")).format())
        assertEquals("$0.13", PriceFormatHelper.parse(BigDecimal("0.125")).format())
        // In wordings only amounts after a dollar sign are reformatted; NT 5 stays as it is, and
        // null gives null.
        assertEquals("Fee $60, free over $1,000 (NT 5)", PriceFormatHelper.parseWordingPrice("Fee $60, free over $1000 (NT 5)"))
        assertEquals("from $1,234.50", PriceFormatHelper.parseWordingPrice("from $1,234.5"))
        assertNull(PriceFormatHelper.parseWordingPrice(null))
    }
}
