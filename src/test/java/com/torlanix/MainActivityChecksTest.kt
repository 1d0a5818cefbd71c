/*
 * Launches MainActivity against StubApiServer's JSON data and checks the dialogs its launch-time
 * checks show: shop disabled, announcements, forced logout, forced login, promotion presents and
 * the popup ad. Each test edits the stub data with data or announce before calling launchMain. It
 * then reads the latest dialog's texts with shownDialogTexts and clicks its buttons with press.
 * Cookies are wiped before and after every test, and the switches set through system properties
 * are cleared afterwards, so they do not carry into the next test.
 */
package com.torlanix

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.CookieManager
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import com.torlanix.base.modulecontract.login.LoginManager
import com.torlanix.base.repo.sharedprefs.PopupAdPrefs
import com.torlanix.login.LoginPageActivity
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The checks' dialogs as MainActivity shows them at launch. */
@RunWith(RobolectricTestRunner::class)
class MainActivityChecksTest {
    /**
     * A rule-managed stub API; its data is what MainActivity's checks read during launch.
     */
    @get:Rule
    val server = StubApiServer()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun quiet() {
        CookieManager.getInstance().removeAllCookies(null)
        // Each test starts with an empty announcements list, so no announcement dialog shows
        // unless the test adds one.
        data { put("announcements", JSONArray()) }
    }

    @After
    fun clear() {
        CookieManager.getInstance().removeAllCookies(null)
        // Clears the three property switches the tests here set, so later tests run with their
        // defaults.
        listOf("censor.shop", "censor.force.login", "sw.domain.in.app.update.enabled").forEach { System.clearProperty(it) }
    }

    /**
     * Parses the stub's current JSON, applies the edit and writes it back as a string, so edits
     * build up within a test.
     */
    private fun data(edit: JSONObject.() -> Unit) = server.editData { JSONObject(it).apply(edit).toString() }

    /**
     * Replaces the announcements with a single one, and extra is spliced in as further JSON
     * fields. For example, type 201 gives id a201 and message M201.
     */
    private fun announce(type: Int, extra: String = "") =
        data { put("announcements", JSONArray("""[{"id": "a$type", "type": $type, "message": "M$type"$extra}]""")) }

