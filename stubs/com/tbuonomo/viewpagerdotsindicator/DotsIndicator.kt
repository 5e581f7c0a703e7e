// Stand-in for the ViewPager dots indicator (com.tbuonomo:dotsindicator 5.x, whose Compose BOM no
// registry serves; 4.2 from Central names its members otherwise), under the library's member names
// (dots, dotsWidthFactor, progressMode, argbEvaluator, refreshDotColor, Pager.currentItem and
// setCurrentItem), which the app's page listener (app.widgets.PoolBuffer) and click handler use;
// the scrolling itself is followed by this view's own listener, as the library's does.
package com.tbuonomo.viewpagerdotsindicator

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

/**
 * A row of round dots, one per page of the attached pager; the current page's dot is
 * [dotsWidthFactor] times wider and drawn in [selectedDotColor]. While the pager scrolls, the two
 * dots between which it moves trade width and colour in proportion to the scroll offset.
 */
class DotsIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** The pager the dots follow. */
    interface Pager {
        /** Number of pages. */
        val count: Int

        /** The page now shown (ViewPager.getCurrentItem). */
        val currentItem: Int

        /** Moves to [item], smoothly when [smoothScroll] (ViewPager.setCurrentItem). */
        fun setCurrentItem(item: Int, smoothScroll: Boolean)
    }

    /** One ImageView per page, in page order. */
    val dots = ArrayList<ImageView>()

    /** Whether tapping a dot moves the pager to its page. */
    var dotsClickable = true

    /** Colour of the dots that are not selected. */
    var dotsColor = DEFAULT_POINT_COLOR

    /** Colour of the selected dot (and, in progress mode, of the dots before it). */
    var selectedDotColor = DEFAULT_POINT_COLOR

    /** Diameter of a dot in pixels (16 dp). */
    var dotsSize = dp(16f)

    private val dotsCornerRadius = dotsSize / 2
    private val dotsSpacing = dp(4f)

    /** Width of the selected dot as a multiple of [dotsSize]. */
    @JvmField
    var dotsWidthFactor = DEFAULT_WIDTH_FACTOR

    /** Progress mode: the dots before the selected one also keep the selected colour. */
    @JvmField
    var progressMode = false

    /** Blends the two colours while the pager is between pages. */
    @JvmField
    val argbEvaluator = ArgbEvaluator()

    var pager: Pager? = null

    private val row = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
    }

    init {
        addView(row, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Follows [viewPager]: one dot per page of its adapter (set the adapter first), the current
     * page's dot selected, and the dots following the pages as they scroll.
     */
    fun attachTo(viewPager: ViewPager) {
        val target = object : Pager {
            override val count: Int
                get() = viewPager.adapter?.count ?: 0

            override val currentItem: Int
                get() = viewPager.currentItem

            override fun setCurrentItem(item: Int, smoothScroll: Boolean) =
                viewPager.setCurrentItem(item, smoothScroll)
        }
        pager = target
        row.removeAllViews()
        dots.clear()
        for (index in 0 until target.count) {
            addDot(index)
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                onScrolled(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                for (index in dots.indices) {
                    if (index != position) {
                        setDotWidth(dots[index], dotsSize)
                    }
                    refreshDotColor(index)
                }
            }
        })
        for (index in dots.indices) {
            refreshDotColor(index)
        }
    }

    /**
     * Redraws the dots from [pager] (the library's refreshDots): one dot per page, the current
     * one wide and in [selectedDotColor]. Does nothing while no pager is set.
     */
    fun refreshDots() {
        val target = pager ?: return
        row.removeAllViews()
        dots.clear()
        for (index in 0 until target.count) {
            addDot(index)
        }
        for (index in dots.indices) {
            refreshDotColor(index)
        }
    }

    /**
     * Between page [position] and the next, at [offset] (0 to 1), the current dot shrinks from
     * the wide size to the plain one while the next grows, and their colours blend the same way.
     * Example: factor 2.5, size 16 px, offset 0.5: both dots are 28 px wide.
     */
    private fun onScrolled(position: Int, offset: Float) {
        if (position < 0 || position >= dots.size) return
        val current = dots[position]
        val wide = dotsSize * dotsWidthFactor
        setDotWidth(current, wide - (wide - dotsSize) * offset)
        val next = position + 1
        if (next < dots.size) {
            val nextDot = dots[next]
            setDotWidth(nextDot, dotsSize + (wide - dotsSize) * offset)
            if (selectedDotColor != dotsColor) {
                val currentColor = argbEvaluator.evaluate(offset, selectedDotColor, dotsColor) as Int
                val nextColor = argbEvaluator.evaluate(offset, dotsColor, selectedDotColor) as Int
                (nextDot.background as GradientDrawable).setColor(nextColor)
                val keepSelected = progressMode && position <= (pager?.currentItem ?: 0)
                (current.background as GradientDrawable).setColor(if (keepSelected) selectedDotColor else currentColor)
            }
        }
        invalidate()
    }

    private fun setDotWidth(dot: ImageView, width: Float) {
        val params = dot.layoutParams
        params.width = width.toInt()
        dot.layoutParams = params
    }

    private fun addDot(index: Int) {
        val dot = ImageView(context)
        val selected = index == pager?.currentItem
        val width = if (selected) dotsSize * dotsWidthFactor else dotsSize
        val params = LinearLayout.LayoutParams(width.toInt(), dotsSize.toInt())
        params.setMargins(dotsSpacing.toInt(), 0, dotsSpacing.toInt(), 0)
        dot.layoutParams = params
        dot.background = GradientDrawable().apply { cornerRadius = dotsCornerRadius }
        dot.setOnClickListener {
            val target = pager
            if (dotsClickable && target != null && index < target.count) {
                target.setCurrentItem(index, true)
            }
        }
        dots.add(dot)
        row.addView(dot)
    }

    /**
     * Gives the dot at [index] its resting colour: [selectedDotColor] when it is the current
     * page (or before it in progress mode), else [dotsColor].
     */
    fun refreshDotColor(index: Int) {
        val dot = dots[index]
        val background = dot.background as GradientDrawable
        val current = pager?.currentItem ?: 0
        if (index == current || (progressMode && index < current)) {
            background.setColor(selectedDotColor)
        } else {
            background.setColor(dotsColor)
        }
        dot.invalidate()
    }

    private fun dp(value: Float): Float = value * context.resources.displayMetrics.density

    companion object {
        const val DEFAULT_POINT_COLOR = Color.CYAN
        const val DEFAULT_WIDTH_FACTOR = 2.5f
    }
}
