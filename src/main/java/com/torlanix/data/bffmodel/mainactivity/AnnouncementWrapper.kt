package com.torlanix.data.bffmodel.mainactivity

/** The announcements for this app version and login state, and the members to be signed out. */
data class AnnouncementWrapper(val announcements: List<Announcement>, val forceLogouts: List<ForceLogout>)

/** type: 101 force update, 103 optional update, 105 close app, 201 announcement. */
data class Announcement(val id: String, val type: Int, val message: String)

data class ForceLogout(val memberGuid: String, val message: String)

/** The package to update and whether it is installed outside the app store. */
data class AppInfo(val packageName: String, val isNonGooglePlay: Boolean)