    /**
     * Clicks a button of the latest dialog, the positive one by default. It then idles the main
     * looper so that whatever the click starts has run.
     */
    private fun press(which: Int = DialogInterface.BUTTON_POSITIVE) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        idleMain()
    }

    /**
     * Takes the next started activity Robolectric recorded, so each call sees a new one, or null
     * when none started.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Puts the promotion cookie on the shop URL these tests use, where the launch reads it.
     */
    private fun cookie(code: String) = CookieManager.getInstance().setCookie("https://shop.torlanix.test", "promotionCode=$code")

    @Test
    fun shopDisabledShowsOnlyTheAppDisableDialog() {
        announce(201)
        // Listing Android in shop 1's disabledPlatforms wins over the type-201 announcement added
        // just before.
        data { getJSONObject("shopStatus").getJSONObject("1").put("disabledPlatforms", JSONArray().put("Android")) }
        val activity = launchMain().get()
        assertEquals(listOf("Shop closed", "This shop's app is not available at the moment.", "Close app"), shownDialogTexts())
        // Only one dialog was shown during the launch, so the announcement never appeared, not
        // even behind it.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        press()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun announcementsShowTheirDialogsAndActions() {
        // Sets the announcement and appInfo for one launch. It checks that the message is the
        // dialog's second text and presses the positive button. Stub data carries over to later
        // launches.
        fun show(type: Int, pkg: String = "com.torlanix", outsideStore: Boolean = false): MainActivity {
            announce(type)
            data { put("appInfo", JSONObject().put("packageName", pkg).put("isNonGooglePlay", outsideStore)) }
            return launchMain().get().also { assertEquals("M$type", shownDialogTexts()[1]); press() }
        }
        // Type 101 installed from the store opens the package's market page and finishes the
        // activity.
        show(101).let { assertEquals("market://details?id=com.torlanix", started()!!.dataString); assertTrue(it.isFinishing) }
        // Outside the Play Store, type 101 opens the shop's web address instead.
        show(101, outsideStore = true).let { assertEquals("https://shop.torlanix.test/", started()!!.dataString) }
        // Type 103 for another package opens that package's market page.
        show(103, pkg = "com.other").let { assertEquals("market://details?id=com.other", started()!!.dataString) }
        // The own package asks for the in-app update (without a Play Store: none); with it off, the store page.
        show(103).let { assertNull(started()); assertFalse(it.isFinishing) }
        System.setProperty("sw.domain.in.app.update.enabled", "false")
        show(103).let { assertEquals("market://details?id=com.torlanix", started()!!.dataString) }
        // Type 105 finishes the activity.
        show(105).let { assertTrue(it.isFinishing) }
        // The app's version 1.0.0 lies between minVersion and maxVersion; closing lets the popup ad come.
        announce(201, """, "minVersion": "1.0", "maxVersion": "1.0.0"""")
        launchMain()
        assertEquals(listOf("Announcement", "M201", "OK"), shownDialogTexts())
        press()
        // After OK, the popup ad with its Close button comes next.
        assertTrue("Close" in shownDialogTexts())
    }

    @Test
    fun forceLogoutSignsOutAListedMemberOnly() {
        // With the popup ad removed, an empty dialog list means no check fired.
        data { getJSONObject("themeAd").remove("popupAd") }
        // guid-other is not on the stub's force-logout list, so the first launch shows nothing.
        val login = LoginManager(app).apply { login("guid-other") }
        launchMain()
        assertTrue(shownDialogTexts().isEmpty())
        // guid-force-out is on the list, so the second launch shows the sign-out dialog, and its
        // OK signs the member out.
        login.login("guid-force-out")
        launchMain()
        assertEquals(listOf("Signed out", "Your account was signed out by the shop.", "OK"), shownDialogTexts())
        press()
        assertFalse(login.isLogin())
    }

    @Test
    fun forceLoginOnTheFirstResumeOfACensorShopThenThePromotion() {
        data { getJSONObject("themeAd").remove("popupAd") }
        // The forced sign-in dialog needs both switches on.
        System.setProperty("censor.shop", "true")
        System.setProperty("censor.force.login", "true")
        // Set before launch, so the SPRING present comes after the sign-in dialog.
        cookie("SPRING")
        val controller = launchMain()
        assertEquals(listOf("Please sign in", "Sign in to shop here.", "Cancel", "Sign in"), shownDialogTexts())
        press()
        // The positive button here is Sign in, which starts LoginPageActivity.
        assertEquals(LoginPageActivity::class.java.name, started()!!.component!!.className)
        assertEquals("Spring sale", shownDialogTexts()[0])
        press()
        val shown = ShadowDialog.getShownDialogs().size
        // A second resume adds no dialogs: the sign-in prompt comes only on the first resume, and
        // the present is not shown again.
        controller.pause().resume()
        idleMain()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun promotionCookieShowsThePresentOfAnOpenPromotion() {
        data { getJSONObject("themeAd").remove("popupAd") }
        cookie("WINTER")
        launchMain()
        // WINTER matches no open promotion in the stub, so no dialog shows.
        assertTrue(shownDialogTexts().isEmpty())
        // Overwriting the cookie with SPRING, an open promotion, shows its present on the next
        // launch.
        cookie("SPRING")
        launchMain()
        assertEquals(listOf("Spring sale", "10% off everything this week.", "OK"), shownDialogTexts())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun popupAdFollowsItsDisplayRules() {
        // Replaces the theme ad's popup ad with the given JSON.
        fun popup(ad: String) = data { getJSONObject("themeAd").put("popupAd", JSONObject(ad)) }
        // The image ad's picture comes from its URL: a red PNG served on this machine.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Port 0 lets the system pick a free port, which the ad URL then reads back from the
        // server's address.
        val images = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/ad.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { body -> body.write(png) } }
            start()
        }
        popup("""{"id": "popup-1", "kind": "image", "imageUrl": "http://127.0.0.1:${images.address.port}/ad.png", "displayCount": 2}""")
        val controller = launchMain()
        val image = ArrayList<View>().also {
            // Finds the ad's image by its content description inside the latest dialog's view
            // tree.
            ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(it, app.getString(R.string.popup_ad_image), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        }.single() as ImageView
        // The image arrives off the main thread, so this waits up to 50 × 100 ms = 5 s, idling the
        // looper between sleeps so the result reaches the view.
        repeat(50) { if (image.drawable == null) { Thread.sleep(100); idleMain() } }
        images.stop(0)
        assertEquals(Color.RED, (image.drawable as BitmapDrawable).bitmap.getPixel(0, 0))
        // Pausing and resuming reruns the popup ad check. It returns whether a dialog with Close
        // showed, and dismisses that dialog if so.
        fun resumeShowsAd(): Boolean {
            controller.pause().resume()
            idleMain()
            return shownDialogTexts().contains("Close").also { if (it) ShadowDialog.getLatestDialog().dismiss(); idleMain() }
        }
        // The launch itself shows the ad once.
        assertTrue(shownDialogTexts().contains("Close"))
        ShadowDialog.getLatestDialog().dismiss()
        // displayCount 2 a day: the second showing, then none until another day or another ad.
        assertEquals(listOf(true, false), listOf(resumeShowsAd(), resumeShowsAd()))
        // Moving the last show time back by 86,400,000 ms, one day, lets the ad show again.
        PopupAdPrefs(app).setLastShowTime(System.currentTimeMillis() - 86_400_000)
        assertTrue(resumeShowsAd())
        // popup-2, with displayCount 1, shows once and then not again.
        popup("""{"id": "popup-2", "kind": "image", "imageUrl": "x", "displayCount": 1}""")
        assertEquals(listOf(true, false), listOf(resumeShowsAd(), resumeShowsAd()))

        popup("""{"id": "g", "kind": "googleAdManager", "adUnitId": "/1/home", "displayCount": 1}""")
        controller.pause().resume()
        idleMain()
        // A Google Ad Manager popup shows its ad unit id and a Close button.
        assertEquals(listOf("Ad: /1/home", "Close"), shownDialogTexts())
        ShadowDialog.getLatestDialog().dismiss()
        // Its single allowed showing is used up.
        assertFalse(resumeShowsAd())
        // A failed load finishes the action: the screenshot dialog, queued after the ad, comes.
        popup("""{"id": "g2", "kind": "googleAdManager", "adUnitId": "", "displayCount": 1}""")
        // Turning IsInfoSecurityEnable on queues the member data protection dialog behind the ad.
        data { getJSONObject("vipMemberDisplaySettings").put("IsInfoSecurityEnable", true) }
        controller.pause().resume()
        idleMain()
        assertEquals("Protect your member data", shownDialogTexts()[0])
        // Forgets the dialogs shown so far, so shownDialogTexts only sees those from the next
        // launch.
        ShadowDialog.reset()
        popup("""{"id": "popup-3", "kind": "image", "imageUrl": "x", "displayCount": 1}""")
        data { put("quasatraInitInfo", JSONObject("""{"isAvailable": true, "forceUpdate": false,
            "homePageMeta": {"homePagePath": "/v2/official/home", "existHomePage": true}}""")) }
        // With the QuasaTra home page init info, the launch shows no popup ad even though popup-3
        // is set.
        launchMain(quasaTraHome())
        assertTrue(shownDialogTexts().isEmpty())
    }
}
