/*
 * Hands out a new LoginRoute for each navigation.
 */
package com.torlanix.nineyirouter.routeargs.argsgen

object NyRouteDestinations {
    fun toLoginPage(): LoginRoute = LoginRoute()
}
