package com.torlanix.base.modulecontract.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.torlanix.R
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The login module: the member's session and the sign-in and present dialogs. Each dialog calls onDone when it closes. */
class LoginApplication(private val context: Context) {

    fun getLoginManager(): LoginManager = LoginManager(context)

    /** Asks the member to sign in to receive the present; its positive button opens the login page. */
    fun showLoginForPresentDialog(activity: Activity, onDone: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.login_for_present_title)
            .setMessage(R.string.login_for_present_message)
            .setPositiveButton(R.string.login_sign_in) { _, _ -> NyRouteDestinations.toLoginPage().navigate(activity) }
            .setNegativeButton(R.string.login_later, null)
            .setOnDismissListener { onDone() }
            .show()
    }

    /** Tells [displayName] which present was received; [isFirstDownload] picks the first-download title. */
    fun showMemberPresentDialog(
        activity: Activity,
        displayName: String,
        presentType: MemberPresentDialogPresentType,
        isFirstDownload: Boolean,
        onDone: () -> Unit,
    ) {
        val present = activity.getString(presentType.nameRes)
        val message = if (displayName.isEmpty()) {
            activity.getString(R.string.member_present_message_no_name, present)
        } else {
            activity.getString(R.string.member_present_message, displayName, present)
        }
        AlertDialog.Builder(activity)
            .setTitle(if (isFirstDownload) R.string.first_download_present_title else R.string.member_present_title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onDone() }
            .show()
    }

    fun showPresentMessageDialog(activity: Activity, message: String, onDone: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onDone() }
            .show()
    }
}
