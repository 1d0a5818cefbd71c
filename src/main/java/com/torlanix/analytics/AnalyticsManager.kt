package com.torlanix.analytics

import android.util.Log

/** Records the app's analytics events; this build has no analytics service, so they go to the log. */
class AnalyticsManager private constructor() {

    fun trackAppLaunch() {
        Log.i(TAG, "app_launch")
    }

    companion object {
        private const val TAG = "Analytics"
        private val instance = AnalyticsManager()

        fun getInstance(): AnalyticsManager = instance
    }
}
