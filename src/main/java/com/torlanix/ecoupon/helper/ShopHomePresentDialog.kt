/*
 * Shows a Present result as an OK dialog. Any other result only tells the hosting activity, if it
 * listens, that the main page action finished.
 */
package com.torlanix.ecoupon.helper

import android.app.Activity
import android.app.AlertDialog
import com.torlanix.MainPageActionControlListener

/** Presents the promotion found; closing it marks the promotion shown and finishes the action. */
class ShopHomePresentDialog(private val activity: Activity) {
    fun show(result: PromotionCheckResult) {
        val listener = activity as? MainPageActionControlListener
        // The elvis turns a missing listener into Unit, so the early return type checks.
        if (result !is PromotionCheckResult.Present) return listener?.onMainPageActionFinished() ?: Unit
        AlertDialog.Builder(activity)
            .setTitle(result.title)
            .setMessage(result.message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener {
                // This runs however the dialog closes, so back or an outside touch also marks the
                // promotion shown, after which PromotionChecker answers NoResult.
                PromotionSharePreferenceHelper(activity).setPromotionShown(true)
                listener?.onMainPageActionFinished()
            }
            .show()
    }
}
