package com.torlanix

import com.google.firebase.messaging.PushTokenSource

/** The device's push token, as the push service reports it. */
class IdManager {
    fun hasPushToken(): Boolean = getPushToken().isNotEmpty()

    fun getPushToken(): String = PushTokenSource.token()
}
