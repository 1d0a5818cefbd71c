/*
 * Checks under Robolectric that DCAppViewModel.scrollTo moves the page scroll state bound by
 * BindPageScroll, and that the page scroll manager hears each offset. The page is a 300dp
 * scrolling column holding a 1000dp spacer, a 50dp anchor named target and another 1000dp spacer.
 */
package com.quasatra.app.androiduicore.presentation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.unit.dp
import com.quasatra.app.androiduicore.presentation.hoc.href.DCAnchorContainer
import com.quasatra.app.androiduicore.presentation.hoc.href.LocalScrollStateContext
import com.quasatra.app.androiduicore.presentation.hoc.href.dcAnchor
import com.quasatra.app.morpheus.QuasaTraApp
import com.quasatra.app.morpheus.core.AppGlobal
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DCAppViewModelTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun scrollToMovesThePageScrollStateAndReportsIt() {
        val viewModel = DCAppViewModel(QuasaTraApp(AppGlobal("shop.test")), "/home")
        val reported = mutableListOf<Int>()
        viewModel.setPageScrollManager { reported += it.value }
        // This call comes before any content binds the scroll state, and the empty list after the
        // first idle shows that nothing was reported for it.
        viewModel.scrollTo(100, null)
        rule.setContent {
            DCAnchorContainer {
                viewModel.BindPageScroll()
                Column(Modifier.height(300.dp).verticalScroll(LocalScrollStateContext.current)) {
                    Box(Modifier.height(1000.dp))
                    Box(Modifier.height(50.dp).dcAnchor("target"))
                    Box(Modifier.height(1000.dp))
                }
            }
        }
        rule.waitForIdle()
        assertEquals(emptyList<Int>(), reported)

        // Once the state is bound, a plain offset is reported as it is.
        rule.runOnIdle { viewModel.scrollTo(200, null) }
        rule.waitForIdle()
        assertEquals(200, reported.last())

        rule.runOnIdle { viewModel.scrollTo(40, "target") }
        rule.waitForIdle()
        // With an anchor, the offset counts from the anchor's top, which sits 1000dp down. At
        // density 1 that gives 1000 - 40 = 960 pixels.
        assertEquals(with(rule.density) { 1000.dp.roundToPx() } - 40, reported.last())

        rule.runOnIdle { viewModel.scrollTo(0, null) }
        rule.waitForIdle()
        // Scrolling back to 0 with no anchor is reported as well.
        assertEquals(0, reported.last())
    }
}
