package com.torlanix

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.torlanix.quasatra.HomePageMeta
import com.torlanix.quasatra.QuasaTraAppProvider
import com.torlanix.quasatra.QuasaTraInitInfo
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** QuasaTra init info with a home page at [path]. */
fun quasaTraHome(path: String = "/v2/official/home") = QuasaTraInitInfo(true, false, HomePageMeta(path, true))

/**
 * Launches MainActivity as the launcher would, with the given QuasaTra init info (none: classic
 * layout). With StubApiServer every check answers during the launch.
 */
fun launchMain(initInfo: QuasaTraInitInfo? = null, vararg extras: Pair<String, String>): ActivityController<MainActivity> {
    QuasaTraAppProvider.store(initInfo)
    val intent = launcherIntent()
    extras.forEach { (key, value) -> intent.putExtra(key, value) }
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idleMain() }
}

/** The intent the launcher starts MainActivity with, or with [link] the one that opens it from the link. */
fun launcherIntent(link: String? = null): Intent =
    (if (link == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER) else Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        .setClassName(ApplicationProvider.getApplicationContext(), MainActivity::class.java.name)

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** The texts of the dialog shown last (title, message, buttons), or empty when none shows. */
fun shownDialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)
    ?.let { texts(it.window!!.decorView) }.orEmpty()

private fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
