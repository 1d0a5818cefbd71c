package com.torlanix.base.utils.datetimeformatter

import java.util.Calendar

object TimeUtils {
    /** True when [time] (epoch millis) lies before the start of today, in the device's time zone. */
    fun isBeforeToday(time: Long): Boolean {
        val startOfToday = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return time < startOfToday.timeInMillis
    }
}
