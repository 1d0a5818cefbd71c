package com.torlanix

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.ecoupon.helper.PromotionCheckResult
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import com.torlanix.ecoupon.helper.ShopHomePresentDialog
import com.torlanix.mainactivity.MainActivityActionController
import com.torlanix.mainactivity.MainActivityActionController.MainPageActionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

class QueueHostActivity : FragmentActivity(), MainPageActionControlListener {
    val controller = MainActivityActionController()
    override fun onMainPageActionFinished() = controller.onActionFinished()
}

fun MainActivityActionController.answerAllChecks() = apply {
    isShopStatusChecked = true; hasAd = true; isForceLoginChecked = true; isPromotionChecked = true
    isNotificationPermissionChecked = true; isVipSettingChecked = true; isAnnouncementChecked = true
    isEmployeeReferralChecked = true; isWidgetActionChecked = true
}

@RunWith(RobolectricTestRunner::class)
class QueuedDialogsTest {
    @Test
    fun theForceLoginAndPresentDialogsEndTheirActionsWhenClosed() {
        val activity = Robolectric.buildActivity(QueueHostActivity::class.java).setup().get()
        val steps = mutableListOf<String>()
        val c = activity.controller.answerAllChecks().apply {
            promotionCheckResult = PromotionCheckResult.Present("SPRING", "Spring sale", "10% off", null, null)
        }
        c.showForceLoginEvent.observeForever {
            DialogUtils.showForceLoginDialog(activity, { _, _ -> }, { d, _ -> d.cancel() }) { steps += "loginClosed" }
        }
        c.promotionCheckResultEvent.observeForever {
            steps += "present"
            ShopHomePresentDialog(activity).show(it!!)
        }
        c.notificationPermissionEvent.observeForever { steps += "notification" }
        listOf(MainPageActionType.ForceLogin, MainPageActionType.Coupon, MainPageActionType.NotificationPermission)
            .forEach(c::addAction)
        c.runNextAction()

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("present", "loginClosed"), steps)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(PromotionSharePreferenceHelper(activity).isPromotionShown())
        assertEquals(listOf("present", "loginClosed", "notification"), steps)
    }
}
