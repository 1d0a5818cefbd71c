package com.torlanix.base.config

import android.content.Context

/** QuasaTra's debug switch: on as the setting quasatra.debug says (false when absent). */
@Suppress("UNUSED_PARAMETER")
class QuasaTraDebugPrefs(context: Context) {
    fun isDebugEnabled(): Boolean = NyConfigV2.value("quasatra.debug").toBoolean()

    /** How the QuasaTra home opens: in a web view, natively, or as the forced web-view list says. */
    enum class OpenMode { WEBVIEW, NATIVE, DEFAULT }
}
