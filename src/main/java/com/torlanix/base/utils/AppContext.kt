package com.torlanix.base.utils

import android.app.Application

/**
 * The running application, for helpers whose callers pass no Context (ModuleProvider, and through
 * it LoginStatusHelper). Read on each call, never cached.
 */
internal fun appContext(): Application =
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
