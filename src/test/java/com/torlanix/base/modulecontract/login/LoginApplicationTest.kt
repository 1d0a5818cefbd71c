/*
 * Checks that LoginManager, LoginStatusHelper, NySetting and the module provider's login manager
 * all read one shared session. It also checks how MemberPresentDialogPresentType.from maps three
 * flags to a present type, which words the present dialog.
 */
package com.torlanix.base.modulecontract.login

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.modulecontract.ModuleProvider
import com.torlanix.base.modulecontract.login.MemberPresentDialogPresentType.Companion.from
import com.torlanix.settings.NySetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LoginApplicationTest {

    @Test
    fun theSessionIsOneForAllItsReaders() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertFalse(LoginStatusHelper.isLogin())
        LoginManager(activity).login("guid-1")
        assertTrue(LoginStatusHelper.isLogin())
        assertEquals("guid-1", NySetting(activity).getMemberGuid())
        // Logging out through the module provider's manager is seen by the other readers, and the
        // member guid becomes empty.
        ModuleProvider.getLoginApplication().getLoginManager().logout()
        assertFalse(LoginStatusHelper.isLogin())
        assertEquals("", NySetting(activity).getMemberGuid())
    }

    @Test
    fun thePresentDialogNamesThePresentAndReportsItsClosing() {
        // With the third flag true, the first two pick ECouponAndPoint, ECoupon or Point, and with
        // both false OuterPresent; all three false gives Present.
        assertEquals(MemberPresentDialogPresentType.ECouponAndPoint, from(true, true, true))
        assertEquals(MemberPresentDialogPresentType.ECoupon, from(true, false, true))
        assertEquals(MemberPresentDialogPresentType.Point, from(false, true, true))
        assertEquals(MemberPresentDialogPresentType.OuterPresent, from(false, false, true))
        assertEquals(MemberPresentDialogPresentType.Present, from(false, false, false))

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var done = 0
        // from(false, true, false) gives Point, so the message names Ann and points; the callback
        // runs only after the positive button is clicked and the looper idles.
        LoginApplication(activity).showMemberPresentDialog(activity, "Ann", from(false, true, false), true) { done++ }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Ann, you have received points.", shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, done)
    }
}
