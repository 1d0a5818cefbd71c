/*
 * Builds a new LoginApplication on the running application's context at each call, so no module
 * instance is kept.
 */
package com.torlanix.base.modulecontract

import com.torlanix.base.modulecontract.login.LoginApplication
import com.torlanix.base.utils.appContext

/** Hands out the app's modules. */
object ModuleProvider {
    fun getLoginApplication(): LoginApplication = LoginApplication(appContext())
}
