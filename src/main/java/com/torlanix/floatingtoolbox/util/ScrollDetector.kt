package com.torlanix.floatingtoolbox.util

import com.torlanix.floatingtoolbox.view.FloatingToolbox

/** Shows the toolbox's scroll-to-top button while the page is scrolled past one screen's height. */
class ScrollDetector(private val toolbox: FloatingToolbox) {
    private val threshold = toolbox.resources.displayMetrics.heightPixels

    fun onScroll(value: Int) {
        toolbox.showScrollToTop(value > threshold)
    }
}
