/*
 * Checks that isBeforeToday treats the last millisecond before local midnight as earlier and
 * midnight itself as today.
 */
package com.torlanix.base.utils.datetimeformatter

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

class TimeUtilsTest {
    @Test
    fun beforeTodayEndsAtLocalMidnight() {
        // Today's midnight in the default time zone.
        val midnight = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        assertTrue(TimeUtils.isBeforeToday(midnight - 1))
        assertFalse(TimeUtils.isBeforeToday(midnight))
    }
}
