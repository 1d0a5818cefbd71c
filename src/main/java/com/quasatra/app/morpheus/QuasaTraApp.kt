package com.quasatra.app.morpheus

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.platformevent.PlatformEventCenter

/** One QuasaTra app: its global state and the center its pages send platform events to. */
class QuasaTraApp(val appGlobal: AppGlobal) {
    val platformEventCenter = PlatformEventCenter()
}
