package com.quasatra.app.androiduicore.presentation.hoc.href

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay

private const val SCROLL_SETTLE_MILLIS = 300L

/**
 * True while the scroll state scrolls, and until it has rested for SCROLL_SETTLE_MILLIS after
 * that, so readers do not flicker between quick flings.
 */
@Composable
fun rememberDelayedScrollingState(scrollState: ScrollState): State<Boolean> {
    val delayed = remember { mutableStateOf(false) }
    val scrolling = scrollState.isScrollInProgress
    LaunchedEffect(scrolling) {
        if (scrolling) {
            delayed.value = true
        } else {
            delay(SCROLL_SETTLE_MILLIS)
            delayed.value = false
        }
    }
    return delayed
}
