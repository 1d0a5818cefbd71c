package com.torlanix.utils

import android.app.Activity
import android.net.Uri
import com.torlanix.IntentUrlHandler
import com.torlanix.base.config.NyConfigV2

/** Takes a link to the shop's home page, which the main screen already shows, and does nothing with it. */
class DoNothingIntentUrlHandler : IntentUrlHandler {
    override fun handle(activity: Activity, uri: Uri): Boolean =
        uri.host == NyConfigV2.getShopDomain() && uri.path.orEmpty().trim('/').isEmpty()
}
