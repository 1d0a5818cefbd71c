package com.torlanix

import android.app.Activity
import android.os.SystemClock
import android.widget.Toast

/** Back on a root screen: the first press only warns, a second one within 2 s leaves. */
class BackPressHelper {
    private var lastPressTime: Long? = null

    fun handleBackPressed(activity: Activity, onFinish: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        val last = lastPressTime
        if (last != null && now - last <= EXIT_INTERVAL_MS) {
            lastPressTime = null
            onFinish()
        } else {
            lastPressTime = now
            Toast.makeText(activity, R.string.back_press_again_to_leave, Toast.LENGTH_SHORT).show()
        }
    }

    private companion object {
        const val EXIT_INTERVAL_MS = 2000L
    }
}
