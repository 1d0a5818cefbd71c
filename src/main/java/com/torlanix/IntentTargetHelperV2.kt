package com.torlanix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.torlanix.base.config.data.EmployeeReferralCodeInfo
import com.torlanix.base.config.data.LineFrInfo
import java.lang.ref.WeakReference

/** Handles one kind of deep link; true when it took the link. */
interface IntentUrlHandler {
    fun handle(activity: Activity, uri: Uri): Boolean
}

/**
 * Routes the deep link of a launch intent (its data URI) to the first handler that takes it, after
 * keeping the link's employee referral code (referralCode) and LINE fr code (frCode) for MainActivity.
 */
class IntentTargetHelperV2(private val activityRef: WeakReference<out Activity>) {
    /** True when the intent carries no deep link; the handlers are then not asked. */
    fun handleIntent(intent: Intent?, vararg handlers: IntentUrlHandler): Boolean {
        val uri = intent?.data ?: return true
        val activity = activityRef.get() ?: return false
        fun param(name: String) = uri.takeIf { it.isHierarchical }?.getQueryParameter(name)?.takeIf { it.isNotBlank() }
        param("referralCode")?.let { EmployeeReferralCodeInfo(activity).setReferralCode(it) }
        param("frCode")?.let { LineFrInfo(activity).setFrCode(it) }
        handlers.any { it.handle(activity, uri) }
        return false
    }
}
