package com.torlanix.product.deliverypayment.view

import androidx.compose.ui.graphics.Color

/** A row's tag: the badge text, the text beside it, their colour, and the link the text opens (null: none). */
data class TagConfig(val tagText: String, val text: String, val color: Color, val linkUrl: String?)
