package com.torlanix.base.helper

import android.Manifest
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions

/** Runtime permissions through RxPermissions. */
class PermissionHelperV2(private val rxPermissions: RxPermissions) {

    /**
     * Asks for [permissions] and calls [onResult] once the user answered, whatever the answer.
     * When all are already granted (or none is needed) nothing is asked and [onResult] runs at once;
     * a finishing [activity] asks nothing.
     */
    fun requestPermissions(activity: FragmentActivity, onResult: () -> Unit, vararg permissions: String) {
        if (activity.isFinishing) return
        if (hasPermissions(*permissions)) {
            onResult()
        } else {
            rxPermissions.request(*permissions).subscribe { onResult() }
        }
    }

    fun hasPermissions(vararg permissions: String): Boolean = permissions.all { rxPermissions.isGranted(it) }

    companion object {
        /** The notification permission, which exists from API 33 on; empty below. */
        fun getNotificationRuntimePermission(): Array<String> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.POST_NOTIFICATIONS) else emptyArray()

        fun getReadMediaImagesPermission(): Array<String> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
            } else {
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
    }
}
