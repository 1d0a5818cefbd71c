package com.torlanix.base.config

import android.content.Context

/**
 * QuasaTra's debug switch: on when stored so, else as the setting quasatra.debug says (false when
 * absent).
 */
class QuasaTraDebugPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("quasatra_debug", Context.MODE_PRIVATE)

    fun isDebugEnabled(): Boolean = prefs.getBoolean("debug_enabled", NyConfigV2.value("quasatra.debug").toBoolean())

    /** How the QuasaTra home opens: in a web view, natively, or as the forced web-view list says. */
    enum class OpenMode { WEBVIEW, NATIVE, DEFAULT }
}
