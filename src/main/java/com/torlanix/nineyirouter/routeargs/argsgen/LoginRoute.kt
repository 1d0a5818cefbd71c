/*
 * Starts the login page activity from any context.
 */
package com.torlanix.nineyirouter.routeargs.argsgen

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.torlanix.login.LoginPageActivity

/** The route to the login page. */
class LoginRoute {
    fun navigate(context: Context) {
        val intent = Intent(context, LoginPageActivity::class.java)
        // A non-activity context has no task to start into, so a new task is requested.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
