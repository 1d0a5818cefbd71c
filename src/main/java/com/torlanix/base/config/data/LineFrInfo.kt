package com.torlanix.base.config.data

import android.content.Context
import androidx.core.content.edit

/** The LINE friend-referral (fr) code the app was opened with, until it is bound to the shop. */
class LineFrInfo(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.linefr", Context.MODE_PRIVATE)

    /** The stored code, or "" when there is none. */
    fun getFrCode(): String = prefs.getString(KEY_FR_CODE, "").orEmpty()

    fun setFrCode(code: String) = prefs.edit { putString(KEY_FR_CODE, code) }

    fun clearFrCode() = prefs.edit { remove(KEY_FR_CODE) }

    private companion object {
        const val KEY_FR_CODE = "frCode"
    }
}
