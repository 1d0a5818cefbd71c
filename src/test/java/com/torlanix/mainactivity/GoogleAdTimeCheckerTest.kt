package com.torlanix.mainactivity

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class GoogleAdTimeCheckerTest {
    @Test
    fun countsShowingsPerDayAgainstTheMaximum() {
        var now = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 9) }.timeInMillis
        val checker = GoogleAdTimeChecker(RuntimeEnvironment.getApplication()) { now }
        checker.setMaxShowCount(2)
        val answers = mutableListOf(checker.canShow())
        repeat(2) {
            checker.increaseShowCount()
            now += 3_600_000L
            answers += checker.canShow()
        }
        now += 86_400_000L
        answers += checker.canShow()
        checker.setMaxShowCount(0)
        answers += checker.canShow()
        assertEquals(listOf(true, true, false, true, false), answers)
    }
}
