package com.torlanix.ads.floatingad

/** The floating ad; no image means none. */
data class FloatingAdWrapper(val id: String, val imageUrl: String?, val linkUrl: String?, val isExpired: Boolean)
