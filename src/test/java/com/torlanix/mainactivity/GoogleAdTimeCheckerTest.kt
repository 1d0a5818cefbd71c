/*
 * Checks GoogleAdTimeChecker's daily limit. Showings are counted against the maximum, and the
 * count starts over once the lastShowTime saved in its preferences is a day old.
 */
package com.torlanix.mainactivity

import android.content.Context
import androidx.core.content.edit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GoogleAdTimeCheckerTest {
    @Test
    fun countsShowingsPerDayAgainstTheMaximum() {
        val context = RuntimeEnvironment.getApplication()
        val checker = GoogleAdTimeChecker(context)
        // With a maximum of 2, showing is allowed at 0 and 1 showings and refused at 2.
        checker.setMaxShowCount(2)
        val answers = mutableListOf(checker.canShow())
        repeat(2) {
            checker.increaseShowCount()
            answers += checker.canShow()
        }
        // The last showing a day ago: a new day.
        context.getSharedPreferences("google_ad_time_checker", Context.MODE_PRIVATE)
            .edit { putLong("lastShowTime", System.currentTimeMillis() - 86_400_000L) }
        answers += checker.canShow()
        checker.setMaxShowCount(0)
        // A maximum of 0 refuses even on a fresh day.
        answers += checker.canShow()
        assertEquals(listOf(true, true, false, true, false), answers)
    }
}
