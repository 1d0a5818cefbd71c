package com.torlanix.mainactivity

import android.content.Context
import androidx.core.content.edit
import java.util.TimeZone

/** Counts the ad-manager popup's showings per local day against a maximum; kept in preferences. */
class GoogleAdTimeChecker(context: Context, private val now: () -> Long = System::currentTimeMillis) {
    private val prefs = context.getSharedPreferences("google_ad_time_checker", Context.MODE_PRIVATE)

    fun setMaxShowCount(count: Int) = prefs.edit { putInt(MAX, count) }

    /** True while today's showings are under the maximum. */
    fun canShow(): Boolean = todayCount() < prefs.getInt(MAX, 0)

    fun increaseShowCount() {
        val count = todayCount() + 1
        prefs.edit { putLong(DAY, today()).putInt(COUNT, count) }
    }

    private fun today(): Long = now().let { (it + TimeZone.getDefault().getOffset(it)) / DAY_MILLIS }

    private fun todayCount(): Int = if (prefs.getLong(DAY, -1) == today()) prefs.getInt(COUNT, 0) else 0

    private companion object {
        const val MAX = "maxShowCount"
        const val DAY = "day"
        const val COUNT = "count"
        const val DAY_MILLIS = 86_400_000L
    }
}
