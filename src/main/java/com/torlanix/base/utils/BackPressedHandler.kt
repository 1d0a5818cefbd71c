package com.torlanix.base.utils

/** A fragment that handles back itself. */
interface BackPressedHandler {
    /** True when the press was consumed; false lets the default back run. */
    fun onBackPressed(): Boolean
}
