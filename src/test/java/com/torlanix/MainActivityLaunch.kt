package com.torlanix

import android.app.Dialog
import android.content.Intent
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
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(ApplicationProvider.getApplicationContext(), MainActivity::class.java.name)
    extras.forEach { (key, value) -> intent.putExtra(key, value) }
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idleMain() }
}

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
