package com.torlanix.base.utils

import androidx.activity.ComponentActivity
import com.torlanix.base.backpressed.EnhancedBackPressedCallback

/** Routes every back press of this activity to [onBackPressed]. */
fun ComponentActivity.registerBackPressCallback(onBackPressed: (EnhancedBackPressedCallback) -> Unit) {
    onBackPressedDispatcher.addCallback(this, EnhancedBackPressedCallback(this, onBackPressed))
}
