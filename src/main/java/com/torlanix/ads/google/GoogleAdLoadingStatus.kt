/*
 * States NyGoogleAdView reports while its ad loads, succeeds or fails.
 */
package com.torlanix.ads.google

enum class GoogleAdLoadingStatus {
    LOADING,
    LOADED,
    FAIL,
}
