/*
 * Builds two member dialogs. One shows the member code and, unless setShowInvoiceCarrier turned it
 * off, the saved invoice carrier. The other edits that carrier, which lives in its own preferences
 * file: the edit dialog writes it and the barcode dialog reads it. Each dialog's dismissal, and a
 * guest's login redirect, reports the main page action finished to an activity implementing
 * MainPageActionControlListener.
 */
package com.torlanix.memberzone

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import com.torlanix.MainPageActionControlListener
import com.torlanix.R
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.settings.NySetting

/** The member barcode (the member's code, with the invoice carrier unless turned off) and the invoice-carrier screen. */
class GenerateBarCodeHelper {
    private var showInvoiceCarrier = true

    fun setShowInvoiceCarrier(show: Boolean) {
        showInvoiceCarrier = show
    }

    /** Shows the member's code; without a signed-in member it opens the login page instead. */
    fun showBarcode(activity: FragmentActivity) {
        val memberGuid = NySetting(activity).getMemberGuid()
        // An empty guid means nobody is signed in. The action is reported finished straight after
        // the redirect, with no dialog shown.
        if (memberGuid.isEmpty()) {
            NyRouteDestinations.toLoginPage().navigate(activity)
            actionFinished(activity)
            return
        }
        var message = activity.getString(R.string.barcode_member_code, memberGuid)
        // With a carrier saved, the message has two lines: the member code, then the carrier. With
        // none saved, the second line says there is no carrier.
        if (showInvoiceCarrier) {
            val carrier = carrierPrefs(activity).getString(KEY_CARRIER, "").orEmpty()
            message += "\n" + if (carrier.isEmpty()) {
                activity.getString(R.string.barcode_no_invoice_carrier)
            } else {
                activity.getString(R.string.barcode_invoice_carrier, carrier)
            }
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.barcode_title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { actionFinished(activity) }
            .show()
    }

    /** Lets the member set the invoice carrier; [onDone] runs when the screen closes. */
    fun showInvoiceCarrier(activity: FragmentActivity, onDone: (() -> Unit)?) {
        val prefs = carrierPrefs(activity)
        val input = EditText(activity).apply {
            setHint(R.string.invoice_carrier_hint)
            setText(prefs.getString(KEY_CARRIER, ""))
        }
        // Save stores the text trimmed and upper-cased, so " /abc12 " becomes "/ABC12". Cancel
        // leaves the stored value untouched.
        AlertDialog.Builder(activity)
            .setTitle(R.string.invoice_carrier_title)
            .setView(input)
            .setPositiveButton(R.string.invoice_carrier_save) { _, _ ->
                prefs.edit { putString(KEY_CARRIER, input.text.toString().trim().uppercase()) }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener {
                // Runs on every dismissal, save or cancel, so the action is finished and onDone
                // runs either way.
                actionFinished(activity)
                onDone?.invoke()
            }
            .show()
    }

    /**
     * Does nothing when the activity does not implement the listener.
     */
    private fun actionFinished(activity: FragmentActivity) =
        (activity as? MainPageActionControlListener)?.onMainPageActionFinished()

    /**
     * The carrier's own preferences file, shared by both dialogs.
     */
    private fun carrierPrefs(context: Context) =
        context.getSharedPreferences("com.torlanix.invoicecarrier", Context.MODE_PRIVATE)

    private companion object {
        const val KEY_CARRIER = "carrier"
    }
}
