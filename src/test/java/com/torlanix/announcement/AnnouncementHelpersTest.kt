/*
 * Drives AnnouncementHelper and ForceLogoutHelper against a real MainActivityActionController and
 * records the boolean each helper reports through its callback. The tests check which
 * announcements count as shown and which member a force-logout list affects.
 */
package com.torlanix.announcement

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.torlanix.base.modulecontract.login.LoginManager
import com.torlanix.data.bffmodel.mainactivity.Announcement
import com.torlanix.data.bffmodel.mainactivity.ForceLogout
import com.torlanix.mainactivity.MainActivityActionController
import com.torlanix.mainactivity.MainActivityActionController.MainPageActionType
import com.torlanix.mainactivity.answerAllChecks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AnnouncementHelpersTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val controller = MainActivityActionController()
    private val results = mutableListOf<Boolean>()

    @Test
    fun aPlainAnnouncementShowsOnceAndUpdateOrCloseNoticesEveryTime() {
        val helper = AnnouncementHelper(activity, controller) { results += it }
        // Type 999 is passed over, so the first plain announcement, a with type 201, becomes the
        // controller's announcement.
        val plain = listOf(Announcement("x", 999, "unknown type"), Announcement("a", 201, "Closed Monday"))
        val update = Announcement("u", 101, "Update now")
        helper.showAnnouncement(plain, 0)
        assertEquals("a", controller.announcement?.id)
        helper.showAnnouncement(plain, 0)
        helper.showAnnouncement(plain + update, 0)
        helper.showAnnouncement(plain + update, 0)
        helper.showAnnouncement(listOf(update, Announcement("b", 201, "New")), 1)
        // Repeating the same plain list reports false, while every list carrying the 101 update
        // reports true; the new plain announcement b reports true and replaces a.
        assertEquals(listOf(true, false, true, true, true), results)
        assertEquals("b", controller.announcement?.id)
    }

    @Test
    fun onlyTheSignedInMemberInTheListIsSignedOutByTheDialog() {
        val login = LoginManager(activity)
        val helper = ForceLogoutHelper(activity, login, controller) { results += it }
        val list = listOf(ForceLogout("GUID-1", "Please sign in again"))
        helper.setForceLogoutList(list)
        login.login("guid-2")
        helper.setForceLogoutList(list)
        login.login("guid-1")
        helper.setForceLogoutList(list)
        // No member and guid-2 give false, while guid-1 gives true even though the list holds
        // GUID-1, so the member match ignores case.
        assertEquals(listOf(false, false, true), results)

        listOf(MainPageActionType.ForceLogout, MainPageActionType.NotificationPermission).forEach(controller::addAction)
        // The force-logout action runs first and carries the list's message for the dialog.
        controller.answerAllChecks().runNextAction()
        helper.showForceLogoutDialog(controller.showForceLogoutEvent.value!!.message)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the dialog signs the member out and ends the action, which lets the queue go
        // on to the notification permission.
        ShadowLooper.idleMainLooper()
        assertFalse(login.isLogin())
        assertNotNull("the action ended, the queue went on", controller.notificationPermissionEvent.value)
    }
}
