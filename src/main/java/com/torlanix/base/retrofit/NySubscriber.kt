package com.torlanix.base.retrofit

import android.util.Log
import io.reactivex.subscribers.DisposableSubscriber

/** A disposable subscriber of an API call: subclasses implement onNext; errors are logged. */
abstract class NySubscriber<T> : DisposableSubscriber<T>() {
    override fun onError(throwable: Throwable) {
        Log.w("NySubscriber", "API call failed", throwable)
    }

    override fun onComplete() {}
}
