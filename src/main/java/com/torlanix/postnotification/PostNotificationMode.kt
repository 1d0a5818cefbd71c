package com.torlanix.postnotification

/** What the notification dialog's button does: REQUEST asks for the notification permission. */
enum class PostNotificationMode {
    REQUEST,
}
