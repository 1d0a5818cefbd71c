package com.torlanix.ads.floatingad

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Holds the floating ad to show; an expired one leaves none. */
class FloatingAdViewModel : ViewModel() {
    private val _floatingAd = MutableLiveData<FloatingAdWrapper?>()
    val floatingAd: LiveData<FloatingAdWrapper?> = _floatingAd

    fun setFloatingAd(wrapper: FloatingAdWrapper) {
        _floatingAd.value = wrapper.takeUnless { it.isExpired }
    }
}
