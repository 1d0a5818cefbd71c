package com.torlanix.base.compose

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier

/** Clickable without a ripple or other press indication. */
fun Modifier.clickableWithoutIndication(onClick: () -> Unit): Modifier =
    clickable(interactionSource = null, indication = null, onClick = onClick)
