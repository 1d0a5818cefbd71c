package com.torlanix.base.repo.sharedprefs

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/** The app's general preferences, plus the flag that the install referrer was looked up. */
class TorlaNixSharedPrefs(context: Context) :
    SharedPreferences by context.getSharedPreferences(NAME, Context.MODE_PRIVATE) {

    fun isInstallReferrerChecked(): Boolean = getBoolean(KEY_INSTALL_REFERRER_CHECKED, false)

    fun setInstallReferrerChecked(checked: Boolean) {
        edit { putBoolean(KEY_INSTALL_REFERRER_CHECKED, checked) }
    }

    private companion object {
        const val NAME = "com.torlanix.prefs"
        const val KEY_INSTALL_REFERRER_CHECKED = "installReferrerChecked"
    }
}
