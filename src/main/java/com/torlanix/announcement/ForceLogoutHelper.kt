/*
 * Checks the backend's force-logout list against the signed-in member. A match stores its message
 * on the controller and reports true through onResult. showForceLogoutDialog then shows that
 * message in a dialog that cannot be cancelled.
 */
package com.torlanix.announcement

import android.app.Activity
import android.app.AlertDialog
import com.torlanix.R
import com.torlanix.base.modulecontract.login.LoginManager
import com.torlanix.data.bffmodel.mainactivity.ForceLogout
import com.torlanix.mainactivity.MainActivityActionController

/** Signs the member out when the signed-in member is in the backend's force-logout list. */
class ForceLogoutHelper(
    private val activity: Activity,
    private val loginManager: LoginManager,
    private val controller: MainActivityActionController,
    private val onResult: (shouldShow: Boolean) -> Unit,
) {
    fun setForceLogoutList(list: List<ForceLogout>) {
        val guid = loginManager.memberGuid
        // An empty guid matches no entry, not even one with an empty memberGuid; guids compare
        // ignoring case, so ABC matches abc.
        val entry = list.firstOrNull { guid.isNotEmpty() && it.memberGuid.equals(guid, ignoreCase = true) }
        if (entry != null) controller.forceLogoutMessage = entry.message
        onResult(entry != null)
    }

    /** Its only button signs the member out and finishes the action. */
    fun showForceLogoutDialog(message: String) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.force_logout_title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                loginManager.logout()
                // Called only after logout, so the controller moves on with the member already
                // signed out.
                controller.onActionFinished()
            }
            .show()
    }
}
