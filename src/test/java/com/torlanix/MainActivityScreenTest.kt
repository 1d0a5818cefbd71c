/*
 * Launches MainActivity in three home layouts and checks what each screen does: the classic
 * fragment layout, the native QuasaTra home in Compose, and the QuasaTra web home in a WebView.
 * StubApiServer answers the launch, and the empty Compose rule finds whatever composition the
 * activity sets. Back is pressed through the activity's OnBackPressedDispatcher to check the
 * order: back stack first, then a fragment's BackPressedHandler, then the press-twice-to-leave
 * rule. System properties set by a test are cleared after each test.
 */
package com.torlanix

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.fragment.app.Fragment
import com.quasatra.app.morpheus.platformevent.actions.app.ShowMemberCardPopupAction
import com.quasatra.app.morpheus.platformevent.actions.app.ShowWalletAction
import com.torlanix.base.utils.BackPressedHandler
import com.torlanix.login.LoginPageActivity
import com.torlanix.quasatra.QuasaTraAppProvider
import com.torlanix.shopapp.ShopMainFragmentV2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityScreenTest {
    @get:Rule
    val server = StubApiServer()

    /**
     * An empty rule: it sets no content of its own and finds the nodes the activity composes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun clearSettings() = listOf("quasatra.debug", "sw.domain.force.webview.list").forEach { System.clearProperty(it) }

    @Test
    fun classicLayoutWhenQuasaTraIsUnavailable() {
        val activity = launchMain().get()
        // The action bar is the activity's toolbar, so a title set on one shows on the other.
        activity.supportActionBar!!.title = "Shown title"
        assertEquals("Shown title", activity.findViewById<Toolbar>(R.id.activity_main_toolbar).title)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content_frame) is ShopMainFragmentV2)
        // The manifest asks for internet access.
        val requested = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        assertTrue(Manifest.permission.INTERNET in requested!!)
    }

    @Test
    fun nativeHomeScrollsWithTheToolboxAndRegistersTheWalletActions() {
        // This debug switch is what lets the long press on the toolbox handle, further down, open
        // the debug dialog.
        System.setProperty("quasatra.debug", "true")
        val controller = launchMain(quasaTraHome())
        val activity = controller.get()
        val toTop = activity.findViewById<View>(R.id.floating_toolbox_scroll_to_top)
        // The native home's scrolling page is taken as the single node with a scroll action.
        val page = compose.onNode(hasScrollAction())
        // Four swipes scroll far enough for the toolbox to show its to-top button.
        page.performTouchInput { repeat(4) { swipeUp() } }
        compose.waitForIdle()
        assertEquals(View.VISIBLE, toTop.visibility)
        toTop.performClick()
        compose.waitForIdle()
        // To-top brings the page back to offset 0 and hides the button again.
        assertEquals(0f, page.fetchSemanticsNode().config[SemanticsProperties.VerticalScrollAxisRange].value())
        assertEquals(View.GONE, toTop.visibility)

        // Tapping wallet shows the Wallet dialog, and tapping member card while signed out starts
        // the sign-in screen.
        compose.onNodeWithText(activity.getString(R.string.quasatra_page_wallet)).performClick()
        compose.onNodeWithText(activity.getString(R.string.quasatra_page_member_card)).performClick()
        idleMain()
        assertEquals("Wallet", shownDialogTexts().first())
        assertEquals(LoginPageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.findViewById<View>(R.id.floating_toolbox_handle).performLongClick()
        assertEquals(activity.getString(R.string.quasatra_debug_title), shownDialogTexts().first())

        controller.pause().stop().destroy()
        val center = QuasaTraAppProvider.getQuasaTraApp().platformEventCenter
        // After the activity is destroyed, neither action is registered any more, so dispatch
        // returns false for each.
        assertFalse(center.dispatch(ShowWalletAction::class) || center.dispatch(ShowMemberCardPopupAction::class))
    }

    @Test
    fun webHomeLoadsTheHomeUrlAndGoesBackAndToTopInIt() {
        // Listing the home path sends it to the web view instead of the native home.
        System.setProperty("sw.domain.force.webview.list", "/v2/official/home/")
        val activity = launchMain(quasaTraHome()).get()
        val webView = findWebView(activity.window.decorView)!!
        val home = "https://shop.torlanix.test/v2/official/home"
        // The web view loads the shop's domain followed by the home page path.
        assertEquals(home, shadowOf(webView).lastLoadedUrl)

        // Two history entries give the web view a page to go back to.
        shadowOf(webView).apply { pushEntryToHistory(home); pushEntryToHistory("https://shop.torlanix.test/sale") }
        // The first back goes back inside the web view, to the home page.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(home, webView.originalUrl)
        // With no history left, back falls through to the press-twice rule, which only warns.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(activity.getString(R.string.back_press_again_to_leave), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        val toTop = activity.findViewById<View>(R.id.floating_toolbox_scroll_to_top)
        // Scrolling far down shows the to-top button, and clicking it brings the web view back to
        // 0.
        webView.scrollTo(0, 5000)
        assertEquals(View.VISIBLE, toTop.visibility)
        toTop.performClick()
        assertEquals(0, webView.scrollY)
    }

    @Test
    fun backGoesThroughTheBackStackThenTheHandlerThenTheRootRule() {
        val activity = launchMain().get()
        val fragments = activity.supportFragmentManager
        // Replaces the content fragment, adding it to the back stack only when stacked, and runs
        // the transaction at once.
        fun show(fragment: Fragment, stacked: Boolean = false) {
            val transaction = fragments.beginTransaction().replace(R.id.content_frame, fragment)
            (if (stacked) transaction.addToBackStack(null) else transaction).commit()
            fragments.executePendingTransactions()
        }
        // Pending transactions run after each back, so a pop is already visible to shown.
        fun back() = activity.onBackPressedDispatcher.onBackPressed().also { fragments.executePendingTransactions() }
        fun shown() = fragments.findFragmentById(R.id.content_frame)

        val handler = HandlingFragment()
        // A stacked fragment is popped by back before its own handler is asked; presses stays 0
        // until the next check.
        show(handler, stacked = true)
        back()
        assertTrue(shown() is ShopMainFragmentV2)
        // Not stacked, the handler fragment gets the press and returns true, so it stays shown.
        show(handler)
        back()
        assertEquals(1, handler.presses)
        assertTrue(shown() === handler)
        // A fragment with no handler gives way to the classic home fragment on back.
        show(Fragment())
        back()
        assertTrue(shown() is ShopMainFragmentV2)

        // On the home fragment the first back only warns, and the second, within the window,
        // finishes the activity.
        back()
        assertEquals(activity.getString(R.string.back_press_again_to_leave), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }

    /**
     * Claims every press and counts it.
     */
    class HandlingFragment : Fragment(), BackPressedHandler {
        var presses = 0
        override fun onBackPressed() = true.also { presses++ }
    }

    /**
     * Depth-first search for the first WebView in the view tree, or null when there is none.
     */
    private fun findWebView(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)
        ?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findWebView(group.getChildAt(it)) } }
}
