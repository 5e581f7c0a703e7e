/*
 * Pairs an abstract base, whose subclasses implement compare-and-set and waiter hooks over
 * ResolvableFuture, WaiterNode and ListenerNode values plus node, error and argument hooks, with a
 * companion of static helpers. The largest group is directional focus geometry on Rects:
 * overlapsInDirection and getDirectionalDistance feed beamBeats, beside isCandidate and
 * getCenterDistance, and each of them rejects a direction outside the four FOCUS_ constants with
 * IllegalArgumentException. A second group hashes a tree: computeRoot pairs nodes level by level
 * and passes each pair, with a fresh RootNode address, to combineNodes. The rest build
 * SerialDescriptor objects, filters and proxies, log screen changes, and hold shared mutable
 * fields.
 */
package reflow

import app.analytics2.AnalyticsLogger
import android.app.UiModeManager
import android.graphics.Rect
import android.view.View
import arrays.ArrayConversions
import util.ByteUtils
import app.viewer.DocumentViewFactory
import kotlinx.serialization.descriptors.SerialDescriptor as ClassDescriptor
import descriptors.SerialDescriptor
import descriptors.SerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import app.enums.EnumEntriesList
import filters.SetFilter
import app.util3.CollectionUtils
import kotlin.jvm.functions.Function1
import futures.ListenerNode
import futures.ResolvableFuture
import futures.WaiterNode
import hashing.HashFunction
import nodes.ViewNode
import params.ParamSpec
import session.AppSession
import app.support2.InputUcsArgs
import tree.NativeAdLoadHandle
import tree.NativeAdLoaderListener
import tree.NodeBuilder
import tree.NodeDescriptor
import tree.RootNode
import tree.TreeNode
import app.widget.ViewDragUtils
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.security.InvalidAlgorithmParameterException
import javax.crypto.Cipher

/**
 * The Int constructor ignores its argument and delegates to the no-arg one.
 */
abstract class ReflowUtils() {

    constructor(flag: Int) : this()

    /**
     * True exactly when the subclass's getNode returns non-null.
     */
    open fun hasNode(): Boolean {
        return getNode() != null
    }

    abstract fun setWaiterThread(waiter: WaiterNode?, thread: Thread?)

    abstract fun compareAndSetListeners(future: ResolvableFuture?, expect: ListenerNode?, update: ListenerNode?): Boolean

    abstract fun compareAndSetValue(future: ResolvableFuture?, expect: Any?, update: Any?): Boolean

    abstract fun compareAndSetWaiters(future: ResolvableFuture?, expect: WaiterNode?, update: WaiterNode?): Boolean

    abstract fun getNode(): ViewNode?

    abstract fun handleError(error: Throwable?)

    abstract fun handleArgs(args: InputUcsArgs?)

    abstract fun setWaiterNext(waiter: WaiterNode?, next: WaiterNode?)

