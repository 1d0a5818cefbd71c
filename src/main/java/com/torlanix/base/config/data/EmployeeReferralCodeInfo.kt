package com.torlanix.base.config.data

import android.content.Context
import androidx.core.content.edit

/** The employee referral code that a link brought in, kept until it is bound to a member. */
class EmployeeReferralCodeInfo(context: Context) {
    private val prefs = context.getSharedPreferences("employee_referral_code", Context.MODE_PRIVATE)

    fun getReferralCode(): String = prefs.getString(CODE, null).orEmpty()

    fun setReferralCode(code: String) = prefs.edit { putString(CODE, code) }

    fun hasReferralCode(): Boolean = getReferralCode().isNotEmpty()

    fun clear() = prefs.edit { remove(CODE) }

    private companion object {
        const val CODE = "code"
    }
}
