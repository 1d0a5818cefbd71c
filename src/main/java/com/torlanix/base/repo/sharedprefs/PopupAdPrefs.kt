/*
 * Stores the popup ad's id, last show time and remaining count in one private preferences file,
 * each read with a default when unset.
 */
package com.torlanix.base.repo.sharedprefs

import android.content.Context
import androidx.core.content.edit

/** What the image popup ad last showed: its id, when, and how many showings are left that day. */
class PopupAdPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.popupad", Context.MODE_PRIVATE)

    fun getAdId(): String = prefs.getString(KEY_AD_ID, "").orEmpty()

    fun setAdId(id: String) = prefs.edit { putString(KEY_AD_ID, id) }

    /**
     * Returns 0 when no show time was ever stored; the remaining count likewise defaults to 0 and
     * the id to an empty string.
     */
    fun getLastShowTime(): Long = prefs.getLong(KEY_LAST_SHOW_TIME, 0L)

    fun setLastShowTime(time: Long) = prefs.edit { putLong(KEY_LAST_SHOW_TIME, time) }

    fun getRemainingCount(): Int = prefs.getInt(KEY_REMAINING_COUNT, 0)

    fun setRemainingCount(count: Int) = prefs.edit { putInt(KEY_REMAINING_COUNT, count) }

    private companion object {
        const val KEY_AD_ID = "adId"
        const val KEY_LAST_SHOW_TIME = "lastShowTime"
        const val KEY_REMAINING_COUNT = "remainingCount"
    }
}
