package com.torlanix.base.modulecontract.login

import android.content.Context
import androidx.core.content.edit

/** The member's sign-in session, kept in preferences. */
class LoginManager(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.login", Context.MODE_PRIVATE)

    /** The signed-in member's guid, or "" when nobody is signed in. */
    val memberGuid: String
        get() = prefs.getString(KEY_MEMBER_GUID, "").orEmpty()

    fun isLogin(): Boolean = memberGuid.isNotEmpty()

    /** Starts the session of [memberGuid]; the login page calls it once sign-in succeeded. */
    fun login(memberGuid: String) = prefs.edit { putString(KEY_MEMBER_GUID, memberGuid) }

    fun logout() = prefs.edit { remove(KEY_MEMBER_GUID) }

    private companion object {
        const val KEY_MEMBER_GUID = "memberGuid"
    }
}
