package com.torlanix.quasatra

import android.app.AlertDialog
import android.content.Context
import com.quasatra.app.morpheus.logger.DCLogger
import com.torlanix.R
import com.torlanix.base.config.NyConfigV2

/** Shows what the QuasaTra home runs on: the init info, the open mode and the log threshold. */
class QuasaTraDebugDialog(context: Context) : AlertDialog(context) {
    init {
        setTitle(R.string.quasatra_debug_title)
        setMessage(
            "${QuasaTraAppProvider.getQuasaTraInitInfo()}\n" +
                "open mode: ${NyConfigV2.getQuasaTraOpenMode()}\n" +
                "log threshold: ${DCLogger._logLevelThreshold}",
        )
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok)) { _, _ -> }
    }
}
