package app.util3

import android.content.Context
import android.content.res.Resources
import android.widget.LinearLayout
import kotlin.math.max
import kotlin.math.min

/**
 * Small list, string and layout helpers shared across the app. The list readers take an
 * offset from the end first: 1 is the last element, 2 the one before it.
 */
object CollectionUtils {

    /** The element [n] places from the end of [list] (1 = last); throws when the list is shorter. */
    @JvmStatic
    fun <T> getFromEnd(n: Int, list: List<T>): T {
        if (list.size < n || n < 1) throw NoSuchElementException("List has ${list.size} elements, asked for $n from the end.")
        return list[list.size - n]
    }

    /** Same as [getFromEnd]. */
    @JvmStatic
    fun <T> getNthFromEnd(n: Int, list: List<T>): T = getFromEnd(n, list)

    /** Same as [getFromEnd]. */
    @JvmStatic
    fun <T> getItem(n: Int, list: List<T>): T = getFromEnd(n, list)

    /** Same as [getFromEnd]. */
    @JvmStatic
    fun <T> elementAt(n: Int, list: List<T>): T = getFromEnd(n, list)

    /** Same as [getFromEnd]. */
    @JvmStatic
    fun <T> getAt(n: Int, list: List<T>): T = getFromEnd(n, list)

    /** The only element of [list], or null when it holds none or more than one. */
    @JvmStatic
    fun <T> singleOrNull(list: List<T>): T? = if (list.size == 1) list[0] else null

    /** Adds every element of [elements] to [target]. */
    @JvmStatic
    fun <T> addAll(elements: Iterable<T>, target: MutableCollection<in T>) {
        for (element in elements) target.add(element)
    }

    /** A new mutable list of [lines], in order. */
    @JvmStatic
    fun <T> fromLines(lines: List<T>): ArrayList<T> = ArrayList(lines)

    /** [message] followed by [value]: ('g', "Invalid hex digit ") gives "Invalid hex digit g". */
    @JvmStatic
    fun concat(value: Any?, message: String): String = message + value

    /** [message] followed by [number]. */
    @JvmStatic
    fun appendNumber(number: Int, message: String): String = message + number

    /**
     * Calls [block] with [map] cut into maps of at most 999 entries, so a query binding one
     * parameter per key stays within SQLite's limit.
     */
    @JvmStatic
    fun <K, V> forEachChunk(map: HashMap<K, V>, block: (HashMap<K, V>) -> Any?) {
        var chunk = HashMap<K, V>(999)
        for ((key, value) in map) {
            chunk[key] = value
            if (chunk.size == 999) {
                block(chunk)
                chunk = HashMap(999)
            }
        }
        if (chunk.isNotEmpty()) block(chunk)
    }

    /**
     * The largest preview side the camera sessions ask for: the screen's long side, at most 1920
     * pixels, since a bigger preview only costs memory.
     */
    @JvmStatic
    fun thresholdFor(@Suppress("UNUSED_PARAMETER") cameraId: Int): Int {
        val metrics = Resources.getSystem().displayMetrics
        return min(max(metrics.widthPixels, metrics.heightPixels), 1920)
    }

    /** A LinearLayout of [orientation] (0 horizontal, 1 vertical). */
    @JvmStatic
    fun createLinearLayout(context: Context, orientation: Int): LinearLayout =
        LinearLayout(context).apply { this.orientation = orientation }

    /** Same as [createLinearLayout]. */
    @JvmStatic
    fun createLayout(context: Context, orientation: Int): LinearLayout = createLinearLayout(context, orientation)

    /** Same as [createLinearLayout]. */
    @JvmStatic
    fun createColumn(context: Context, orientation: Int): LinearLayout = createLinearLayout(context, orientation)

    /** Same as [createLinearLayout]. */
    @JvmStatic
    fun newLinearLayout(context: Context, orientation: Int): LinearLayout = createLinearLayout(context, orientation)
}
