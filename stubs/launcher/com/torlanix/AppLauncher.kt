/*
 * The start (README): stands in for the device's launcher and screen, which this machine does not
 * have. It starts the stub API server with a data file, launches MainActivity in Robolectric as the
 * launcher would, lets the main looper and the Rx threads run until the screen settles, and prints
 * what a person would see: the toolbar title or the QuasaTra page, the fragment in content_frame,
 * each dialog (title, message, buttons), toast and started screen in order. It presses each
 * dialog's positive button so the action queue goes on, and writes a PNG of the screen.
 *
 *   mvn -B -q test -Dtest=AppLauncher -Ddata=stubs/sample-data.json [-Dextras=KEY=VALUE,...] [-Dlink=URL]
 *       [-Dmember=GUID] [-Dcookie=NAME=VALUE] (a member signed in, a cookie of the shop's pages, from an earlier run)
 */
package com.torlanix

import android.app.AlertDialog
import android.app.Dialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.modulecontract.login.LoginManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class AppLauncher {
    private val seenDialogs = mutableSetOf<Dialog>()
    private var seenToasts = 0
    private val toastText = ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }

    @Test
    fun launch() {
        val data = System.getProperty("data") ?: "stubs/sample-data.json"
        val server = startStubApiServer(data)
        try {
            println("Stub API server: ${System.getProperty("api.base.url")} (data file $data)")
            run()
        } finally {
            server.destroy()
        }
    }

    private fun run() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // -Dlink=URL: opened from a link; -Dmember=GUID, -Dcookie=NAME=VALUE: left by an earlier run.
        val intent = launcherIntent(System.getProperty("link"))
        System.getProperty("extras").orEmpty().split(',').filter { '=' in it }
            .forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
        System.getProperty("member")?.let { LoginManager(app).login(it) }
        System.getProperty("cookie")?.let { CookieManager.getInstance().setCookie("https://${NyConfigV2.getShopDomain()}", it) }
        // A fresh install on Android 13+: notifications stay off until the user allows them.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        settle()
        println("== Screen ==")
        val root = activity.window.decorView
        activity.supportActionBar?.let { println("Toolbar: ${it.title}") }
        composeTexts(root).takeIf { it.isNotEmpty() }?.let { println("QuasaTra page: ${it.joinToString(" | ")}") }
        mutableListOf<View>().also { collect(root, it) }.filterIsInstance<android.webkit.WebView>()
            .forEach { println("QuasaTra web page: ${shadowOf(it).lastLoadedUrl}") }
        activity.supportFragmentManager.findFragmentById(R.id.content_frame)
            ?.let { println("content_frame: ${it.javaClass.simpleName}") }
        val png = File(System.getProperty("png") ?: "target/screen.png")
        png.parentFile?.mkdirs()
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $png")
    }

    /** Runs the main looper until nothing new has happened for a while (the Rx threads post to it). */
    private fun settle() {
        var quiet = 0
        while (quiet < 15) {
            shadowOf(Looper.getMainLooper()).idle()
            quiet = if (report()) 0 else quiet + 1
            Thread.sleep(100)
        }
    }

    /** Prints new toasts, started screens and dialogs; presses each new dialog's positive button. */
    private fun report(): Boolean {
        var changed = false
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        val toasts = app.shownToasts
        while (seenToasts < toasts.size) {
            println("Toast: ${toastText.get(shadowOf(toasts[seenToasts++]))}")
            changed = true
        }
        generateSequence { app.nextStartedActivity }.forEach {
            println("Started: ${it.component?.className ?: it.action} ${it.dataString.orEmpty()}".trimEnd())
            changed = true
        }
        for (dialog in ShadowDialog.getShownDialogs().toList()) {
            if (dialog in seenDialogs || !dialog.isShowing) continue
            seenDialogs += dialog
            changed = true
            val views = mutableListOf<View>()
            collect(dialog.window!!.decorView, views)
            // Ad images load from their URLs: give them up to 3 s before the dialog is read and closed.
            var waits = 0
            while (waits++ < 30 && views.any { it is ImageView && it.drawable == null }) {
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idle()
            }
            val texts = views.filter { it !is Button && it is TextView && it.text.isNotBlank() }.map { (it as TextView).text }
            val images = views.filter { it !is TextView && !it.contentDescription.isNullOrBlank() }.map {
                "(${it.contentDescription}${(it as? ImageView)?.drawable?.let { d -> ": ${d.intrinsicWidth}x${d.intrinsicHeight} image" }.orEmpty()})"
            }
            val buttons = views.filterIsInstance<Button>().filter { it.text.isNotBlank() }.map { "[${it.text}]" }
            println("Dialog: ${(texts + images + composeTexts(dialog.window!!.decorView) + buttons).joinToString(" | ")}")
            val positive = when (dialog) {
                is AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                is androidx.appcompat.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                else -> null
            }?.takeIf { it.isShown } ?: views.filterIsInstance<Button>().firstOrNull()
            if (positive != null) {
                println("  pressed [${positive.text}]")
                positive.performClick()
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
        return changed
    }

    private fun collect(view: View, out: MutableList<View>) {
        if (view.visibility != View.VISIBLE) return
        out += view
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    private fun composeTexts(view: View): List<String> {
        val roots = mutableListOf<View>()
        collect(view, roots)
        return roots.filterIsInstance<ViewRootForTest>().flatMap { texts(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
