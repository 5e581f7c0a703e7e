/*
 * Holds one of several unrelated kinds of state in the same three slots, with the constructor
 * deciding what holder, count and limit mean. It serves as a table-driven state machine over a
 * Decoder, an array of Blocks that can be inverse-transformed and packed to bytes, a
 * dots-indicator scroll tracker that remembers the last selected and next dot, a growable array
 * stack, a window-insets listener that adds the top inset to a base height and top padding, and a
 * form-widget toggle check. A method only works on an instance built by the matching constructor;
 * otherwise its cast of holder throws. kind is only read by toString.
 */
package app.widgets

import android.content.Context
import android.content.res.XmlResourceParser
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.h1_2
import androidx.room.m_2
import app.history.BooleanTask
import app.history.PdfFormWidgets
import app.util3.Snapshot
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import androidx.constraintlayout.widget.R.styleable as Attributes2
import androidx.constraintlayout.widget.ConstraintSet as Binder
import core.Config
import android.graphics.drawable.GradientDrawable
import items.Item
import polynomial.Block
import transform.Dct
import ui.view.setViewWidth
import logging.Logger2

class PoolBuffer private constructor(val kind: Int, var holder: Any?, var count: Int, var limit: Int) : OnApplyWindowInsetsListener, BooleanTask {

    /**
     * holder starts null and count and limit at zero, so the first pushElement or pushIterator
     * call allocates the array.
     */
    constructor(kind: Int) : this(kind, null, 0, 0)

    /**
     * count is the number of Blocks and limit the size of the byte array toBytes returns.
     */
    constructor(config: Config) : this(5, null, 0, 0) {
        count = config.polyCount
        limit = config.encodedSize
        holder = Array(count) { Block(config) }
    }
    /**
     * The -1 values tell onPageScrolled that no earlier position has been recorded.
     */
    constructor(indicator: DotsIndicator) : this(6, indicator, -1, -1)
    constructor(field: Decoder) : this(0, field, 0, 0)
    constructor(handler: h1_2, page: Int, widget: Int) : this(7, handler, page, widget)
    /**
     * Attribute index 0 is read into count and index 1 into limit; each read defaults to the
     * current value, so a missing attribute leaves 0 or -1.
     */
    constructor(context: Context, parser: XmlResourceParser) : this(4, ArrayList<Any>(), 0, -1) {
        val array = context.obtainStyledAttributes(Xml.asAttributeSet(parser), Attributes2.State)
        val indexCount = array.indexCount
        for (i in 0 until indexCount) {
            val index = array.getIndex(i)
            when (index) {
                0 -> {
                    count = array.getResourceId(index, count)
                }

                1 -> {
                    limit = array.getResourceId(index, limit)
                    // For a layout resource, the layout is inflated and its constraints are cloned
                    // into a ConstraintSet.
                    val resourceTypeName: String = context.resources.getResourceTypeName(limit)
                    val resourceName: String = context.resources.getResourceName(limit)
                    if ("layout" == resourceTypeName) {
                        val constraintLayout: ConstraintLayout =
                            LayoutInflater.from(context).inflate(limit, null) as ConstraintLayout
                        val binder: Binder = Binder()
                        binder.clone(constraintLayout)
                    }
                }
            }
        }
        // The TypedArray is recycled only after every index has been read.
        array.recycle()
    }

    /**
     * count keeps the base height and limit the base top padding used by onApplyWindowInsets.
     */
    constructor(view: View, baseHeight: Int, basePaddingTop: Int) : this(3, view, baseHeight, basePaddingTop)
    fun toSnapshot(): Snapshot {
        // holder must be a String or null here.
        return Snapshot(count, holder as String?)
    }

    /**
     * count is the current state. The byte, masked to 0..255, picks a class from classTable; the
     * state plus class then picks the next state from stateTable, which is stored in count and
     * returned.
     */
    fun readBits4(code: Byte): Int {
        val symbol = holder as Decoder
        val byte = code.toInt() and 0xff

        // Each int of a table packs eight 4-bit entries.
        val decoded = (((symbol.classTable.data as IntArray)[byte shr 3]) shr
                ((byte and 7) shl 2) and 0xf)
        // Only from state 0 is limit set to the character length for the decoded class.
        if (count == 0) {
            limit = symbol.charLengths[decoded]
        }
        // With count 2, classCount 10 and class 3, index is 23: int 2 of the table, shifted right
        // by 28 to reach its last nibble.
        val index = count * symbol.classCount + decoded

        val readBit = ((symbol.stateTable.data as IntArray)[index shr 3]) shr
                ((index and 7) shl 2) and 0xf
        count = readBit
        return count
    }

