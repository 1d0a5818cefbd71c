/*
 * Shows a list of tag strings as small labels that wrap across rows. Each setTags call empties
 * this view and adds one new FlowLayout that fills the width. It then inflates one TextView per
 * string into that FlowLayout. Each label gets its own GradientDrawable with the given colours, a
 * 1dp stroke, and a corner radius read from the custom UI config at that moment.
 */
package com.torlanix.product.firstscreen.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.UiUtils
import com.torlanix.product.ui.FlowLayout

class ProductTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // Square corners when the custom UI config asks for them, otherwise 2dp
    private val cornerRadius: Float
        get() = if (NyConfigV2.CustomUi.instance.isSquareCorner()) UiUtils.dpToPx(0f, context.resources.displayMetrics).toFloat() else UiUtils.dpToPx(2f, context.resources.displayMetrics).toFloat()

    /**
     * The stroke colour defaults to the same colour as the background, so by default the border
     * cannot be seen.
     */
    @JvmOverloads
    fun setTags(
        data: List<String>,
        @ColorInt textColor: Int = CmsColor.getInstance().tagTextColor(),
        textSizeDp: Float = 12f,
        @ColorInt backgroundColor: Int = CmsColor.getInstance().tagBackgroundColor(),
        @ColorInt backgroundStrokeColor: Int = CmsColor.getInstance().tagBackgroundColor(),
    ) {
        // Clearing first means a repeat call replaces the old tags instead of adding to them. An
        // empty list leaves only an empty FlowLayout.
        this.removeAllViews()
        val flowLayout = FlowLayout(context)
        flowLayout.setItemSideMargin(UiUtils.getDimensionPixelSize(com.torlanix.module.base.R.dimen.small_margin_right))
        flowLayout.setItemBottomMargin(UiUtils.getDimensionPixelSize(com.torlanix.module.base.R.dimen.small_margin_bottom))
        val flowLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        flowLayout.layoutParams = flowLayoutParams
        addView(flowLayout)
        val inflater = LayoutInflater.from(context)
        for (tagName in data) {
            // Passing this as the parent with attachToRoot false sizes the label from its layout
            // without attaching it here. It is added to flowLayout below.
            val textView = inflater.inflate(
                com.torlanix.R.layout.layout_product_tag_textview,
                this,
                false
            ) as TextView

            textView.setTextColor(textColor)
            // The value is converted with dpToSp before it is set, so the default 12f is treated
            // as dp, not sp.
            textView.textSize = UiUtils.dpToSp(textSizeDp, context.resources.displayMetrics)
            // Each tag gets its own drawable, so labels never share one background instance.
            val bg = GradientDrawable()
            bg.setStroke(
                UiUtils.dpToPx(1f, context.resources.displayMetrics),
                backgroundStrokeColor
            )
            bg.setColor(backgroundColor)
            bg.cornerRadius = cornerRadius
            textView.background = bg
            textView.text = tagName
            flowLayout.addView(textView)
        }
    }
}
