package com.torlanix.ads.google

import android.content.Context
import android.widget.FrameLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanix.ads.network.StandInAdView

/** An ad of the ad network; [getAdLoadingStatus] tells how loading goes. */
class NyGoogleAdView(context: Context) : FrameLayout(context) {
    private val adView = StandInAdView(context).also { addView(it) }
    private val status = MutableLiveData<GoogleAdLoadingStatus>()

    /** Starts loading the ad of [adUnitId]. */
    fun setup(adUnitId: String) {
        status.value = GoogleAdLoadingStatus.LOADING
        adView.loadAd(adUnitId) { loaded ->
            status.value = if (loaded) GoogleAdLoadingStatus.LOADED else GoogleAdLoadingStatus.FAIL
        }
    }

    fun getAdLoadingStatus(): LiveData<GoogleAdLoadingStatus> = status

    fun destroy() = adView.destroy()
}
