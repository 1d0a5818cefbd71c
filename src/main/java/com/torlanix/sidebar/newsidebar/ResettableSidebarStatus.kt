package com.torlanix.sidebar.newsidebar

/** The sidebar's state shared across screens, reset when the main screen goes. This build has no sidebar, so it keeps none. */
class ResettableSidebarStatus private constructor() {
    fun reset() {}

    companion object {
        private val instance = ResettableSidebarStatus()

        @JvmStatic
        fun getInstance(): ResettableSidebarStatus = instance
    }
}
