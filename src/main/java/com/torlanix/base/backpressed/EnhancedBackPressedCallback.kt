package com.torlanix.base.backpressed

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback

/** A back callback that hands each press to [onBack], which may fall back to the default back or finish. */
class EnhancedBackPressedCallback(
    private val activity: ComponentActivity,
    private val onBack: (EnhancedBackPressedCallback) -> Unit,
) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() = onBack(this)

    /** Runs the back behaviour that this callback hides (the fragment back stack, other callbacks, or finishing). */
    fun performBackPressed() {
        isEnabled = false
        activity.onBackPressedDispatcher.onBackPressed()
        isEnabled = true
    }

    fun finishActivity() = activity.finish()
}
