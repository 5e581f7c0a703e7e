/*
 * Renders a conversion tool's format route as views inside a LinearLayout. bind picks a list of
 * format visuals from the tool id and the expanded and chained flags, and clears the container. It
 * then adds either one compact symbol or a row of nodes separated by arrow images. format maps
 * each label to icon, tint and background resources, and node, symbol and arrow build the views,
 * sized in density pixels through dp. Nothing is kept between calls, so each bind rebuilds the
 * container from scratch.
 */
package com.sysafen.ezteditor.feature.tools

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

internal object FormatRouteBinder {
    fun bind(
        container: LinearLayout,
        toolId: ConversionToolId,
        expanded: Boolean = true,
        chained: Boolean = false
    ) {
        // The when expression must cover every ConversionToolId, and only PDF_DOCUMENT reads the
        // flags. chained is checked before expanded, so chained=true with expanded=false still
        // yields the four-format list.
        val formats = when (toolId) {
            ConversionToolId.PDF_DOCUMENT -> when {
                chained -> listOf(format("PDF"), format("DOCX"), format("HWPX"), format("ODT"))
                expanded -> listOf(format("PDF"), format("DOCX"), format("HWPX"))
                else -> listOf(format("DOCX"))
            }
            ConversionToolId.PDF_SLIDES -> listOf(format("PPTX"))
            ConversionToolId.PDF_SHEET -> listOf(format("PDF"), format("XLSX"), format("CSV"))
            ConversionToolId.SEARCHABLE -> listOf(format("PDF"))
            ConversionToolId.OFFICE_PDF -> listOf(format("PDF"))
            ConversionToolId.HANCOM -> listOf(format("한컴"))
            ConversionToolId.LEGACY -> listOf(format("97–03"))
            ConversionToolId.ODF -> listOf(format("ODF"))
            ConversionToolId.BATCH -> listOf(format("BATCH"))
        }
        // Clearing first makes repeated bind calls on the same container replace the previous
        // route instead of appending to it.
        container.removeAllViews()
        // In collapsed, unchained mode only the first format is shown, as a symbol. For
        // PDF_DOCUMENT that is DOCX and for PDF_SHEET it is PDF. first() needs a non-empty list,
        // which every branch above supplies.
        if (!expanded && !chained) {
            container.addView(symbol(container.context, formats.first()))
            return
        }
        formats.forEachIndexed { index, visual ->
            // In a chain only the first step gets an arrow; the remaining targets follow with a small gap.
            if (index > 0 && (!chained || index == 1)) container.addView(arrow(container.context, chained))
            val node = node(container.context, visual, chained)
            // Example: a chained PDF_DOCUMENT gives PDF, arrow, DOCX, then HWPX and ODT, each with
            // a 5dp start margin. An unchained, expanded PDF_SHEET gives PDF, arrow, XLSX, arrow,
            // CSV.
            if (chained && index > 1) {
                (node.layoutParams as LinearLayout.LayoutParams).marginStart = container.context.dp(5)
            }
            container.addView(node)
        }
    }

    /**
     * The arrow is decorative, so it has no content description. Chained arrows are 24dp wide with
     * 3dp side margins, against 13dp and 1dp otherwise.
     */
    private fun arrow(context: Context, chained: Boolean): ImageView = ImageView(context).apply {
        setImageResource(R.drawable.tools_ic_arrow)
        imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.tools_primary))
        layoutParams = LinearLayout.LayoutParams(
            context.dp(if (chained) 24 else 13),
            context.dp(14)
        ).apply {
            marginStart = context.dp(if (chained) 3 else 1)
            marginEnd = context.dp(if (chained) 3 else 1)
        }
        contentDescription = null
    }

    /**
     * The view is inflated with no parent, so it is added without explicit layout params. Its
     * label gets a rounded 7dp pill filled with the format color and a 2dp stroke in the surface
     * color.
     */
    private fun symbol(context: Context, visual: FormatVisual): View = (LayoutInflater.from(context)
        .inflate(R.layout.tools_item_format_symbol, null) as FrameLayout)
        .apply {
            findViewById<FrameLayout>(R.id.tools_symbol_surface).setBackgroundResource(visual.background)
            findViewById<ImageView>(R.id.tools_format_icon).apply {
                setImageResource(visual.icon)
                imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, visual.color))
            }
            findViewById<TextView>(R.id.tools_format_label).apply {
                text = visual.label
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = context.dp(7).toFloat()
                    setColor(ContextCompat.getColor(context, visual.color))
                    setStroke(context.dp(2), ContextCompat.getColor(context, R.color.tools_surface))
                }
            }
        }

    /**
     * Because the view is inflated with no parent, its size is set here: 43x47dp when chained,
     * 42x48dp otherwise.
     */
    private fun node(context: Context, visual: FormatVisual, chained: Boolean): View = (LayoutInflater.from(context)
        .inflate(R.layout.tools_item_format_node, null) as LinearLayout)
        .apply {
            layoutParams = LinearLayout.LayoutParams(
                context.dp(if (chained) 43 else 42),
                context.dp(if (chained) 47 else 48)
            )
            setBackgroundResource(visual.background)
            findViewById<ImageView>(R.id.tools_format_icon).apply {
                setImageResource(visual.icon)
                imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, visual.color))
            }
            findViewById<TextView>(R.id.tools_format_label).apply {
                text = visual.label
                setTextColor(ContextCompat.getColor(context, visual.color))
            }
        }

    /**
     * HWPX and 한컴 share resources, as do ODF and ODT. Any unmatched label, including BATCH, falls
     * to the primary batch styling.
     */
    private fun format(label: String): FormatVisual = when (label) {
        "PDF" -> FormatVisual(label, R.drawable.tools_ic_document, R.color.tools_pdf, R.drawable.tools_bg_node_pdf)
        "DOCX" -> FormatVisual(label, R.drawable.tools_ic_document, R.color.tools_word, R.drawable.tools_bg_node_word)
        "HWPX" -> FormatVisual(label, R.drawable.tools_ic_hancom, R.color.tools_hancom, R.drawable.tools_bg_node_hancom)
        "한컴" -> FormatVisual(label, R.drawable.tools_ic_hancom, R.color.tools_hancom, R.drawable.tools_bg_node_hancom)
        "XLSX" -> FormatVisual(label, R.drawable.tools_ic_sheet, R.color.tools_sheet, R.drawable.tools_bg_node_sheet)
        "CSV" -> FormatVisual(label, R.drawable.tools_ic_sheet, R.color.tools_sheet, R.drawable.tools_bg_node_csv)
        "PPTX" -> FormatVisual(label, R.drawable.tools_ic_slides, R.color.tools_slide, R.drawable.tools_bg_node_slide)
        "ODF", "ODT" -> FormatVisual(label, R.drawable.tools_ic_odf, R.color.tools_odf, R.drawable.tools_bg_node_odf)
        "97–03" -> FormatVisual(label, R.drawable.tools_ic_archive, R.color.tools_slate, R.drawable.tools_bg_node_slate)
        else -> FormatVisual(label, R.drawable.tools_ic_batch, R.color.tools_primary, R.drawable.tools_bg_node_primary)
    }

    /**
     * Converts dp to pixels and truncates the result. At density 2.625, 7dp becomes 18.375, which
     * is stored as 18px.
     */
    private fun android.content.Context.dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * The color resource tints the icon and the label, and background styles the node or symbol
     * surface.
     */
    private data class FormatVisual(
        val label: String,
        @param:DrawableRes val icon: Int,
        @param:ColorRes val color: Int,
        @param:DrawableRes val background: Int
    )
}
