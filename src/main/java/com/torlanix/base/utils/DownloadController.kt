package com.torlanix.base.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.net.toUri
import com.torlanix.base.config.NyConfigV2

/** Gets an app update outside the app store: opens the shop's site, which offers the app's package, in the browser. */
class DownloadController(private val context: Context) {
    fun startDownload() {
        val url = "https://${NyConfigV2.getShopDomain()}/"
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, url.toUri()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            Log.w("DownloadController", "no app opens $url", e)
        }
    }
}
