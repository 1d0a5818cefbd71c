package com.quasatra.app.androiduicore.presentation.hoc.href

import androidx.compose.ui.unit.IntSize

/** Where a node tagged with dcAnchor sits: its size and its root and window positions. */
data class AnchorMeta(
    val targetId: String?,
    val size: IntSize,
    val coordinateInRoot: Pair<Float, Float>?,
    val coordinateInWindow: Pair<Float, Float>,
)
