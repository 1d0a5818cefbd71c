/*
 * Drives BackPressHelper's press-twice-to-leave rule on a Robolectric activity. The main looper's
 * clock is moved forward to step over or stay inside the time window, and the finish lambda counts
 * how often leaving was allowed.
 */
package com.torlanix

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BackPressHelperTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun leavesOnlyOnASecondPressWithinTwoSeconds() {
        val helper = BackPressHelper()
        var finishes = 0
        val press = { helper.handleBackPressed(activity) { finishes++ } }

        press()
        assertEquals(activity.getString(R.string.back_press_again_to_leave), ShadowToast.getTextOfLatestToast())
        // 2.5 seconds is past the window, so the next press counts as a new first press.
        idle(2500)
        press()
        assertEquals("too late: it only warns again", 0, finishes)
        // 1.5 seconds after that warning press is inside the window, so the third press finishes.
        idle(1500)
        press()
        assertEquals(1, finishes)
        press()
        assertEquals("after leaving, a press starts over", 1, finishes)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
