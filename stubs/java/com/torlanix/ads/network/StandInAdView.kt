/*
 * Stand-in for the ad network's ad view (Google Ad Manager): loading answers on the main thread a
 * moment later, and succeeds for any non-empty ad unit id and fails for an empty one. A loaded ad
 * is a plain text naming its ad unit.
 */
package com.torlanix.ads.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.TextView

class StandInAdView(context: Context) : TextView(context) {
    private val handler = Handler(Looper.getMainLooper())

    fun loadAd(adUnitId: String, onResult: (loaded: Boolean) -> Unit) {
        handler.post {
            if (adUnitId.isNotEmpty()) text = "Ad: $adUnitId"
            onResult(adUnitId.isNotEmpty())
        }
    }

    fun destroy() = handler.removeCallbacksAndMessages(null)
}
