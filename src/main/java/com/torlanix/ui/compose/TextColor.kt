package com.torlanix.ui.compose

import androidx.compose.ui.graphics.Color

/** The colour of primary text. */
val textColor: Color = Color(0xFF333333)
