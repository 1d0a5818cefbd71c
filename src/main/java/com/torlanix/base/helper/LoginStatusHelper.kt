/*
 * Reports sign-in by whether the stored member guid is non-empty, read afresh on every call.
 */
package com.torlanix.base.helper

import com.torlanix.base.modulecontract.ModuleProvider

object LoginStatusHelper {
    fun isLogin(): Boolean = ModuleProvider.getLoginApplication().getLoginManager().isLogin()
}
