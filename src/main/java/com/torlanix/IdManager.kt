package com.torlanix

import android.content.Context
import com.google.firebase.messaging.PushTokenSource
import com.torlanix.base.utils.appContext

/** The device's push token, as the push service stored it when it registered the device, else as it reports it now. */
class IdManager {
    private val prefs = appContext().getSharedPreferences("com.torlanix.id", Context.MODE_PRIVATE)

    fun hasPushToken(): Boolean = getPushToken().isNotEmpty()

    fun getPushToken(): String = prefs.getString(KEY_PUSH_TOKEN, "").orEmpty().ifEmpty { PushTokenSource.token() }

    private companion object {
        const val KEY_PUSH_TOKEN = "pushToken"
    }
}
