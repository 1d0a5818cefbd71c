package com.torlanix.floatingtoolbox.view

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.torlanix.R

interface OnScrollToTopListener {
    fun onScrollToTop()
}

/**
 * The floating toolbox at the bottom end of a page: a scroll-to-top button, shown once the page
 * has scrolled far enough, above a blank handle whose long press is the hidden debug entry.
 */
class FloatingToolbox(context: Context) : LinearLayout(context) {
    private val scrollToTop = ImageButton(context).apply {
        id = R.id.floating_toolbox_scroll_to_top
        setImageResource(android.R.drawable.arrow_up_float)
        contentDescription = context.getString(R.string.floating_toolbox_scroll_to_top)
        visibility = View.GONE
    }
    private val handle = View(context).apply { id = R.id.floating_toolbox_handle }

    init {
        orientation = VERTICAL
        val size = (48 * resources.displayMetrics.density).toInt()
        addView(scrollToTop, LayoutParams(size, size))
        addView(handle, LayoutParams(size, size / 2))
    }

    fun setOnScrollToTopListener(listener: OnScrollToTopListener) {
        scrollToTop.setOnClickListener { listener.onScrollToTop() }
    }

    fun setHiddenLongClickListener(listener: () -> Unit) {
        handle.setOnLongClickListener {
            listener()
            true
        }
    }

    fun showScrollToTop(show: Boolean) {
        scrollToTop.visibility = if (show) View.VISIBLE else View.GONE
    }
}
