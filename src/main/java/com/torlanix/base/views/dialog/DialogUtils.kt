package com.torlanix.base.views.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.torlanix.MainPageActionControlListener
import com.torlanix.R

object DialogUtils {
    /** A message with one OK button, which must be pressed to close it; [onClick] runs then. */
    fun showMessageDialog(context: Context, message: String, onClick: (DialogInterface) -> Unit, title: String?) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> onClick(dialog) }
            .show()
    }

    /** Asks the member to sign in; however it closes, the queued action ends, then [onDismiss] runs. */
    fun showForceLoginDialog(
        context: Context,
        onPositive: DialogInterface.OnClickListener,
        onNegative: DialogInterface.OnClickListener,
        onDismiss: () -> Unit,
    ) {
        AlertDialog.Builder(context)
            .setTitle(R.string.force_login_title)
            .setMessage(R.string.force_login_message)
            .setPositiveButton(R.string.login_sign_in, onPositive)
            .setNegativeButton(android.R.string.cancel, onNegative)
            .setOnDismissListener {
                (context as? MainPageActionControlListener)?.onMainPageActionFinished()
                onDismiss()
            }
            .show()
    }
}
