/*
 * Checks QuasaTraUtils.isQuasaTraWebPath for app id app.test and shop domain shop.test. The path
 * must be listed as a path or as a URL on either host; a trailing slash doesn't matter.
 */
package com.torlanix.quasatra

import com.quasatra.app.morpheus.QuasaTraApp
import com.quasatra.app.morpheus.core.AppGlobal
import org.junit.Assert.assertEquals
import org.junit.Test

class QuasaTraUtilsTest {
    private val app = QuasaTraApp(AppGlobal("app.test"))

    private fun isWeb(path: String, vararg list: String) = QuasaTraUtils.isQuasaTraWebPath(app, "shop.test", path, list.toList())

    @Test
    fun homePathIsWebOnlyWhenListed() {
        assertEquals(true, isWeb("/v2/home", "/other", "/v2/home"))
        assertEquals(true, isWeb("/v2/home/", "https://shop.test/v2/home"))
        assertEquals(true, isWeb("/v2/home", "app.test/v2/home/"))
        // Another host, a shorter prefix or a longer path does not match, and an empty list never
        // does.
        assertEquals(false, isWeb("/v2/home", "https://elsewhere.test/v2/home", "/v2", "/v2/home/more"))
        assertEquals(false, isWeb("/v2/home"))
    }
}
