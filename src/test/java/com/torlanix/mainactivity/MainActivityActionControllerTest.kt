/*
 * Tests the queue of main-page actions in MainActivityActionController. Queued actions wait until
 * every check flag is set, then show one at a time in a fixed priority order, each through its own
 * LiveData event. The next action shows only after onActionFinished. Actions whose payload is
 * missing are dropped, and reset makes the queue wait for the resume checks again. The two
 * extension functions set the check flags, and answerAllChecks is also used by other tests in this
 * package.
 */
package com.torlanix.mainactivity

import androidx.lifecycle.LiveData
import com.torlanix.ads.popupad.PopupAdWrapper
import com.torlanix.data.bffmodel.mainactivity.Announcement
import com.torlanix.ecoupon.helper.PromotionCheckResult
import com.torlanix.mainactivity.MainActivityActionController.MainPageActionType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * After reset, answering these six is enough for the queue to run again, so the other three checks
 * stay answered.
 */
private fun MainActivityActionController.answerResumeChecks() = apply {
    isShopStatusChecked = true; hasAd = true; isForceLoginChecked = true
    isPromotionChecked = true; isNotificationPermissionChecked = true; isVipSettingChecked = true
}

fun MainActivityActionController.answerAllChecks() = answerResumeChecks().apply {
    isAnnouncementChecked = true; isEmployeeReferralChecked = true; isWidgetActionChecked = true
}

@RunWith(RobolectricTestRunner::class)
class MainActivityActionControllerTest {
    private val c = MainActivityActionController()
    private val shown = mutableListOf<String>()

    /**
     * Every event emission appends its action's name, so shown records what was displayed and in
     * which order.
     */
    init {
        mapOf(
            "AppDisable" to c.showAppDisablePopupEvent, "Announcement" to c.showAnnouncementEvent,
            "ForceLogout" to c.showForceLogoutEvent, "Coupon" to c.promotionCheckResultEvent,
            "Ad" to c.showAdEvent, "NotificationPermission" to c.notificationPermissionEvent,
        ).forEach { (name, event) ->
            @Suppress("UNCHECKED_CAST")
            (event as LiveData<Any?>).observeForever { shown += name }
        }
    }

    @Test
    fun showsQueuedActionsOneAtATimeInPriorityOrderOnceEveryCheckAnswered() {
        c.popupAdWrapper = PopupAdWrapper("p", null, 1, false)
        c.announcement = Announcement("a", 201, "Closed on Monday")
        // Queued in a different order from the one they are shown in.
        listOf(MainPageActionType.Ad, MainPageActionType.NotificationPermission, MainPageActionType.Announcement,
            MainPageActionType.AppDisable).forEach(c::addAction)
        c.answerAllChecks()
        // One unanswered check holds back the whole queue.
        c.isVipSettingChecked = false
        c.runNextAction()
        assertEquals(emptyList<String>(), shown)

        c.isVipSettingChecked = true
        c.runNextAction()
        // A second run while AppDisable is still open shows nothing more.
        c.runNextAction()
        assertEquals(listOf("AppDisable"), shown)
        c.onActionFinished()
        assertEquals(201 to "Closed on Monday", c.showAnnouncementEvent.value)
        c.onActionFinished()
        c.onActionFinished()
        c.onActionFinished()
        assertEquals(listOf("AppDisable", "Announcement", "Ad", "NotificationPermission"), shown)
    }

    @Test
    fun dropsActionsWithoutPayloadAndResetWaitsForTheResumeChecksAgain() {
        c.promotionCheckResult = PromotionCheckResult.Present("S", "Sale", "10% off", null, null)
        // ForceLogout has no payload set here, so it is skipped and Coupon shows.
        c.addAction(MainPageActionType.ForceLogout)
        c.addAction(MainPageActionType.Coupon)
        c.answerAllChecks()
        c.runNextAction()
        assertEquals(listOf("Coupon"), shown)

        c.reset()
        c.popupAdWrapper = PopupAdWrapper("p", null, 1, false)
        c.addAction(MainPageActionType.Ad)
        c.runNextAction()
        assertEquals(listOf("Coupon"), shown)
        c.answerResumeChecks()
        c.runNextAction()
        assertEquals(listOf("Coupon", "Ad"), shown)
    }
}
