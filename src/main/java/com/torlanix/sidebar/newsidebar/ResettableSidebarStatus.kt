package com.torlanix.sidebar.newsidebar

/** The sidebar's state shared across screens (e.g. its expanded groups), reset when the main screen goes. */
class ResettableSidebarStatus private constructor() {
    private val status = HashMap<String, Any>()

    fun reset() {
        status.clear()
    }

    companion object {
        private val instance = ResettableSidebarStatus()

        @JvmStatic
        fun getInstance(): ResettableSidebarStatus = instance
    }
}
