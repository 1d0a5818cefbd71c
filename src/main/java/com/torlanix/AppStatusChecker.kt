package com.torlanix

import android.app.Activity
import android.app.AlertDialog

/** Tells the user that the shop's app is disabled, and closes the app. */
class AppStatusChecker(private val activity: Activity) {
    fun showAppDisableDialog() {
        AlertDialog.Builder(activity)
            .setTitle(R.string.app_disable_title)
            .setMessage(R.string.app_disable_message)
            .setCancelable(false)
            .setPositiveButton(R.string.app_disable_close) { _, _ -> activity.finishAffinity() }
            .show()
    }
}
