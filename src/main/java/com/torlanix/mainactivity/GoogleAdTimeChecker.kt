package com.torlanix.mainactivity

import android.content.Context
import androidx.core.content.edit
import com.torlanix.base.utils.datetimeformatter.TimeUtils

/** Counts the ad-manager popup's showings per local day against a maximum; kept in preferences. */
class GoogleAdTimeChecker(context: Context) {
    private val prefs = context.getSharedPreferences("google_ad_time_checker", Context.MODE_PRIVATE)

    fun setMaxShowCount(count: Int) = prefs.edit { putInt(MAX, count) }

    /** True while today's showings are under the maximum. */
    fun canShow(): Boolean = todayCount() < prefs.getInt(MAX, 0)

    fun increaseShowCount() {
        val count = todayCount() + 1
        prefs.edit { putLong(LAST_SHOW_TIME, System.currentTimeMillis()).putInt(COUNT, count) }
    }

    private fun todayCount(): Int = if (TimeUtils.isBeforeToday(prefs.getLong(LAST_SHOW_TIME, 0L))) 0 else prefs.getInt(COUNT, 0)

    private companion object {
        const val MAX = "maxShowCount"
        const val LAST_SHOW_TIME = "lastShowTime"
        const val COUNT = "count"
    }
}
