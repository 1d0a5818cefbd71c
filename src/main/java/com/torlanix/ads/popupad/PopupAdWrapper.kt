package com.torlanix.ads.popupad

/** The popup ad: its content (null when there is none), how often it may show a day, and expiry. */
data class PopupAdWrapper(val id: String, val content: PopupAdContent?, val displayCount: Int, val isExpired: Boolean)

/** What a popup ad shows; in JSON its "kind" is "image" or "googleAdManager". */
sealed interface PopupAdContent

data class ImagePopupAd(val imageUrl: String, val linkUrl: String?) : PopupAdContent

data class GoogleAdManagerPopupAd(val adUnitId: String) : PopupAdContent