    fun onPageScrolled(i: Int, f: Float) {
        var position = i + f
        val indicator = holder as DotsIndicator
        val lastIndex = (indicator.dots.size - 1).toFloat()
        // A position exactly on the last dot is pulled just below it, so with 4 dots 3.0 becomes
        // 2.9999, giving selected 2 and next 3.
        if (position == lastIndex) {
            position = lastIndex - 0.0001f
        }
        val selected = position.toInt()
        val next = selected + 1
        if (next <= lastIndex && selected >= 0) {
            val one = 1.0f
            // fraction is the progress from the selected dot toward the next one.
            val fraction = position % one
            val current = indicator.dots[selected] as ImageView
            val dotsSize = indicator.dotsSize
            val dotsSize1 = indicator.dotsSize
            // The next dot widens linearly; with dotsSize 10, width factor 3 and fraction 0.25 it
            // gets 10 + 20 × 0.25 = 15.
            setViewWidth(m_2.lerp(one, fraction, (indicator.dotsWidthFactor - one) * dotsSize1, dotsSize).toInt(), current)
            if (next >= 0 && next < indicator.dots.size) {
                val nextDot = indicator.dots[next] as ImageView
                val nextWidth = ((indicator.dotsWidthFactor - one) * indicator.dotsSize * fraction + indicator.dotsSize).toInt()
                setViewWidth(nextWidth, nextDot)
                val currentDrawable = current.background as GradientDrawable
                val nextDrawable = nextDot.background as GradientDrawable
                // Colors are only blended when the selected and normal colors differ.
                if (indicator.selectedDotColor != indicator.dotsColor) {
                    val currentColor: Int =
                        (indicator.argbEvaluator.evaluate(fraction, indicator.selectedDotColor, indicator.dotsColor) as Int)
                    val nextColor: Int =
                        (indicator.argbEvaluator.evaluate(fraction, indicator.dotsColor, indicator.selectedDotColor) as Int)
                    nextDrawable.setColor(nextColor)
                    // In progress mode dots at or before the pager's current item keep the
                    // selected color; pager must be set or the !! throws.
                    if (indicator.progressMode) {
                        val pager = indicator.pager
                        if (selected <= pager!!.currentItem) {
                            currentDrawable.setColor(indicator.selectedDotColor)
                        } else {
                            currentDrawable.setColor(currentColor)
                        }
                    } else {
                        currentDrawable.setColor(currentColor)
                    }
                }
            }
            indicator.invalidate()
            // count and limit still hold the selected and next dot from the previous call.
            val previous = count
            if (previous != -1) {
                // Moving forward past dots resets those between the old and new selection to
                // normal size and color.
                if (selected > previous) {
                    for (dot in Logger2.range(previous, selected)) {
                        refreshDot(dot)
                    }
                }
                val previousNext = limit
                // Moving back resets the old next dot and those from selected + 2 to it; old next
                // 5 and new selected 2 refresh dot 5, then 4 and 5.
                if (next < previousNext) {
                    refreshDot(previousNext)
                    for (dot in IntProgression.fromClosedRange(selected + 2, limit, 1)) {
                        refreshDot(dot)
                    }
                }
            }
            // Saved so the next call can tell which dots were left behind.
            count = selected
            limit = next
        }
    }

    /**
     * For each block, the first 256 coefficients are copied into a work array and run through
     * butterfly passes with len halving from 128 to 2. Each group of 2 × len entries takes the
     * next zeta, starting at index 1, so 1 + 2 + … + 64 = 127 zetas are used. The result replaces
     * the block's coefficients and is normalized.
     */
    fun inverseTransform() {
        for (i in 0..(count - 1)) {
            val block = (holder as Array<Block>).get(i)
            val coeffs: ShortArray = block.coeffs as ShortArray
            val work: ShortArray = ShortArray(256)
            coeffs.copyInto(work, 0, 0, 256)
            var zetaIndex = 1
            var len = 128
            while (len >= 2) {
                var start: Int = 0
                while (start < 256) {
                    val nextZeta: Int = zetaIndex + 1
                    val zeta: Short = Dct.zetas[zetaIndex]
                    var j = start
                    val end: Int = start + len
                    while (j < end) {
                        val k: Int = j + len
                        val t: Short = Dct.reduce(work[k] * zeta)
                        // t is computed from work[k] first, and work[k] is written before work[j],
                        // so both lines use the old work[j].
                        work[k] = (work[j] - t).toShort()
                        work[j] = (work[j] + t).toShort()
                        j++
                    }
                    // Skips the upper half of the group, which the inner loop already wrote.
                    start = j + len
                    zetaIndex = nextZeta
                }
                len = len shr 1
            }
            block.coeffs = work
            block.normalize()
        }
    }

