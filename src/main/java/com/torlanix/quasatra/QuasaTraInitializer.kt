package com.torlanix.quasatra

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import co.touchlab.kermit.Logger
import io.reactivex.disposables.Disposable

object QuasaTraInitializer {
    private var running: Disposable? = null

    /**
     * Fetches the init info again in the background and stores it for the next screens. One
     * refresh runs at a time; it is dropped when the owner is destroyed.
     */
    fun refresh(owner: LifecycleOwner) {
        if (running?.isDisposed == false) return
        val request = QuasaTraAppProvider.requestInitInfo().subscribe(
            { QuasaTraAppProvider.store(it) },
            { Logger.w("QuasaTra init info refresh failed", it) },
        )
        running = request
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = request.dispose()
        })
    }
}
