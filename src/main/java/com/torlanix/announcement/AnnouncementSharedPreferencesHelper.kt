package com.torlanix.announcement

import android.content.Context
import androidx.core.content.edit

/** Remembers which announcements (by id) were already shown. */
class AnnouncementSharedPreferencesHelper(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.announcement", Context.MODE_PRIVATE)

    fun isShown(id: String): Boolean = prefs.getBoolean(id, false)

    fun setShown(id: String) = prefs.edit { putBoolean(id, true) }

    /** Forgets every shown announcement. */
    fun clear() = prefs.edit().clear().apply()
}
