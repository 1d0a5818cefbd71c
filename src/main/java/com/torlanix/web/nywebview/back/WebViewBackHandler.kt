package com.torlanix.web.nywebview.back

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import com.torlanix.nineyiwebview.core.NyWebController

/**
 * Back in the web view: runs the back action while the web view has history, else passes the
 * press on to the dispatcher's other callbacks.
 */
class WebViewBackHandler(private val controller: NyWebController, private val dispatcher: OnBackPressedDispatcher) {
    private var backAction: () -> Unit = {}

    private val callback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (controller.canGoBack()) {
                backAction()
            } else {
                isEnabled = false
                dispatcher.onBackPressed()
                isEnabled = true
            }
        }
    }

    fun setBackAction(action: () -> Unit) {
        backAction = action
    }

    fun getOnBackPressedCallback(): OnBackPressedCallback = callback
}
