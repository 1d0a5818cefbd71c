/*
 * Launches MainActivity under Robolectric against the stub API server and checks what its start-up
 * produces: which dialogs appear and in what order, which toasts show, which activities start, and
 * what ends up in preferences or on the server. Each test first sets its inputs and then launches
 * and reads the outcome. Served data is set through edit, the member through LoginManager and
 * install-time values through system properties. The quiet hook keeps announcements and the popup
 * ad out of the dialog sequence. clear removes the two system properties afterwards, because they
 * are process-wide and would otherwise reach later tests.
 */
package com.torlanix

import android.app.AlertDialog
import android.app.Application
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.config.data.EmployeeReferralCodeInfo
import com.torlanix.base.config.data.LineFrInfo
import com.torlanix.base.modulecontract.login.LoginManager
import com.torlanix.base.repo.sharedprefs.TorlaNixSharedPrefs
import com.torlanix.cms.views.membercard.CmsMemberCardViewModel
import com.torlanix.data.model.notify.NotifyProfileResponse
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import com.torlanix.login.LoginPageActivity
import com.torlanix.quasatra.QuasaTraInitInfo
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** MainActivity's start-up requests and their effects, against the stub API server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartupTest {
    @get:Rule
    val server = StubApiServer()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val login = LoginManager(app)
    private val widget = "com.torlanix.welcomepageactivity.widget.action"

    /** No announcement or popup ad, so only the checks under test show something. */
    @Before
    fun quiet() = edit { put("announcements", JSONArray()); getJSONObject("themeAd").remove("popupAd") }

    /**
     * System properties belong to the JVM and outlive the test, so both keys set in this class are
     * removed here.
     */
    @After
    fun clear() = listOf("push.token", "install.referrer").forEach { System.clearProperty(it) }

    /**
     * Reads the server's current data, applies change to it as a JSONObject and writes it back;
     * only requests made afterwards see it, so edits belong before the launch.
     */
    private fun edit(change: JSONObject.() -> Unit) = server.editData { JSONObject(it).apply(change).toString() }

    /**
     * Builds MainActivity from a launcher intent carrying link and runs it through setup. It then
     * drains the main looper so that work posted during start-up has finished before any
     * assertion.
     */
    private fun open(link: String) = Robolectric.buildActivity(MainActivity::class.java, launcherIntent(link)).setup().also { idleMain() }

    /**
     * Clicks the given button of the newest dialog, then idles the main looper so that its
     * dismissal, and whatever start-up queues next, have run.
     */
    private fun press(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idleMain()
    }

    @Test
    fun notificationThenScreenshotDialogUntilAsked() {
        edit { getJSONObject("vipMemberDisplaySettings").put("IsInfoSecurityEnable", true) }
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        launchMain()
        assertEquals(app.getString(R.string.post_notification_title), shownDialogTexts().first())
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(app.getString(R.string.screenshot_request_title), shownDialogTexts().first())
        press(DialogInterface.BUTTON_NEGATIVE)
        // Both prompts were answered, so a second launch shows no dialog at all.
        launchMain()
        assertEquals(emptyList<String>(), shownDialogTexts())
    }

    @Test
    fun referralLinkBindsTheSignedInMember() {
        val link = "https://shop.torlanix.test/?referralCode=EMP001"
        // A new member gets the new-member success toast, and afterwards no referral code is left
        // stored.
        login.login("guid-new")
        open(link)
        assertEquals(app.getString(R.string.employee_referral_code_binding_success_new_member), ShadowToast.getTextOfLatestToast())
        assertTrue(!EmployeeReferralCodeInfo(app).hasReferralCode())
        login.login("guid-existing")
        open(link)
        assertEquals(app.getString(R.string.referee_binding_succeed_title), ShadowToast.getTextOfLatestToast())
        // A member who is already bound gets a dialog naming the current referrer, taken from the
        // served data.
        login.login("guid-bound")
        open(link)
        assertEquals(listOf("You are already bound to referrer Bob Lin (EMP002).", "OK"), shownDialogTexts())
    }

    @Test
    fun widgetActionOpensTheBarcodeOrTheInvoiceCarrier() {
        // While logged out, the barcode action opens the login page instead of a dialog.
        login.logout()
        launchMain(null, widget to "ShowMemberBarcode")
        assertEquals(LoginPageActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        login.login("guid-1")
        launchMain(null, widget to "ShowMemberBarcode")
        assertEquals(listOf("Member barcode", "Member code: guid-1", "OK"), shownDialogTexts())
        // Closes the barcode dialog so that the next launch's dialog is the latest one read.
        press(DialogInterface.BUTTON_POSITIVE)
        launchMain(null, widget to "SetInvoiceCarrier")
        assertEquals(app.getString(R.string.invoice_carrier_title), shownDialogTexts().first())
    }

    @Test
    fun firstDownloadPresentForAGuestANewAndAServedMember() {
        System.setProperty("install.referrer", "source=cpdl&code=FD2024&shopId=1")
        fun presentFor(member: String?): List<String> {
            if (member == null) login.logout() else login.login(member)
            // Both flags are reset before every launch so that each member goes through the
            // referrer check and the present dispatch afresh.
            TorlaNixSharedPrefs(app).setInstallReferrerChecked(false)
            PromotionSharePreferenceHelper(app).setFirstDownloadPresentDispatched(false)
            launchMain()
            return shownDialogTexts()
        }
        assertEquals(app.getString(R.string.login_for_present_title), presentFor(null).first())
        assertEquals(listOf("Your first-download present", "Welcome gift, you have received e-coupons and points.", "OK"),
            presentFor("guid-new"))
        assertEquals(listOf("You have already received the welcome gift.", "OK"), presentFor("guid-received"))
    }

    @Test
    fun launchWorkDoneOnceAfterInstallOrUpgrade() {
        System.setProperty("push.token", "tok-1")
        System.setProperty("install.referrer", "source=cpdl&code=FD2024&shopId=1")
        // With the first-download present switched off, the install-referrer code is kept in
        // preferences but the present stays disabled.
        edit { getJSONObject("staticSettings").getJSONObject("AppFirstDownload").put("IsDisplay", "0") }
        fun switches() = TorlaNixApiClientV2.getNotifyProfile("tok-1").blockingFirst().Data.APPPushProfileList.map { it.switchValue }
        val promotions = PromotionSharePreferenceHelper(app)
        // First launch after install: both push switches are on after it, no FR code is left
        // stored, and referrer code FD2024 is kept.
        open("https://shop.torlanix.test/?frCode=FR001")
        assertEquals(listOf(true, true), switches())
        assertEquals("", LineFrInfo(app).getFrCode())
        assertTrue(!promotions.isFirstDownloadPresentEnabled())
        assertEquals("FD2024", promotions.getInstallReferrerCode())

        // For the upgrade launch the referrer code is cleared, the switches are set off on the
        // server and versionCode is raised to 2. That launch must not read the referrer again or
        // turn the switches back on, and it must record 2 as the last upgraded version.
        promotions.clearInstallReferrerCode()
        val off = TorlaNixApiClientV2.getNotifyProfile("tok-1").blockingFirst()
            .let { NotifyProfileResponse(it.Data.copy(APPPushProfileList = it.Data.APPPushProfileList.map { p -> p.copy(switchValue = false) })) }
        TorlaNixApiClientV2.updateNotifyProfile(off).blockingFirst()
        @Suppress("DEPRECATION")
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 2
        launchMain()
        assertEquals("", promotions.getInstallReferrerCode())
        assertEquals(listOf(false, false), switches())
        assertEquals(2, TorlaNixSharedPrefs(app).getInt("lastUpgradedAppVersion", 0))
    }

    @Test
    fun forceUpdateSendsToWelcomePageAndStoredValueOpensTheWallet() {
        // With this init info, start-up starts WelcomePageActivity in a new, cleared task.
        launchMain(QuasaTraInitInfo(false, true, null))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(WelcomePageActivity::class.java.name, started.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)

        val activity = launchMain().get()
        val content = activity.findView<ViewGroup>(android.R.id.content)
        // Posting a card id to the member card view model's event has two effects once the looper
        // runs: the content view has one child fewer, and the wallet dialog shows for card-1.
        ViewModelProvider(activity)[CmsMemberCardViewModel::class.java].openStoredValueEvent.value = "card-1"
        assertEquals(2, content.childCount)
        idleMain()
        assertEquals(1, content.childCount)
        assertEquals(listOf("Wallet", "Stored value card-1, MembershipCard", "OK"), shownDialogTexts())
    }
}
