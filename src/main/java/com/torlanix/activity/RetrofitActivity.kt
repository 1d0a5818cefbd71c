/*
 * Base activity for the app's screens that ties three jobs to the lifecycle. Rx requests handed to
 * addDisposable are disposed together in onDestroy. showLoading and hideLoading attach and detach
 * one lazily built overlay on the content view. Every toolbar set as the action bar gets the
 * subclass's getToolbarElevation.
 */
package com.torlanix.activity

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.torlanix.base.utils.ui.Elevation
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the app's screens: it disposes their requests on destroy, shows a progress overlay
 * over the content, and gives the action bar the screen's elevation.
 */
abstract class RetrofitActivity : AppCompatActivity() {
    private val disposables = CompositeDisposable()
    /**
     * Built on the first showLoading and reused after that, so the overlay is only ever created
     * once.
     */
    private var loadingOverlay: View? = null

    val appUpdateManager: AppUpdateManager by lazy { AppUpdateManagerFactory.create(this) }

    abstract fun getToolbarElevation(): Elevation

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun <T : View> findView(@IdRes id: Int): T = ActivityCompat.requireViewById(this, id)

    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
        // The elevation is scaled by screen density into pixels, e.g. 4 on a density-2.5 screen
        // gives 10; with a null toolbar there is no action bar and nothing is set.
        supportActionBar?.elevation = getToolbarElevation().dp * resources.displayMetrics.density
    }

    /** Covers the content with a progress indicator that also swallows touches. */
    fun showLoading() {
        val overlay = loadingOverlay ?: FrameLayout(this).apply {
            // Catches taps so they do not reach the content beneath the overlay.
            isClickable = true
            setBackgroundColor(Color.argb(0x33, 0, 0, 0))
            addView(ProgressBar(context), FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
        }.also { loadingOverlay = it }
        // Adding a view that already has a parent throws, so a repeat call while the overlay is
        // shown does nothing.
        if (overlay.parent == null) {
            findViewById<ViewGroup>(android.R.id.content).addView(overlay, -1, -1)
        }
    }

    fun hideLoading() {
        loadingOverlay?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }

    override fun onDestroy() {
        // clear disposes every pending request before the activity goes.
        disposables.clear()
        super.onDestroy()
    }
}