    companion object {
        // Public and mutable, so any caller may change the default of 2 for all later readers.
        @JvmField
        var defaultLevel = 2

        // Volatile, so a factory written on one thread is seen by reads on other threads;
        // uiModeManager below has no such guarantee.
        @Volatile
        @JvmField
        var surfaceFactory: DocumentViewFactory? = null

        @JvmField
        var uiModeManager: UiModeManager? = null

        /**
         * Hashes two child nodes of equal height into their parent node.
         */
        @JvmStatic
        fun combineNodes(
            ucs: InputUcsArgs,
            left: TreeNode?,
            right: TreeNode?,
            nodeDesc: NodeDescriptor
        ): TreeNode {
            // Nulls are rejected with explicit messages before any height or data is read.
            if (left == null) throw NullPointerException("left == null")
            val height = left.height
            if (right == null) throw NullPointerException("right == null")
            // check throws IllegalStateException when the two heights differ.
            check(height == right.height) { "height of both nodes must be equal" }
            val keySource = ucs.key as ByteArray
            val hashFunction = ucs.hash as HashFunction
            val key = ByteUtils.copyBytes(keySource)
            var obj = nodeDesc
            // The address is rebuilt with padding 0, then 1, then 2, and each version's bytes go
            // through prf with the same key to give the node key and then the left and right
            // masks. All other fields are copied unchanged, except that the NativeAdLoadHandle
            // path has no index to copy. A descriptor of any other type is used as given for all
            // three prf calls.
            if (obj is RootNode) {
                val builder = NodeBuilder(0)
                builder.height = obj.height
                builder.seed = obj.seed
                builder.level = obj.level
                builder.counter = obj.counter
                builder.index = obj.index
                builder.padding = 0
                obj = RootNode(builder)
            } else if (obj is NativeAdLoadHandle) {
                val builder = NativeAdLoaderListener()
                builder.height = obj.height
                builder.seed = obj.seed
                builder.level = obj.level
                builder.counter = obj.counter
                builder.padding = 0
                obj = NativeAdLoadHandle(builder)
            }
            val nodeKey = hashFunction.prf(key, obj.toBytes())
            if (obj is RootNode) {
                val builder = NodeBuilder(0)
                builder.height = obj.height
                builder.seed = obj.seed
                builder.level = obj.level
                builder.counter = obj.counter
                builder.index = obj.index
                builder.padding = 1
                obj = RootNode(builder)
            } else if (obj is NativeAdLoadHandle) {
                val builder = NativeAdLoaderListener()
                builder.height = obj.height
                builder.seed = obj.seed
                builder.level = obj.level
                builder.counter = obj.counter
                builder.padding = 1
                obj = NativeAdLoadHandle(builder)
            }
            val leftMask = hashFunction.prf(key, obj.toBytes())
            if (obj is RootNode) {
                val builder = NodeBuilder(0)
                builder.height = obj.height
                builder.seed = obj.seed
                builder.level = obj.level
                builder.counter = obj.counter
                builder.index = obj.index
                builder.padding = 2
                obj = RootNode(builder)
            } else if (obj is NativeAdLoadHandle) {
                val builder = NativeAdLoaderListener()
                builder.height = obj.height
                builder.seed = obj.seed
                builder.level = obj.level
                builder.counter = obj.counter
                builder.padding = 2
                obj = NativeAdLoadHandle(builder)
            }
            val rightMask = hashFunction.prf(key, obj.toBytes())
            // in holds the left data XORed with leftMask followed by the right data XORed with
            // rightMask. With a digestSize of 32, bytes 0 to 31 come from the left child and bytes
            // 32 to 63 from the right. Each mask and each data array must be at least digestSize
            // long, or indexing throws.
            val bytes = (ucs.params as ParamSpec).digestSize
            val inputLength = bytes * 2
            val `in` = ByteArray(inputLength)
            for (i in 0 until bytes) {
                `in`[i] = (ViewDragUtils.cloneBytes(left.data)[i].toInt() xor leftMask[i].toInt()).toByte()
            }
            for (i in 0 until bytes) {
                `in`[i + bytes] = (ViewDragUtils.cloneBytes(right.data)[i].toInt() xor rightMask[i].toInt()).toByte()
            }
            // These checks tie the params digest size to the hash function's own. nodeKey must
            // match it exactly and in must be twice it, so a ParamSpec and HashFunction that
            // disagree fail here with IllegalArgumentException.
            val keyLength = hashFunction.digestSize
            if (nodeKey.size != keyLength) {
                throw IllegalArgumentException("wrong key length")
            }
            if (inputLength != keyLength * 2) {
                throw IllegalArgumentException("wrong in length")
            }
            val hashed = hashFunction.hash(nodeKey, 1, `in`)
            // The parent keeps the children's height value rather than a larger one, so nodes
            // combined from height-0 leaves stay at height 0 and the equal-height check keeps
            // passing.
            return TreeNode(height, hashed)
        }

        // Worked cases with both lists present: an item in both passes because the whitelist wins,
        // an item in neither passes, and an item only in the blacklist fails.
        @JvmStatic
        fun filterMatch(item: Any?, whitelist: Collection<Any?>?, blacklist: Collection<Any?>?): Boolean {
            // If both lists are null, nothing passes.
            if (whitelist == null && blacklist == null) {
                return false
            }

            // Special case: If blacklist is null, then this is a whitelist. The element must be in the
            // whitelist to be allowed
            if (blacklist == null) {
                return whitelist!!.contains(item)
            }

            // Special case: If whitelist is null, then this is a blacklist. The element must not be in
            // the blacklist to pass
            if (whitelist == null) {
                return !blacklist.contains(item)
            }

            // Else both blacklist and whitelist have values. The element must not be in the blacklist
            // or it must be in the whitelist.
            return !blacklist.contains(item) || whitelist.contains(item)
        }

        // Blank names and a repeat of the stored screen name do nothing. Otherwise the previous
        // screen's name, its event count and the time spent on it are logged together with the new
        // name.
        @JvmStatic
        fun recordScreen(screen: String) {
            if (!screen.isBlank()) {
                val prefs = AppSession.getPreferences()
                val name = prefs.nameScreen
                if (name != screen) {
                    val changeTime = prefs.screenChangeTime
                    // A negative stored change time yields 0; otherwise the result is the elapsed
                    // milliseconds since that time, for example 4000 when it was stored 4000 ms
                    // ago.
                    val timeScreen = if (changeTime < 0L) 0L else System.currentTimeMillis() - changeTime
                    // The count is looked up for the previous screen name and defaults to 0 when
                    // absent; a stored value that is not a Long makes the cast throw.
                    val storedCount = AnalyticsLogger.eventMap[name] as Long?
                    val countScreen = storedCount ?: 0L
                    // The new name is stored before logging, so a second call with the same screen
                    // returns early.
                    prefs.nameScreen = screen
                    AnalyticsLogger.logScreenGo(name, screen, countScreen, timeScreen)
                    return
                }
            }
        }

        /**
         * Checks whether [rect1] lies in the beam of [source] in [direction] while [rect2] does not,
         * and [rect1] is the closer one.
         */
        @JvmStatic
        fun beamBeats(direction: Int, source: Rect, rect1: Rect, rect2: Rect): Boolean {
            // rect1 must be in the beam and rect2 outside it, or the result is false.
            val rect1InBeam = overlapsInDirection(direction, source, rect1)
            if (!overlapsInDirection(direction, source, rect2) && rect1InBeam) {
                // Returns true at once when rect2 is not entirely beyond source in that direction;
                // for FOCUS_UP, for example, this happens when rect2.bottom lies below source.top.
                when (direction) {
                    View.FOCUS_LEFT -> if (source.left < rect2.right) return true
                    View.FOCUS_UP -> if (source.top < rect2.bottom) return true
                    View.FOCUS_RIGHT -> if (source.right > rect2.left) return true
                    View.FOCUS_DOWN -> if (source.bottom > rect2.top) return true
                    else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                }
                // Left and right reach the final true with no distance test, while up and down
                // compare rect1's gap against rect2's far-edge distance.
                if (direction != View.FOCUS_LEFT && direction != View.FOCUS_RIGHT) {
                    val distance = getDirectionalDistance(direction, source, rect1)
                    val from: Int
                    val to: Int
                    when (direction) {
                        View.FOCUS_LEFT -> {
                            from = source.left
                            to = rect2.left
                        }
                        View.FOCUS_UP -> {
                            from = source.top
                            to = rect2.top
                        }
                        View.FOCUS_RIGHT -> {
                            from = rect2.right
                            to = source.right
                        }
                        View.FOCUS_DOWN -> {
                            from = rect2.bottom
                            to = source.bottom
                        }
                        else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                    }
                    // Example for FOCUS_UP: source.top 100, rect1.bottom 90 and rect2.top 50 give
                    // a gap of 10 against a limit of 50, so rect1 wins; a gap of 50 or more
                    // returns false. The limit never drops below 1.
                    if (distance >= Math.max(1, from - to)) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        // Edges are inclusive, so rects that only touch count as overlapping; for FOCUS_LEFT, a
        // dest spanning top 0 to bottom 10 overlaps a source whose top is 10.
        @JvmStatic
        fun overlapsInDirection(direction: Int, source: Rect, dest: Rect): Boolean {
            when (direction) {
                View.FOCUS_LEFT, View.FOCUS_RIGHT -> return dest.bottom >= source.top && dest.top <= source.bottom
                View.FOCUS_UP, View.FOCUS_DOWN -> return dest.right >= source.left && dest.left <= source.right
            }
            throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }

        // Returns null only when there is no blacklist and the whitelist is null or empty; a
        // non-null blacklist, even an empty one, yields a SetFilter.
        @JvmStatic
        fun createFilter(whitelist: Set<*>?, blacklist: Set<*>?): SetFilter? {
            return when {
                blacklist == null && !(whitelist != null && whitelist.isNotEmpty()) -> {
                    null
                }
                else -> SetFilter(whitelist, blacklist)
            }
        }

        // Blank names fail require with IllegalArgumentException before builderAction runs, and
        // the element count is read only after builderAction has filled the builder.
        @JvmStatic
        fun buildClassSerialDescriptor(
            serialName: String,
            typeParameters: Array<ClassDescriptor>,
            builderAction: Function1<Any?, Any?>,
        ): SerialDescriptor {
            require(!serialName.isBlank()) { "Blank serial names are prohibited" }
            val sdBuilder = SerialDescriptorBuilder(serialName)
            builderAction.invoke(sdBuilder)
            return SerialDescriptor(serialName, StructureKind.CLASS, sdBuilder.elements.size, ArrayConversions.toList(typeParameters), sdBuilder)
        }

        @JvmStatic
        @Throws(InvalidAlgorithmParameterException::class)
        fun AESCipher(key: ByteArray?): Cipher {
            throw InvalidAlgorithmParameterException("password should be specified")
        }

        // Follows the same steps as buildClassSerialDescriptor but with a caller-chosen kind;
        // CLASS is rejected, so class descriptors must go through the dedicated builder.
        @JvmStatic
        fun buildSerialDescriptor(
            serialName: String,
            kind: SerialKind,
            typeParameters: Array<ClassDescriptor>,
            builderAction: Function1<Any?, Any?>,
        ): SerialDescriptor {
            require(!serialName.isBlank()) { "Blank serial names are prohibited" }
            require(kind != StructureKind.CLASS) { "For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead" }
            val sdBuilder = SerialDescriptorBuilder(serialName)
            builderAction.invoke(sdBuilder)
            return SerialDescriptor(serialName, kind, sdBuilder.elements.size, ArrayConversions.toList(typeParameters), sdBuilder)
        }

        /**
         * Builds a [kind] [SerialDescriptor] with [serialName].
         * Builder action is empty, so the resulting SerialDescriptor does not have child elements.
         */
        @JvmStatic
        fun buildSerialDescriptorDirect(
            serialName: String,
            kind: SerialKind,
            typeParameters: Array<ClassDescriptor>
        ): SerialDescriptor {
            require(!serialName.isBlank()) { "Blank serial names are prohibited" }
            require(kind != StructureKind.CLASS) { "For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead" }
            val sdBuilder = SerialDescriptorBuilder(serialName)
            // No builder action runs, so elements.size is read from a fresh builder.
            return SerialDescriptor(serialName, kind, sdBuilder.elements.size, ArrayConversions.toList(typeParameters), sdBuilder)
        }

        // A null handler gives null instead of a proxy. Otherwise the proxy implements only type
        // and is defined in ReflowUtils's class loader, and Proxy.newProxyInstance throws
        // IllegalArgumentException when type is not an interface.
        @JvmStatic
        fun createProxy(type: Class<*>, h: InvocationHandler?): Any? {
            return if (h == null) {
                null
            } else type.cast(
                Proxy.newProxyInstance(
                    ReflowUtils::class.java.classLoader,
                    arrayOf(type),
                    h
                )
            )
        }

        @JvmStatic
        fun <E : Enum<E>> createEnumDescriptor(entries: Array<E>): EnumEntriesList<E> {
            // Wraps the entries array in an EnumEntriesList.
            return EnumEntriesList(entries)
        }

        /** Maps a single-bit type flag to its index. */
        @JvmStatic
        fun typeToIndex(type: Int): Int {
            // The index is the bit position: 1 gives 0, 32 gives 5 and 256 gives 8, while 0, a
            // multi-bit value such as 3, and anything above 256 throw.
            return when (type) {
                1 -> 0
                2 -> 1
                4 -> 2
                8 -> 3
                16 -> 4
                32 -> 5
                64 -> 6
                128 -> 7
                256 -> 8
                else -> throw IllegalArgumentException(
                    CollectionUtils.appendNumber(type, "type needs to be >= FIRST and <= LAST, type=")
                )
            }
        }

        // Reflection lets this run where android.os.Looper may be absent. A missing class or
        // method, an access failure, a failure inside getMainLooper, or a null result all give
        // false.
        @JvmStatic
        fun isMainLooperAvailable(): Boolean {
            var available = false
            try {
                if (Class.forName("android.os.Looper").getDeclaredMethod("getMainLooper").invoke(null) != null) {
                    available = true
                }
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: IllegalAccessException) {
            } catch (e: InvocationTargetException) {
            }
            return available
        }

        // For FOCUS_LEFT with a source spanning 100 to 200, candidates spanning 20 to 80 or 50 to
        // 150 pass, because each right edge is left of 200 and each left edge is left of 100; a
        // candidate whose left edge is 100 fails.
        @JvmStatic
        fun isCandidate(direction: Int, srcRect: Rect, candidateRect: Rect): Boolean {
            val isCandidate: Boolean
            when (direction) {
                View.FOCUS_LEFT -> isCandidate = ((srcRect.right > candidateRect.right
                        || srcRect.left >= candidateRect.right)
                        && srcRect.left > candidateRect.left)

                View.FOCUS_RIGHT -> isCandidate = ((srcRect.left < candidateRect.left
                        || srcRect.right <= candidateRect.left)
                        && srcRect.right < candidateRect.right)

                View.FOCUS_UP -> isCandidate = ((srcRect.bottom > candidateRect.bottom
                        || srcRect.top >= candidateRect.bottom)
                        && srcRect.top > candidateRect.top)

                View.FOCUS_DOWN -> isCandidate = ((srcRect.top < candidateRect.top
                        || srcRect.bottom <= candidateRect.top)
                        && srcRect.bottom < candidateRect.bottom)

                else -> throw IllegalArgumentException("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            return isCandidate
        }

        @JvmStatic
        fun isWordChar(ch: Char): Boolean {
            // Letters, digits, underscore and apostrophe all count, so don't and snake_case each
            // read as one word.
            return Character.isLetterOrDigit(ch) || ch == '_' || ch == '\''
        }

        /**
         * Combines the leaf nodes pairwise, level by level, until a single node is left.
         */
        @JvmStatic
        fun computeRoot(ucs: InputUcsArgs, types: Array<ByteArray>, initNode: RootNode): TreeNode? {
            // leafCount from params, not types.size, sets how many nodes take part, while nodes
            // has room for every entry of types.
            var leaves = (ucs.params as ParamSpec).leafCount
            val leafData = ViewDragUtils.cloneArrays(types)
            val nodes = arrayOfNulls<TreeNode>(leafData.size)

            // initialize the leaves at height 0
            for (i in leafData.indices) {
                nodes[i] = TreeNode(0, leafData[i])
            }
            // The starting address copies initNode except for counter, which restarts at 0 for the
            // first level.
            val startBuilder = NodeBuilder(0)
            startBuilder.height = initNode.height
            startBuilder.seed = initNode.seed
            startBuilder.level = initNode.level
            startBuilder.counter = 0
            startBuilder.index = initNode.index
            startBuilder.padding = initNode.padding
            var nodeAddress = RootNode(startBuilder)
            // combine nodes pairwise to reach the root node
            while (leaves > 1) {
                var i = 0
                var padding = 0
                var seed = 0L
                var half = 0.0
                var counter = 0
                var level = 0
                var height = 0
                while (true) {
                    // The address fields are reread on every pass, so after the break they hold
                    // the values from the last pair address and feed the level address built
                    // below.
                    padding = nodeAddress.padding
                    seed = nodeAddress.seed
                    half = (leaves / 2).toDouble()
                    val pairs = Math.floor(half).toInt()
                    counter = nodeAddress.counter
                    level = nodeAddress.level
                    height = nodeAddress.height
                    if (i >= pairs) {
                        break
                    }
                    val pairBuilder = NodeBuilder(0)
                    pairBuilder.height = height
                    pairBuilder.seed = seed
                    pairBuilder.level = level
                    pairBuilder.counter = counter
                    // Each pair address carries index i, the position of the new parent within its
                    // level.
                    pairBuilder.index = i
                    pairBuilder.padding = padding
                    nodeAddress = RootNode(pairBuilder)
                    nodes[i] = combineNodes(
                        ucs,
                        nodes[i * 2],
                        nodes[i * 2 + 1],
                        nodeAddress
                    )
                    i++
                }
                if (leaves % 2 == 1) { // if odd number
                    // the last node moves up unchanged
                    nodes[Math.floor(half).toInt()] = nodes[leaves - 1]
                }
                // Example with 5 leaves: pairs (0,1) and (2,3) fill slots 0 and 1, leaf 4 moves to
                // slot 2, and leaves becomes 3. Next, slots 0 and 1 pair into slot 0, slot 2 moves
                // to slot 1, and leaves becomes 2. One last pair leaves a single node in slot 0.
                leaves = Math.ceil(leaves / 2.0).toInt() // size is halved

                // Only counter advances per level, and index comes from the last pair address of
                // the level just finished.
                val levelBuilder = NodeBuilder(0)
                levelBuilder.height = height
                levelBuilder.seed = seed
                levelBuilder.level = level
                counter++
                levelBuilder.counter = counter
                levelBuilder.index = nodeAddress.index
                levelBuilder.padding = padding
                nodeAddress = RootNode(levelBuilder)
            }
            // With a leafCount of 1 the loop never runs and the first leaf is returned as is.
            return nodes[0]
        }

        // Measures the gap from source's leading edge to dest's facing edge, clamped at 0; for
        // FOCUS_UP, source.top 100 and dest.bottom 120 overlap by 20 and give 0.
        @JvmStatic
        fun getDirectionalDistance(direction: Int, source: Rect, dest: Rect): Int {
            val distance: Int
            when (direction) {
                View.FOCUS_UP -> distance = source.top - dest.bottom

                View.FOCUS_DOWN -> distance = dest.top - source.bottom

                View.FOCUS_LEFT -> distance = source.left - dest.right

                View.FOCUS_RIGHT -> distance = dest.left - source.right

                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            return Math.max(0, distance)
        }

        // Measures the offset on the minor axis using integer halves; for FOCUS_UP, a source from
        // left 0 to 100 has center 50 and a dest from 30 to 61 has width 31 and center 45, so they
        // are 5 apart.
        @JvmStatic
        fun getCenterDistance(direction: Int, source: Rect, dest: Rect): Int {
            return when (direction) {
                View.FOCUS_UP, View.FOCUS_DOWN -> {
                    // Distance between horizontal centers
                    Math.abs((source.left + source.width() / 2)
                            - (dest.left + dest.width() / 2))
                }

                View.FOCUS_LEFT, View.FOCUS_RIGHT -> {
                    // Distance between vertical centers
                    Math.abs((source.top + source.height() / 2)
                            - (dest.top + dest.height() / 2))
                }

                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }
    }
}
