/*
 * Parses the referrer string into key-value pairs and stores code, shopId and source together,
 * only when a code is present.
 */
package com.torlanix.cpdl

import android.content.Context
import com.android.installreferrer.InstallReferrerSource
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import java.net.URLDecoder

/**
 * Reads the install referrer (a query string such as "source=cpdl&code=FD2024&shopId=1") and
 * stores its first-download present code for MainActivityViewModel.
 */
class CpdlInstallReferrerReceiver(private val context: Context) {
    fun start() {
        InstallReferrerSource.fetch { referrer ->
            val params = referrer.split('&').mapNotNull {
                // Pieces without '=' are dropped, limit 2 keeps any later '=' inside the value,
                // and values are URL-decoded, so "code=A%2BB" stores "A+B".
                val pair = it.split('=', limit = 2)
                if (pair.size == 2) pair[0] to URLDecoder.decode(pair[1], "UTF-8") else null
            }.toMap()
            // For a repeated key toMap keeps the last value; a missing shopId or source is stored
            // as an empty string.
            val code = params["code"].orEmpty()
            if (code.isNotEmpty()) {
                PromotionSharePreferenceHelper(context)
                    .setInstallReferrer(code, params["shopId"].orEmpty(), params["source"].orEmpty())
            }
        }
    }
}
