/*
 * Checks that the floating toolbox's scroll-to-top button appears only once the scroll offset
 * passes one screen height.
 */
package com.torlanix.floatingtoolbox.util

import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.torlanix.R
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScrollDetectorTest {
    @Test
    fun scrollToTopShowsOnlyPastOneScreen() {
        val toolbox = FloatingToolbox(ApplicationProvider.getApplicationContext())
        val button = toolbox.findViewById<View>(R.id.floating_toolbox_scroll_to_top)
        val screen = toolbox.resources.displayMetrics.heightPixels
        val detector = ScrollDetector(toolbox)

        // Exactly one screen height keeps the button hidden; one pixel more shows it, and going
        // back to 0 hides it again.
        detector.onScroll(screen)
        assertEquals(View.GONE, button.visibility)
        detector.onScroll(screen + 1)
        assertEquals(View.VISIBLE, button.visibility)
        detector.onScroll(0)
        assertEquals(View.GONE, button.visibility)
    }
}
