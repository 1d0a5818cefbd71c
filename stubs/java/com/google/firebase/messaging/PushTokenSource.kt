package com.google.firebase.messaging

import com.torlanix.base.config.NyConfigV2

/**
 * Stand-in for the push service (Firebase Cloud Messaging, not served): the token it would give
 * this device is the setting push.token (e.g. -Dpush.token=token-1), empty when unset.
 */
object PushTokenSource {
    fun token(): String = NyConfigV2.value("push.token").orEmpty()
}
