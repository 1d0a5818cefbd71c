package com.torlanix.settings

import android.content.Context
import androidx.core.content.edit
import com.torlanix.base.modulecontract.login.LoginManager

/** Member settings: the signed-in member's guid and the referee the member was bound to. */
class NySetting(private val context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.nysetting", Context.MODE_PRIVATE)

    /** The signed-in member's guid, or "" when nobody is signed in. */
    fun getMemberGuid(): String = LoginManager(context).memberGuid

    fun setRefereeName(name: String) = prefs.edit { putString("refereeName", name) }

    fun setRefereeCode(code: String) = prefs.edit { putString("refereeCode", code) }
}
