package com.torlanix.ads

import com.torlanix.ads.floatingad.FloatingAdWrapper
import com.torlanix.ads.popupad.PopupAdWrapper

/** The theme's ads: the floating ad and the popup ad. */
data class CmsThemeAdInfo(val floatingAdWrapper: FloatingAdWrapper, val popupAdWrapper: PopupAdWrapper)
