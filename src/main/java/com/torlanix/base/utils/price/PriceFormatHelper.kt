/*
 * Formats prices as dollar strings with thousands separators, either from a BigDecimal or for
 * every dollar amount found inside a wording.
 */
package com.torlanix.base.utils.price

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object PriceFormatHelper {
    /**
     * Matches "$" followed by either comma-grouped digits like 1,000 or plain digits, with
     * optional decimals; group 1 is the number, whose commas are stripped before parsing.
     */
    private val wordingPrice = Regex("""\$((?:\d{1,3}(?:,\d{3})+|\d+)(?:\.\d+)?)""")

    fun parse(price: BigDecimal): PriceFormatter = PriceFormatter(price)

    /** Formats each "$amount" in a wording: "free over $1000" gives "free over $1,000". */
    fun parseWordingPrice(text: String?): String? =
        text?.replace(wordingPrice) { parse(BigDecimal(it.groupValues[1].replace(",", ""))).format() }
}

/** "$1,200" for a whole amount, "$99.50" otherwise. */
class PriceFormatter(private val price: BigDecimal) {
    fun format(): String {
        // stripTrailingZeros makes 12.00 a whole amount, so 1200 gives $1,200 while 99.5 gives
        // $99.50. Locale.US fixes the separators, and HALF_UP rounds 1.005 to $1.01.
        val pattern = if (price.stripTrailingZeros().scale() <= 0) "$#,##0" else "$#,##0.00"
        return DecimalFormat(pattern, DecimalFormatSymbols(Locale.US))
            .apply { roundingMode = RoundingMode.HALF_UP }
            .format(price)
    }
}
