package com.torlanix.announcement

import android.content.Context
import com.torlanix.data.bffmodel.mainactivity.Announcement
import com.torlanix.mainactivity.MainActivityActionController

/**
 * Picks the announcement the Announcement action shows: the first from the given index that is an
 * update or close-app notice (shown on every start, as the app must not be used without it) or a
 * plain announcement not shown before. Unknown types never show.
 */
class AnnouncementHelper(
    activity: Context,
    private val controller: MainActivityActionController,
    private val onResult: (shouldShow: Boolean) -> Unit,
) {
    private val prefs = AnnouncementSharedPreferencesHelper(activity)

    fun showAnnouncement(announcements: List<Announcement>, index: Int) {
        val announcement = announcements.drop(index).firstOrNull {
            it.type in ALWAYS_SHOWN || (it.type == TYPE_ANNOUNCEMENT && !prefs.isShown(it.id))
        }
        if (announcement != null) {
            prefs.setShown(announcement.id)
            controller.announcement = announcement
        }
        onResult(announcement != null)
    }

    private companion object {
        /** Force update, optional update and close app. */
        val ALWAYS_SHOWN = setOf(101, 103, 105)
        const val TYPE_ANNOUNCEMENT = 201
    }
}
