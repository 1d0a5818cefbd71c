/*
 * Records where tagged composables sit on screen and scrolls a shared ScrollState so that one of
 * them lands at a chosen offset. DCAnchorContainer owns several pieces of state and hands them to
 * its content through composition locals: a key-to-AnchorMeta map, the ScrollState, a
 * delayed-scrolling state and the container's own root offset. Modifier.dcAnchor writes each
 * tagged node's size and its root and window positions into that map whenever layout places the
 * node. The listener reads the map to work out how far to scroll. dcAnchor and all of these locals
 * must be used inside DCAnchorContainer, because every local's default throws.
 */
package com.quasatra.app.androiduicore.presentation.hoc.href

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.layout.positionInWindow

/**
 * The default throws, so reading this local outside DCAnchorContainer fails during composition.
 */
val LocalAnchorHolder: ProvidableCompositionLocal<((AnchorMeta?) -> Unit)?> = compositionLocalOf {
    error("LocalAnchorHolder error")
}
val LocalAnchorListener: ProvidableCompositionLocal<suspend (String, Float) -> Unit> = compositionLocalOf {
    error("LocalAnchorListener error")
}
val LocalAnchorKeyMap = compositionLocalOf<Map<String, AnchorMeta>> {
    error("LocalAnchorState error")
}
val LocalAnchorContainerOffsetState = compositionLocalOf<State<Offset>> {
    error("LocalAnchorContainerOffsetState error")
}

val LocalScrollStateContext = compositionLocalOf<ScrollState> {
    error("LocalScrollStateContext error")
}
val LocalDelayedScrollingStateContext = compositionLocalOf<State<Boolean>> {
    error("LocalDelayedScrollingStateContext error")
}

@Composable
fun DCAnchorContainer(
    content: @Composable () -> Unit
) {
    // A snapshot state map, so readers of LocalAnchorKeyMap recompose when positions change; a
    // later report under the same key replaces the earlier one.
    val keyMap = remember { mutableStateMapOf<String, AnchorMeta>() }
    val scrollState = rememberScrollState()
    val delayedScrollingState =
        rememberDelayedScrollingState(scrollState)
    // Metadata that is null, or that has a null targetId, is dropped without any error.
    val anchorHolder = remember<(AnchorMeta?) -> Unit> {
        { meta ->
            if (meta != null) {
                val key = meta.targetId
                if (key != null) keyMap[key] = meta
            }
        }
    }
    // This holds Offset.Unspecified until the container Box is first positioned.
    val containerOffsetState = remember {
        mutableStateOf(Offset.Unspecified)
    }
    // Scrolls so that the anchor registered under the key ends up y pixels below the container top
    val anchorListener = remember<suspend (String, Float) -> Unit> {
        { key, y ->
            val meta = keyMap[key]
            if (meta != null) {
                val targetOffsetY = meta.coordinateInRoot?.second
                if (targetOffsetY != null) {
                    // For example, an anchor at root y 900 with the container top at root y 100
                    // and y = 50 gives a scroll of 900 - 50 - 100 = 750 px. An unknown key or
                    // missing coordinates make no scroll.
                    scrollState.animateScrollBy(targetOffsetY - y - containerOffsetState.value.y)
                }
            }
        }
    }
    CompositionLocalProvider(
        LocalDelayedScrollingStateContext provides delayedScrollingState,
        LocalAnchorHolder provides anchorHolder,
        LocalAnchorListener provides anchorListener,
        LocalScrollStateContext provides scrollState,
        LocalAnchorKeyMap provides keyMap,
        LocalAnchorContainerOffsetState provides containerOffsetState
    ) {
        // Remembered so that the same callback instance is reused across recompositions.
        val onPositioned = remember<(LayoutCoordinates) -> Unit> {
            { coordinates ->
                containerOffsetState.value = coordinates.positionInRoot()
            }
        }
        val offsetModifier = Modifier.onGloballyPositioned(onPositioned)
        Box(offsetModifier) {
            content()
        }
    }

}

@Composable
fun Modifier.dcAnchor(key: String): Modifier {
    val anchorHolder = LocalAnchorHolder.current
    val onGloballyPositioned =
        remember<(LayoutCoordinates) -> Unit>(key, anchorHolder) {
            // Runs whenever the node is placed or its global position changes, so the map always
            // holds the latest position reported for this key.
            { coordinates ->
                val positionInRoot = coordinates.positionInRoot()
                val coordinateInRoot = Pair(positionInRoot.x, positionInRoot.y)
                val positionInWindow = coordinates.positionInWindow()
                val coordinateInWindow = Pair(positionInWindow.x, positionInWindow.y)
                val anchorMeta = AnchorMeta(
                    targetId = key,
                    size = coordinates.size,
                    coordinateInRoot = coordinateInRoot,
                    coordinateInWindow = coordinateInWindow
                )
                anchorHolder?.invoke(anchorMeta)
            }
        }
    // Appended to the receiver, so modifiers already in the chain are kept.
    return then(Modifier.onGloballyPositioned(onGloballyPositioned))
}
