package com.torlanix.base.menu

import android.view.Menu

/** Keeps a screen's options menu up to date. */
interface IMenuHelper {
    fun refresh()
}

/** The menu of a screen without options: refresh empties it. */
class EmptyMenuHelper(private val menu: Menu) : IMenuHelper {
    override fun refresh() {
        menu.clear()
    }
}
