/*
 * Implements many single-method interfaces in one class, with kind picking the behaviour where a
 * method has more than one (create and zza); most other overrides give fixed answers, such as a
 * file cache that stores nothing, an empty option set or a boot-relative clock. The companion
 * object holds tap and selection geometry over a TextLayout, whose items carry a character index,
 * a line id, an excluded flag and an optional quad, while its lines carry an id, an index range,
 * bounds and a height. findIndexNear first asks nearestIndex for a quad containing the tap, then
 * falls back to the nearest line and the closest item on it. quadsForRange turns an index range
 * into one quad per line, and every distance goes through distanceToQuad.
 */
package scanner

import app.support2.ActionCallback
import android.content.Context
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.SystemClock
import com.bumptech.glide.load.engine.cache.DiskCache as FileCache
import com.bumptech.glide.load.engine.cache.DiskCache.Writer as CacheWriter
import cleanup.QueueDrainer
import cleanupactions.CleanupAction
import clock.Clock
import com.bumptech.glide.d_2
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbkf
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zboe
import com.google.android.gms.internal.mlkit_vision_text_common.zzu
import com.google.android.gms.internal.mlkit_vision_text_common.zzvd
import com.google.android.gms.internal.play_billing.zzkw
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import containers.RestrictedContainer
import components.ComponentContainer
import components.ComponentFactory
import errors.ErrorHandler
import errors.HandledException
import functional.Mapper
import app.common.GeometryUtils
import holders.ValueHolder
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Collections
import com.bumptech.glide.load.Key as CacheKey
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import lookup.KeyLookup
import media.ByteBufferDataSource
import media.MediaInitializer
import mlcommon.Cleaner
import mlcommon.CleanupReference
import mlcommon.ContextComponent
import mlcommon.ExecutorSelector
import mlcommon.ResourceManager
import okhttp3.HttpUrl
import okhttp3.Request
import options.OptionSet
import app.bridge.TaggedHolder
import recognition.ImageConverter
import recognition.LanguageSettings
import recognition.ModelRegistry
import recognition.RecognizerBackend
import recognition.RecognizerFactory
import recognition.TaskRunner
import annotation.AnnotQuad
import annotation.AnnotationDomain
import textlayout.TextEdge
import annotation.TextLayout
import textresult.RecognitionResult
import time.TimeSource
import com.google.android.datatransport.Transformer

