package com.quasatra.app.morpheus.core

/** A QuasaTra app's global state: the domain its pages come from and the page in its scaffold body. */
class AppGlobal(val currentDomain: String) {
    /** The path of the page the scaffold shows; null when clean. */
    var scaffoldBody: String? = null

    fun cleanScaffoldBody() {
        scaffoldBody = null
    }
}
