/*
 * A dialog fragment inviting the user to turn notifications on. The caller sets the mode and the
 * permission callback before showing it. However the dialog closes, it reports the main page
 * action finished to a hosting activity that implements MainPageActionControlListener.
 */
package com.torlanix.postnotification

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.torlanix.MainPageActionControlListener
import com.torlanix.R

/** Invites the user to turn notifications on; in REQUEST mode its button asks for the permission. */
class PostNotificationDialog : DialogFragment() {
    private var mode = PostNotificationMode.REQUEST
    /**
     * Does nothing until setOnRequestPermission supplies a callback.
     */
    private var onRequestPermission: () -> Unit = {}

    fun setMode(mode: PostNotificationMode) {
        this.mode = mode
    }

    fun setOnRequestPermission(onRequest: () -> Unit) {
        onRequestPermission = onRequest
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.post_notification_title)
            .setMessage(R.string.post_notification_message)
            .setPositiveButton(R.string.post_notification_turn_on) { _, _ ->
                when (mode) {
                    PostNotificationMode.REQUEST -> onRequestPermission()
                }
            }
            .setNegativeButton(R.string.post_notification_not_now, null)
            .create()

    override fun onDismiss(dialog: DialogInterface) {
        // Also covers the not-now button, whose null listener only closes the dialog.
        super.onDismiss(dialog)
        (activity as? MainPageActionControlListener)?.onMainPageActionFinished()
    }
}
