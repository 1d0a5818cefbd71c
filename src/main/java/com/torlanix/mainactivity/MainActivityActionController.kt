package com.torlanix.mainactivity

import androidx.lifecycle.MutableLiveData
import com.torlanix.ads.popupad.PopupAdWrapper
import com.torlanix.data.bffmodel.mainactivity.Announcement
import com.torlanix.data.model.memberzone.presentvalidation.FirstDownloadPresentAction
import com.torlanix.ecoupon.helper.PromotionCheckResult
import com.torlanix.referee.RefereeInsertWrapper
import com.torlanix.utils.WidgetAction
import java.util.EnumSet

/**
 * The main screen's action queue. Each check sets its flag and may queue an action with its
 * payload; nothing shows until every check has answered. Then the highest-priority queued action
 * is emitted through its event and shows until onActionFinished, one at a time.
 */
class MainActivityActionController {
    // Checks that run on every resume (reset clears them).
    var isShopStatusChecked = false
    var hasAd = false
    var isForceLoginChecked = false
    var isPromotionChecked = false
    var isNotificationPermissionChecked = false
    var isVipSettingChecked = false

    // Checks that run once, in onCreate (they stay answered across resets).
    var isAnnouncementChecked = false
    var isEmployeeReferralChecked = false
    var isWidgetActionChecked = false

    var promotionCheckResult: PromotionCheckResult? = null
    var popupAdWrapper: PopupAdWrapper? = null
    var refereeInsertWrapper: RefereeInsertWrapper? = null
    var widgetAction: WidgetAction? = null

    /** Set by AnnouncementHelper: the announcement that the Announcement action shows. */
    var announcement: Announcement? = null

    /** Set by ForceLogoutHelper: the message of the ForceLogout action. */
    var forceLogoutMessage: String? = null

    /** The actions; their declared order is the priority, first shown first. */
    enum class MainPageActionType {
        AppDisable, Announcement, ForceLogout, ForceLogin, BarcodeDialog,
        EmployeeReferralCode, Coupon, Ad, NotificationPermission, ScreenshotDetect,
    }

    data class ForceLogoutEvent(val message: String)
    data class AdEvent(val wrapper: PopupAdWrapper)
    data class ReferralBindingEvent(val wrapper: RefereeInsertWrapper)
    data class WidgetActionEvent(val action: WidgetAction)

    val showAppDisablePopupEvent = MutableLiveData<Unit>()
    /** (type code, message) of the announcement. */
    val showAnnouncementEvent = MutableLiveData<Pair<Int, String>>()
    val showForceLogoutEvent = MutableLiveData<ForceLogoutEvent>()
    val showForceLoginEvent = MutableLiveData<Unit>()
    val promotionCheckResultEvent = MutableLiveData<PromotionCheckResult?>()
    val showAdEvent = MutableLiveData<AdEvent>()
    val notificationPermissionEvent = MutableLiveData<Unit>()
    val screenshotDetectionPermissionDialogEvent = MutableLiveData<Unit>()
    val showEmployeeReferralCodeBindingPopupEvent = MutableLiveData<ReferralBindingEvent>()
    val widgetActionDialogEvent = MutableLiveData<WidgetActionEvent>()
    /** Posted by MainActivityViewModel, outside the queue. */
    val showFirstDownloadPresentEvent = MutableLiveData<FirstDownloadPresentAction>()

    private val queue = EnumSet.noneOf(MainPageActionType::class.java)
    private var showing: MainPageActionType? = null

    fun addAction(type: MainPageActionType) {
        queue.add(type)
    }

    /** Emits the next queued action once every check has answered and none is showing. */
    fun runNextAction() {
        if (showing != null || !allChecked()) return
        while (queue.isNotEmpty()) {
            val type = queue.first()
            queue.remove(type)
            showing = type
            if (emit(type)) return
            showing = null
        }
    }

    fun onActionFinished() {
        showing = null
        runNextAction()
    }

    /** Before a later resume: its checks must answer again, and nothing is queued or showing. */
    fun reset() {
        isShopStatusChecked = false
        hasAd = false
        isForceLoginChecked = false
        isPromotionChecked = false
        isNotificationPermissionChecked = false
        isVipSettingChecked = false
        queue.clear()
        showing = null
    }

    private fun allChecked() = isShopStatusChecked && hasAd && isForceLoginChecked && isPromotionChecked &&
        isNotificationPermissionChecked && isVipSettingChecked && isAnnouncementChecked &&
        isEmployeeReferralChecked && isWidgetActionChecked

    /** False when the action's payload is missing, so it is dropped. */
    private fun emit(type: MainPageActionType): Boolean {
        when (type) {
            MainPageActionType.AppDisable -> showAppDisablePopupEvent.value = Unit
            MainPageActionType.Announcement ->
                showAnnouncementEvent.value = (announcement ?: return false).let { it.type to it.message }
            MainPageActionType.ForceLogout ->
                showForceLogoutEvent.value = ForceLogoutEvent(forceLogoutMessage ?: return false)
            MainPageActionType.ForceLogin -> showForceLoginEvent.value = Unit
            MainPageActionType.BarcodeDialog ->
                widgetActionDialogEvent.value = WidgetActionEvent(widgetAction ?: return false)
            MainPageActionType.EmployeeReferralCode ->
                showEmployeeReferralCodeBindingPopupEvent.value =
                    ReferralBindingEvent(refereeInsertWrapper ?: return false)
            MainPageActionType.Coupon -> promotionCheckResultEvent.value = promotionCheckResult ?: return false
            MainPageActionType.Ad -> showAdEvent.value = AdEvent(popupAdWrapper ?: return false)
            MainPageActionType.NotificationPermission -> notificationPermissionEvent.value = Unit
            MainPageActionType.ScreenshotDetect -> screenshotDetectionPermissionDialogEvent.value = Unit
        }
        return true
    }
}
