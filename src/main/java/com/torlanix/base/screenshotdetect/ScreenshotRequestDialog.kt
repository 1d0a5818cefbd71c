/*
 * Shows a title, a message and two buttons, and forwards each press to the listener set
 * beforehand. Calls the dismiss callback once the dialog closes.
 */
package com.torlanix.base.screenshotdetect

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.torlanix.R

/** Asks for access to the photos, which screenshot detection needs. */
class ScreenshotRequestDialog : DialogFragment() {
    /**
     * A no-op by default, so a dismissal without a callback set does nothing extra.
     */
    private var onDismiss: () -> Unit = {}
    private var listener: OnBtnClickListener? = null

    fun setOnDismiss(onDismiss: () -> Unit) {
        this.onDismiss = onDismiss
    }

    fun setOnBtnClickListener(listener: OnBtnClickListener) {
        this.listener = listener
    }

    /**
     * The listener is read only when a button is pressed, so it may be set after creation; with
     * none set, a press just closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.screenshot_request_title)
            .setMessage(R.string.screenshot_request_message)
            .setPositiveButton(R.string.screenshot_request_allow) { _, _ -> listener?.onPositiveClick() }
            .setNegativeButton(R.string.screenshot_request_not_now) { _, _ -> listener?.onNegativeClick() }
            .create()

    /**
     * Button presses end here too, since the alert closes itself after either one.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss()
    }
}