    /**
     * Full or absent arrays grow: the first to 10 slots, later by half the current limit clamped
     * to 20..4000, so 10 becomes 30, then 50, then 75.
     */
    fun pushElement(item: Item) {
        if (count < limit) {
            (holder as Array<Item?>)[count++] = item
            return
        }

        holder = if (holder == null) {
            limit = 10
            arrayOfNulls<Item>(limit)
        } else {
            limit += Math.min(4000, Math.max(20, limit shr 1))
            (holder as Array<Item?>).copyOf(limit)
        }
        (holder as Array<Item?>)[count++] = item
    }

    /**
     * Same growth rule as pushElement, holding iterators instead of items.
     */
    fun pushIterator(it: Iterator<*>) {
        if (count < limit) {
            (holder as Array<Iterator<*>?>)[count++] = it
            return
        }
        holder = if (holder == null) {
            limit =
                10
            arrayOfNulls<Iterator<*>>(limit)
        } else {
            limit += Math.min(4000, Math.max(20, limit shr 1))
            (holder as Array<Iterator<*>?>).copyOf(limit)
        }
        (holder as Array<Iterator<*>?>)[count++] = it
    }

    /**
     * Resets the dot to the base width and lets the indicator recompute its color.
     */
    fun refreshDot(position: Int) {
        val indicator = holder as DotsIndicator
        val dot = indicator.dots[position] as View
        setViewWidth(indicator.dotsSize.toInt(), dot)
        indicator.refreshDotColor(position)
    }

    /**
     * Each block fills 384 bytes at offset i × 384, so limit must be at least count × 384 or
     * copyInto throws.
     */
    fun toBytes(): ByteArray {
        val out = ByteArray(limit)
        for (i in 0..(count - 1)) {
            val block = (holder as Array<Block>)[i]
            val packed = ByteArray(384)
            for (k in 0..255) {
                val coeffs = block.coeffs as ShortArray
                // Subtract, then add back only if the result went negative: 3330 becomes 1, while
                // 100 drops to -3229 and returns to 100. The coefficients are changed in place.
                coeffs[k] = (coeffs[k] - 3329).toShort()
                coeffs[k] = (coeffs[k] + ((coeffs[k].toInt() shr 15) and 3329)).toShort()
            }
            // Two 12-bit coefficients go into three bytes.
            for (pair in 0..127) {
                val first: Int = pair * 2
                val coeffs = block.coeffs as ShortArray
                val low = coeffs[first]
                val high: Short = coeffs[first + 1]
                val base: Int = pair * 3
                packed[base] = low.toByte()
                // For low 0xABC and high 0x123 the three bytes are 0xBC, 0x3A and 0x12.
                packed[base + 1] = ((low.toInt() shr 8) or (high.toInt() shl 4)).toByte()
                packed[base + 2] = (high.toInt() shr 4).toByte()
            }
            val j: Int = i * 384
            packed.copyInto(out, j, 0, packed.size)
        }
        return out
    }

    /**
     * The inset is added to the stored base values each time, so repeated calls don't stack; base
     * height 56 with a 24 inset gives 80. A negative base height leaves the height unchanged.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val topInset = insets.getInsets(7).top
        val target = holder as View
        if (count >= 0) {
            val layoutParams = target.layoutParams
            layoutParams.height = count + topInset
            target.layoutParams = layoutParams
        }
        target.setPadding(
            target.paddingLeft,
            limit + topInset, target.paddingRight, target.paddingBottom
        )
        return insets
    }


    /**
     * The returns inside the block exit run itself. The result is false for a missing, read-only
     * or non-toggle widget, or a negative state. Otherwise it is true when the stored state
     * disagrees with checked: state 1 with checked false gives true.
     */
    override fun run(): Boolean {
        val widgets: PdfFormWidgets = (holder as h1_2).a as PdfFormWidgets
        val page = count
        val widget = limit
        synchronized(widgets.lock) {
            widgets
                .findWidget(page, widget)?.run {
                    if (group.readOnly || !group.isToggle()) return false
                    val isOn = group.checked
                    val state = (widgets.core.widgetState(page, group.index))
                    return state >= 0 && (state != 0) != isOn
                }
            return false
        }
    }

    override fun toString(): String {
        return when (kind) {
            // Blocks are listed as "[a, b]"; any other kind falls back to the default text.
            5 -> {
                val nLimit = count
                val sb = StringBuffer()
                sb.append('[')
                for (i in 0..(nLimit - 1)) {
                    sb.append((holder as Array<Block>).get(i).toString())
                    if (i != nLimit - 1) {
                        sb.append(",")
                        sb.append(" ")
                    }
                }
                sb.append(']')
                sb.toString()
            }

            else -> super.toString()
        }
    }
}
