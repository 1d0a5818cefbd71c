package com.torlanix.base.repo.sharedprefs

import com.torlanix.base.utils.datetimeformatter.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class PopupAdPrefsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aNewInstallShowsAnyAdAndAShowingTodayIsKept() {
        val fresh = PopupAdPrefs(context)
        assertEquals("", fresh.getAdId())
        assertTrue(TimeUtils.isBeforeToday(fresh.getLastShowTime()))

        with(PopupAdPrefs(context)) {
            setAdId("ad-7")
            setLastShowTime(System.currentTimeMillis())
            setRemainingCount(2)
        }
        val read = PopupAdPrefs(context)
        assertEquals("ad-7", read.getAdId())
        assertEquals(2, read.getRemainingCount())
        assertFalse(TimeUtils.isBeforeToday(read.getLastShowTime()))
    }

    @Test
    fun beforeTodayEndsAtLocalMidnight() {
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
