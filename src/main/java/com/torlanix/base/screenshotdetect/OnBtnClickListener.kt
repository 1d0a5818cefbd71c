/*
 * Callback for a two-button dialog's positive and negative presses.
 */
package com.torlanix.base.screenshotdetect

interface OnBtnClickListener {
    fun onPositiveClick()

    fun onNegativeClick()
}