// Shared implementation of several small callbacks, selected by [kind], plus text-layout geometry helpers.
class ScanGeometryHelper(val kind: Int) : FileCache, ComponentFactory, OptionSet, ErrorHandler,
    SuccessContinuation<Void?, Boolean>, zzu, MediaInitializer<ByteBuffer>, Mapper, Clock,
    zbkf, Transformer<Any?, Any?>, KeyLookup, TimeSource {

    /**
     * The callback is not kept; kind 3 falls into the else branches of create and zza.
     */
    constructor(callback: ActionCallback) : this(3)

    /**
     * Every lookup misses, and with put, delete and clear doing nothing, this cache never holds a
     * file.
     */
    override fun get(key: CacheKey): File? {
        return null
    }

    override fun apply(input: Any?): Any? {
        return (input as zzkw).zzQ()
    }

    override fun elapsedTime(): Long {
        // Time since boot, including deep sleep, so wall-clock changes don't affect it.
        return SystemClock.elapsedRealtime()
    }

    override fun put(key: CacheKey, writer: CacheWriter) {}

    override fun delete(key: CacheKey) {}

    override fun clear() {}

    /**
     * kind 2 builds a RecognizerFactory, kind 22 a Cleaner with its drainer thread, and any other
     * kind a ContextComponent from the container's Context.
     */
    override fun create(container: ComponentContainer): Any {
        when (this.kind) {
            2 -> {
                val runtimeContainer = container as RestrictedContainer
                // The backend is taken as a provider, not an instance; the other six dependencies
                // are resolved here and cast, so a missing one fails now.
                val backend = runtimeContainer.getProvider(RecognizerBackend::class.java)
                val modelRegistry = runtimeContainer.get(ModelRegistry::class.java) as ModelRegistry
                val taskRunner = runtimeContainer.get(TaskRunner::class.java) as TaskRunner
                val imageConverter = runtimeContainer.get(ImageConverter::class.java) as ImageConverter
                val executorSelector = runtimeContainer.get(ExecutorSelector::class.java) as ExecutorSelector
                val languageSettings = runtimeContainer.get(LanguageSettings::class.java) as LanguageSettings
                val resourceManager = runtimeContainer.get(ResourceManager::class.java) as ResourceManager
                return RecognizerFactory(
                    backend, modelRegistry, taskRunner, imageConverter, executorSelector,
                    languageSettings, resourceManager
                )
            }
            22 -> {
                val cleaner = Cleaner()
                val action = CleanupAction(7)
                val queue = cleaner.queue
                val references = cleaner.references
                // The reference gets the cleaner, its own queue and its own list, and adds itself
                // to that list.
                references.add(CleanupReference(cleaner, queue, references, action))
                val drainer = QueueDrainer(queue, false, references, 3)
                // Background daemon that drains the cleaner's reference queue
                val thread = Thread(drainer, "MlKitCleaner")
                // Marked daemon before start so this draining thread can't keep the JVM alive on
                // its own.
                thread.isDaemon = true
                thread.start()
                return cleaner
            }
            else -> return ContextComponent((container as RestrictedContainer).get(Context::class.java) as Context)
        }
    }

    fun isEnabled(): Boolean {
        return false
    }

    override fun getOptions(): Set<*> {
        // An immutable, shared empty set.
        return Collections.EMPTY_SET
    }

    @Throws(IOException::class)
    override fun initExtractor(extractor: MediaExtractor, buffer: ByteBuffer) {
        // Any IOException from setDataSource reaches the caller, as the annotation declares.
        extractor.setDataSource(ByteBufferDataSource(buffer))
    }

    override fun initRetriever(retriever: MediaMetadataRetriever, buffer: ByteBuffer) {
        retriever.setDataSource(ByteBufferDataSource(buffer))
    }

    override fun handle(error: HandledException): Any {
        // Rethrows the same exception, so the error always escapes to the caller.
        throw error
    }

    // Builds a "scheme:host:port" key for the request's URL.
    override fun keyFor(request: Any): String? {
        val url: HttpUrl? = (request as Request).url
        if (url == null) {
            return null
        }
        // For scheme https, host h and port 443 this gives "https:h:443", so requests to one
        // origin share a key.
        return url.scheme + ":" + url.host + ":" + url.port
    }

    override fun map(input: Any): Any? {
        return (input as ValueHolder).value
    }

    override fun then(result: Void?): Task<Boolean> {
        // The incoming result is ignored; the task completes at once with true.
        return Tasks.forResult(true)
    }

    override fun zba(input: Any): Any {
        return (input as zboe).zba()
    }

    override fun zza(input: Any): Any {
        return when (this.kind) {
            7 -> {
                val recognized = input as zzvd
                // zzb and zza are called for their effect only; their return values are discarded
                // before wrapping.
                recognized.zzb()
                recognized.zza()
                RecognitionResult(recognized)
            }
            else -> {
                // A null value becomes the empty string.
                val value = (input as RecognitionResult).value as String?
                value ?: ""
            }
        }
    }

    companion object {
        /**
         * Rescales eight numbers, four x,y corner pairs, from an origW by origH frame to targetW
         * by targetH, truncating toward zero: with origW 100 and targetW 200, an x of 13 becomes
         * 26.
         */
        fun scaleCorners(corners: IntArray, origW: Int, origH: Int, targetW: Int, targetH: Int): IntArray {
            if (corners.size == 8 && origW > 0 && origH > 0 && targetW > 0 && targetH > 0 && (origW != targetW || origH != targetH)) {
                val scaleX = targetW.toFloat() / origW
                val scaleY = targetH.toFloat() / origH
                val scaled = IntArray(8)
                for (i in 0 until 8) {
                    // even entries are x coordinates, odd entries are y coordinates
                    scaled[i] = (if (i % 2 == 0) corners[i] * scaleX else corners[i] * scaleY).toInt()
                }
                return scaled
            }
            // Wrong length, a non-positive size or an unchanged size returns the input array
            // itself, not a copy.
            return corners
        }

        // Index of the nearest non-excluded item whose squared distance is within maxDistPx squared, or -1
        @JvmStatic
        fun nearestIndex(textLayout: TextLayout?, tapX: Float, tapY: Float, maxDistPx: Float): Int {
            // A missing layout or a NaN or infinite tap coordinate means no hit.
            if (textLayout == null || java.lang.Float.isNaN(tapX) || java.lang.Float.isInfinite(tapX) || java.lang.Float.isNaN(tapY) || java.lang.Float.isInfinite(tapY)) {
                return -1
            }
            // A NaN, infinite or negative limit becomes 0, which only matches taps inside a quad,
            // where distanceToQuad gives 0.
            val limit = if (java.lang.Float.isNaN(maxDistPx) || java.lang.Float.isInfinite(maxDistPx)) 0.0f else max(0.0f, maxDistPx)
            val maxDist = limit * limit
            val iter = textLayout.items.iterator()
            var bestIdx = -1
            var bestDist = Float.POSITIVE_INFINITY

            while (iter.hasNext()) {
                val edge = iter.next()
                if (!edge.excluded) {
                    val quad = edge.quad
                    if (quad != null) {
                        val distToQuad = distanceToQuad(quad, tapX, tapY)
                        // The strict less-than keeps the earliest item when two are equally close.
                        if (distToQuad <= maxDist && distToQuad < bestDist) {
                            bestDist = distToQuad
                            // The item's own index is returned, not its position in the items
                            // list.
                            bestIdx = edge.index
                        }
                    }
                }
            }
            return bestIdx
        }

        /**
         * A null domain counts as NONE; NONE on the left matches anything, otherwise both must be
         * equal, so (A, null) is false unless A is NONE.
         */
        fun domainsMatch(domain1: AnnotationDomain?, domain2: AnnotationDomain?): Boolean {
            val none = AnnotationDomain.NONE
            val effectiveDomain1 = domain1 ?: none
            val effectiveDomain2 = domain2 ?: none
            return effectiveDomain1 == none || effectiveDomain1 == effectiveDomain2
        }

        @JvmStatic
        fun findIndexNear(textLayout: TextLayout?, fallbackIndex: Int, tapX: Float, tapY: Float, maxDistPx: Float): Int {
            // A limit of 0 accepts only a tap inside an item's quad.
            val bestIndex = nearestIndex(textLayout, tapX, tapY, 0.0f)
            if (bestIndex >= 0) {
                return bestIndex
            }

            var nearestEdge: TextEdge? = null
            if (textLayout != null) {
                var minEdgeDist = Float.POSITIVE_INFINITY
                // Lines with no quads score infinity here, so they are only chosen if every line
                // does.
                for (edge in textLayout.lines) {
                    val edgeDist = minDistanceToEdges(textLayout, edge, tapX, tapY)
                    if (edgeDist < minEdgeDist) {
                        minEdgeDist = edgeDist
                        nearestEdge = edge
                    }
                }
            }

            // Tolerance is capped at half the nearest line's height
            val effectiveTolerance = max(0.0f, min(maxDistPx, if (nearestEdge == null) 0.0f else nearestEdge.height * 0.5f))

            // The distance for the chosen line is computed again here; a NaN value passes this
            // test because the comparison is negated.
            if (nearestEdge != null && textLayout != null && !(minDistanceToEdges(textLayout, nearestEdge, tapX, tapY) > effectiveTolerance)) {
                // Closest item on that line
                var closestIndex = -1
                var closestDist = Float.POSITIVE_INFINITY
                val edgeLineIdx = nearestEdge.id

                // Within the chosen line no distance limit applies; only excluded items and items
                // without a quad are skipped.
                for (textEdge in textLayout.items) {
                    if (textEdge.lineId == edgeLineIdx && !textEdge.excluded) {
                        val quad = textEdge.quad
                        if (quad != null) {
                            val rowDist = distanceToQuad(quad, tapX, tapY)
                            if (rowDist < closestDist) {
                                closestDist = rowDist
                                closestIndex = textEdge.index
                            }
                        }
                    }
                }

                if (closestIndex >= 0) {
                    return closestIndex
                }
            }
            // Reached when no line is close enough or the chosen line has no usable item.
            return fallbackIndex
        }

        /**
         * Both ends are inclusive and the layout's item order is kept; excluded items are
         * included, and only items without a quad are dropped.
         */
        fun getEdgesInRange(textLayout: TextLayout, startIdx: Int, endIdx: Int): ArrayList<AnnotQuad> {
            val result = ArrayList<AnnotQuad>()
            for (charBox in textLayout.items) {
                val i = charBox.index
                if (i in startIdx..endIdx) {
                    val quad = charBox.quad
                    if (quad != null) {
                        result.add(quad)
                    }
                }
            }
            return result
        }

        fun minDistanceToEdges(textLayout: TextLayout, edge: TextEdge, tapX: Float, tapY: Float): Float {
            // The line's own index range selects its item quads.
            val edges = getEdgesInRange(textLayout, edge.start, edge.end)
            if (edges.isEmpty()) {
                return Float.POSITIVE_INFINITY
            }
            // d_2.unionQuad gets the item quads plus the line's left, top, right and bottom.
            val unionResult = d_2.unionQuad(edges, edge.left, edge.top, edge.right, edge.bottom)
            val distSq = distanceToQuad(unionResult, tapX, tapY)
            // findIndexNear compares the square root of distanceToQuad's result with its
            // tolerance.
            return sqrt(distSq)
        }

        @JvmStatic
        fun quadsForRange(textLayout: TextLayout?, startIdx: Int, endIdx: Int): TaggedHolder {
            // Any negative endpoint or missing layout gives TaggedHolder.empty().
            if (textLayout == null || startIdx < 0 || endIdx < 0) {
                return TaggedHolder.empty()
            }

            // Reversed endpoints are swapped, so a selection dragged backwards gives the same
            // quads.
            val firstIdx = min(startIdx, endIdx)
            val lastIdx = max(startIdx, endIdx)
            val resultList = ArrayList<AnnotQuad>()

            for (edgeRow in textLayout.lines) {
                val clampedStart = max(firstIdx, edgeRow.start)
                val clampedEnd = min(lastIdx, edgeRow.end)
                if (clampedStart <= clampedEnd) {
                    val edgesInRange = getEdgesInRange(textLayout, clampedStart, clampedEnd)
                    if (!edgesInRange.isEmpty()) {
                        val quad = d_2.unionQuad(edgesInRange, edgeRow.left, edgeRow.top, edgeRow.right, edgeRow.bottom)
                        resultList.add(quad)
                    }
                }
            }

            // One quad per line that has any item quads, in line order.
            return TaggedHolder(resultList.toTypedArray<AnnotQuad?>())
        }

        fun distanceToQuad(quad: AnnotQuad, touchX: Float, touchY: Float): Float {
            val coords = quad.toFloatArray()
            // A tap inside the quad is at distance 0.
            if (GeometryUtils.containsPoint(touchX, touchY, coords, 0)) {
                return 0.0f
            }

            // Sides run through the corners in the order 0, 1, 3, 2 and back to 0
            var minDist = Float.POSITIVE_INFINITY
            var conv = 0
            while (conv < 4) {
                // For conv 2 this gives j = 6 (corner 3) and k = 4 (corner 2); each k is one
                // side's second corner, read as coords[k], coords[k + 1].
                val j = (if (conv < 2) conv else 5 - conv) * 2
                conv++
                var next = conv % 4
                if (next >= 2) {
                    next = 5 - next
                }
                val k = next * 2

                minDist = min(minDist, GeometryUtils.distanceToSegment(touchX, touchY, coords[j], coords[j + 1], coords[k], coords[k + 1]))
            }
            return minDist
        }
    }
}
