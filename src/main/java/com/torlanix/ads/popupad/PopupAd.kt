/*
 * Shows one PopupAdWrapper as a dialog. newInstance keeps the wrapper in a field rather than in
 * arguments, so a dialog the system recreates has none and dismisses itself in onCreate.
 * onCreateView stacks the ad content above a close button, and dismissing runs the setOnDismiss
 * callback.
 */
package com.torlanix.ads.popupad

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.net.toUri
import androidx.fragment.app.DialogFragment
import coil3.load
import com.torlanix.R
import com.torlanix.ads.google.NyGoogleAdView

/** The popup ad: an image that opens its link when tapped, or a loaded ad-manager view, above a close button. */
class PopupAd : DialogFragment() {
    private var wrapper: PopupAdWrapper? = null
    private var onDismiss: () -> Unit = {}
    /**
     * Must be set before the view is built; without it, a GoogleAdManagerPopupAd shows only the
     * close button.
     */
    private var googleAdView: NyGoogleAdView? = null

    fun setOnDismiss(onDismiss: () -> Unit) {
        this.onDismiss = onDismiss
    }

    fun setGoogleAdView(view: NyGoogleAdView) {
        googleAdView = view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated popup has lost its ad.
        if (wrapper == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        when (val content = wrapper?.content) {
            is ImagePopupAd -> layout.addView(ImageView(context).apply {
                adjustViewBounds = true
                contentDescription = getString(R.string.popup_ad_image)
                load(content.imageUrl)
                // An empty or missing link leaves the image with no click listener.
                content.linkUrl?.takeIf { it.isNotEmpty() }?.let { link ->
                    setOnClickListener {
                        // runCatching keeps a link that no app can open from crashing the dialog,
                        // which is dismissed either way.
                        runCatching { startActivity(Intent(Intent.ACTION_VIEW, link.toUri())) }
                        dismiss()
                    }
                }
            })
            is GoogleAdManagerPopupAd -> googleAdView?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                // It is detached from any earlier parent first, since adding a view that already
                // has a parent throws.
                layout.addView(it)
            }
            null -> {}
        }
        layout.addView(Button(context).apply {
            setText(R.string.popup_ad_close)
            setOnClickListener { dismiss() }
        })
        return layout
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the fragment's own dismiss handling.
        onDismiss()
    }

    companion object {
        fun newInstance(wrapper: PopupAdWrapper): PopupAd = PopupAd().apply { this.wrapper = wrapper }
    }
}
