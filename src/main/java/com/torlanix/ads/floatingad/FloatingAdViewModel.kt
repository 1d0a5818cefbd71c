package com.torlanix.ads.floatingad

import androidx.lifecycle.ViewModel

/** Holds the floating ad to show; an expired one leaves none. This build has no floating-ad view to read it. */
class FloatingAdViewModel : ViewModel() {
    private var floatingAd: FloatingAdWrapper? = null

    fun setFloatingAd(wrapper: FloatingAdWrapper) {
        floatingAd = wrapper.takeUnless { it.isExpired }
    }
}
