/*
 * Standalone Android helpers: color alpha replacement, resource closing, building the PDF editor
 * engine with its fonts, motion-easing resolution, edge-effect pulls across API levels, Bundle
 * result reading, jsoup selection, native library loading and a cached module check.
 * `createFontManager` registers faces in a fixed order, from core assets to registry entries to
 * enabled packs, then installs the fallback and provider hooks under the engine lock.
 * `resolveMotionEasing` parses string easings through `isFunctionCall` and `parseControlPoint`.
 * ViewUtils re-exposes three helpers as static methods.
 */
package ui.view

import android.animation.TimeInterpolator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.PathInterpolator
import android.widget.EdgeEffect
import androidx.activity.result.ActivityResult
import app.back.BackInvokeCompat
import app.font.FontLoader
import logging.Logger2
import app.pdf.storage.SettingsResult
import app.jaldetro.engine.EzPdfEditorEngine
import app.jaldetro.engine.AssetFontSource
import app.jaldetro.engine.MemoryFontSource
import app.support2.InputUcsArgs
import yk.FontRegistry
import yk.FontSource
import app.user.UserInitializer
import app.visibility.ContextHolder
import callbacks.ValueCallback
import codec.DocumentIdCodec
import com.briteto.pdf.PdfCore
import com.fasterxml.jackson.databind.deser.std.c1
import com.google.android.gms.dynamite.DynamiteModule
import androidx.core.graphics.PathParser
import document.scanner.util.ScannerUtils
import androidx.core.widget.EdgeEffectCompat
import flags.FlagUtils
import state.SharedState
import fonts.FontPackPaths
import maskpaths.PrimaryMaskPath
import maskpaths.QuaternaryMaskPath
import maskpaths.SecondaryMaskPath
import maskpaths.TertiaryMaskPath
import masks.MaskFiles
import strings.StringUtil
import org.jsoup.nodes.Element
import org.jsoup.select.Collector
import org.jsoup.select.Elements
import org.jsoup.select.Evaluator
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern
import java.util.stream.Collectors
import java.util.stream.Stream

@JvmField
var sharedState: SharedState? = null

@JvmField
var initialized = false

/** Replaces the alpha byte of [color] with [alpha]. */
fun withAlpha(color: Int, alpha: Int): Int = (color and 0xffffff) or (alpha shl 24)

/**
 * Closes [closeable]; when [cause] is set, a failure while closing is added
 * to it as a suppressed exception instead of being thrown.
 */
@Throws(Exception::class)
fun closeFinally(closeable: AutoCloseable?, cause: Throwable?) {
    // A null closeable is ignored, whatever cause holds.
    if (closeable != null) {
        // With a pending cause, any throwable from closing is added to cause as suppressed and
        // swallowed, so the caller keeps the original failure to rethrow. The function returns
        // here in both outcomes.
        if (cause != null) {
            try {
                FlagUtils.closeResource(closeable)
                return
            } catch (closeException: Throwable) {
                cause.addSuppressed(closeException)
                return
            }
        }
        if (closeable is AutoCloseable) {
            closeable.close()
        } else if (closeable is ExecutorService) {
            if (closeable !== ForkJoinPool.commonPool()) {
                var terminated = closeable.isTerminated
                if (!terminated) {
                    closeable.shutdown()
                    var interrupted = false
                    while (!terminated) {
                        try {
                            terminated = closeable.awaitTermination(1L, TimeUnit.DAYS)
                        } catch (ignored: InterruptedException) {
                            if (!interrupted) {
                                closeable.shutdownNow()
                                interrupted = true
                            }
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt()
                    }
                }
            }
        } else if (closeable is TypedArray) {
            closeable.recycle()
        } else if (closeable is MediaMetadataRetriever) {
            closeable.release()
        } else {
            if (closeable !is MediaDrm) {
                throw IllegalArgumentException()
            }
            closeable.release()
        }
    }
}

/**
 * Builds the PDF editor engine for [core] and registers the bundled asset
 * faces, the registered font entries and the enabled font packs with it.
 * Returns null when [core] is null or has no native handle.
 */
fun createFontManager(core: PdfCore?, context: Context?): EzPdfEditorEngine? {
    // A null core, or a core whose handle is 0, yields null before any engine is built.
    if (core == null || core.handle == 0L) return null
    val settings = SettingsResult()
    if (core == null) {
        throw IllegalArgumentException("core")
    }
    settings.value = core
    val em = EzPdfEditorEngine(settings)
    val pool = FontLoader.loadedFonts
    // Without a context, no asset, registry or pack faces are registered, no hooks are set, and
    // the bare engine is returned.
    if (context == null) {
        Logger2.log("EzPdfEditorFonts: no context, typing with page fonts only")
        return em
    }
    val appCtx = context.applicationContext
    // Keeps registration order and counts a path listed twice only once, while `missing` counts
    // each failed attempt.
    val succeeded = LinkedHashSet<String>()
    var missing = 0
    for (f in FontLoader.fontPaths) {
        // Core faces use code -1. A false result is logged instead of aborting: 40 paths with 2
        // unreadable log "38/40 assets read, 2 missing".
        if (em.registerFont(AssetFontSource(appCtx.applicationContext, f), -1)) {
            succeeded.add(f)
        } else {
            missing++
            Logger2.log("EzPdfEditorFonts: CORE face missing from assets: $f")
        }
    }
    Logger2.log("EzPdfEditorFonts: core tier ${succeeded.size}/${FontLoader.fontPaths.size} assets read, $missing missing")
    UserInitializer.initialize(appCtx)
    // compareAndSet lets only the caller that flips the flag submit the StringUtil task, so
    // repeated builds queue it at most once while the flag stays true.
    if (appCtx != null && UserInitializer.adoptStarted.compareAndSet(false, true)) {
        val ctx = appCtx.applicationContext
        // Single background executor, created on first use.
        val executor = UserInitializer.executor ?: synchronized(UserInitializer::class.java) {
            // The second read inside the lock stops two racing threads from each creating an
            // executor.
            UserInitializer.executor ?: Executors.newSingleThreadExecutor().also { UserInitializer.executor = it }
        }
        executor.execute(StringUtil(ctx, 4))
    }
    // DEVICE entries are skipped. The others register from their asset path when one is set,
    // otherwise from their file bytes, under the entry's own code. Only asset-based ones join
    // `succeeded`.
    for (pack in FontRegistry.entries) {
        if (pack.source != FontSource.DEVICE) {
            val assetName = pack.assetPath
            if (assetName != null) {
                if (em.registerFont(AssetFontSource(appCtx.applicationContext, assetName), pack.code)) {
                    succeeded.add(assetName)
                }
            } else if (pack.filePath != null) {
                val filePath = pack.filePath
                val data = FontPackPaths.readBytes(File(filePath))
                // Null or empty byte arrays are skipped rather than passed to the engine.
                if (data != null && data.isNotEmpty()) em.registerFont(MemoryFontSource(data), pack.code)
            }
        }
    }
    // Only enabled packs are registered, each with code -1, after the registry faces.
    for (pack in FontPackPaths.listPacks(appCtx)) {
        if (!pack.enabled) continue
        val data = FontPackPaths.readBytes(pack.file)
        if (data != null && data.isNotEmpty()) em.registerFont(MemoryFontSource(data), -1)
    }
    // The fallback receives a copy of `succeeded`, so later changes to the local set do not reach
    // it.
    val provider = InputUcsArgs(
        HashSet(succeeded),
        BooleanArray(1),
        em,
        appCtx,
    )
    // Both hooks are assigned while holding `em.lock`, each in its own block.
    synchronized(em.lock) {
        em.glyphFallback = provider
    }
    val callback = ValueCallback(9)
    synchronized(em.lock) {
        em.fontProvider = callback
    }
    return em
}

/** Converts [dp] to pixels, rounded to the nearest whole pixel. */
fun dpToPx(context: Context, dp: Float): Int =
    (dp * context.resources.displayMetrics.density + 0.5f).toInt()

/** Resolves a motion easing theme attribute to a TimeInterpolator. */
fun resolveMotionEasing(
    context: Context,
    attrResId: Int,
    defaultInterpolator: TimeInterpolator
): TimeInterpolator {
    val easing = TypedValue()
    // The third argument follows references. An attribute missing from the theme yields
    // `defaultInterpolator`.
    if (!context.theme.resolveAttribute(attrResId, easing, true)) {
        return defaultInterpolator
    }

    // Only strings pass. A reference to an @interpolator resource also resolves to a string, with
    // `resourceId` set.
    if (easing.type != TypedValue.TYPE_STRING) {
        throw IllegalArgumentException(
            "Motion easing theme attribute must be an @interpolator resource for "
                    + "?attr/motionEasing*Interpolator attributes or a string for "
                    + "?attr/motionEasing* attributes."
        )
    }

    val easingString: String = java.lang.String.valueOf(easing.string)
    if (isFunctionCall(easingString, "cubic-bezier") || isFunctionCall(easingString, "path")) {
        return if (isFunctionCall(easingString, "cubic-bezier")) {
            // The text inside the parentheses is split on commas. cubic-bezier(0.2, 0, 0, 1) gives
            // "0.2", " 0", " 0", " 1", and `toFloat` accepts the spaces. Any count other than four
            // throws.
            val controlPoints = Pattern.compile(",")
                .split(easingString.substring("cubic-bezier".length + 1, easingString.length - 1))
            if (controlPoints.size != 4) {
                throw IllegalArgumentException(
                    "Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: "
                            + controlPoints.size
                )
            }
            // All four values, the y values included, must lie in 0..1.
            val x1 = parseControlPoint(controlPoints, 0)
            val y1 = parseControlPoint(controlPoints, 1)
            val x2 = parseControlPoint(controlPoints, 2)
            val y2 = parseControlPoint(controlPoints, 3)
            PathInterpolator(x1, y1, x2, y2)
        } else if (isFunctionCall(easingString, "path")) {
            // The text inside path(...) is parsed as SVG path data. PathInterpolator then requires
            // the path to start at 0,0 and end at 1,1.
            val path = PathParser.createPathFromPathData(
                easingString.substring("path".length + 1, easingString.length - 1)
            )
            PathInterpolator(path)
        } else {
            throw IllegalArgumentException("Invalid motion easing type: $easingString")
        }
    }

    // A string that matches neither function form is loaded as an interpolator resource by its
    // `resourceId`.
    return AnimationUtils.loadInterpolator(context, easing.resourceId)
}

/**
 * A non-numeric entry throws NumberFormatException. The range check is inclusive, so 0 and 1 pass
 * while 1.01 throws.
 */
fun parseControlPoint(controlPoints: Array<String>, index: Int): Float {
    val controlPoint = controlPoints[index].toFloat()
    if (controlPoint < 0 || controlPoint > 1) {
        throw IllegalArgumentException(
            "Motion easing control point value must be between 0 and 1; instead got: "
                    + controlPoint
        )
    }
    return controlPoint
}

/**
 * "path(M0,0 L1,1)" matches "path", but a leading space or trailing text after ")" does not.
 */
fun isFunctionCall(easingString: String, function: String): Boolean {
    return easingString.startsWith("$function(") && easingString.endsWith(")")
}

/**
 * From API 31, `onPullDistance` returns the distance the effect actually consumed. Earlier
 * versions call `onPull` and report the whole `deltaDistance` as consumed.
 */
fun onEdgePull(edgeEffect: EdgeEffect, deltaDistance: Float, displacement: Float): Float =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        EdgeEffectCompat.onPullDistance(edgeEffect, deltaDistance, displacement)
    } else {
        EdgeEffectCompat.onPull(edgeEffect, deltaDistance, displacement)
        deltaDistance
    }

/** Reads an [ActivityResult] stored under [key]; null when the value is of another type. */
fun getParcelableResult(resultData: Bundle, key: String): Any? {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        return BackInvokeCompat.getParcelableResult(resultData, key)
    } else {
        // The value is read untyped and kept only if it is an ActivityResult, so a missing key and
        // a Parcelable of another class both give null.
        val result: Parcelable? = resultData.getParcelable<Parcelable?>(key)
        return if (ActivityResult::class.java.isInstance(result)) result else null
    }
}

/** Checks if the input rect contains the input point. */
fun isPointInRect(x: Float, y: Float, rect: Rect): Boolean {
    // All edges are inclusive, unlike Rect.contains, which excludes right and bottom: with rect
    // 0,0,10,10, the point 10,10 counts as inside.
    return x >= rect.left && x <= rect.right
            && y >= rect.top && y <= rect.bottom
}

/** Resolves [resId] to its integer value, or [defaultValue] if it is not a decimal integer. */
fun resolveIntAttribute(resId: Int, context: Context, defaultValue: Int): Int {
    val typedValue: TypedValue? = c1.resolve(context, resId)
    // Hex integers, booleans, dimensions and a null lookup all fall back to `defaultValue`.
    return if (typedValue != null && typedValue.type == TypedValue.TYPE_INT_DEC) {
        typedValue.data
    } else defaultValue
}

/** Current pull distance of the edge effect; always 0 before API 31. */
fun getEdgeDistance(edgeEffect: EdgeEffect): Float {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        EdgeEffectCompat.getDistance(edgeEffect)
    } else 0f
}

/** Collects the elements under [root] that match [evaluator]. */
fun selectElements(evaluator: Evaluator, root: Element): Elements {
    DocumentIdCodec.checkNotNull(evaluator)
    // jsoup's Collector resets the evaluator and keeps the elements under root it matches.
    return Collector.collect(evaluator, root)
}

fun setTint(drawable: Drawable, color: Int) {
    drawable.setTint(color)
}

fun setViewWidth(width: Int, view: View) {
    // The view must already have layout params. `requestLayout` makes the parent measure again
    // with the new width.
    view.getLayoutParams().width = width
    view.requestLayout()
}

/** Prints [message] to standard error. */
fun printLog(message: String?) {
    System.err.println(message)
}

/**
 * Writes the mask files, loads the native library and removes the mask
 * files again.
 */
fun loadNativeLibraries() {
    // All four mask files are written before `System.loadLibrary` runs.
    val primaryPath = PrimaryMaskPath.path
    MaskFiles.writeBitmaps(primaryPath, ScannerUtils.xorDecode(
                 byteArrayOf( ), byteArrayOf( )
              ))
    val secondaryPath = SecondaryMaskPath.path
    MaskFiles.writeBitmaps(secondaryPath, ScannerUtils.xorDecode(
                 byteArrayOf( ), byteArrayOf( )
              ))
    val tertiaryPath = TertiaryMaskPath.path
    MaskFiles.writeBitmaps(tertiaryPath, ScannerUtils.xorDecode(
                 byteArrayOf( ), byteArrayOf( )
              ))
    val quaternaryPath = QuaternaryMaskPath.path
    MaskFiles.writeBitmaps(quaternaryPath, ScannerUtils.xorDecode(
                 byteArrayOf( ), byteArrayOf( )
              ))
    System.loadLibrary(ScannerUtils.xorDecode(
                 byteArrayOf( ), byteArrayOf( )
              ))
    // Deletion happens only after loading returned normally. An error thrown by `loadLibrary`
    // leaves all four files in place.
    MaskFiles.deleteMask(primaryPath)
    MaskFiles.deleteMask(secondaryPath)
    MaskFiles.deleteMask(tertiaryPath)
    MaskFiles.deleteMask(quaternaryPath)
}

/**
 * Whether the Dynamite module [moduleName] is available locally; the answer
 * is cached in [cachedModuleAvailable].
 */
fun isModuleAvailable(cachedModuleAvailable: AtomicReference<Boolean?>, moduleName: String): Boolean {
    // Check if the result is already cached before making the expensive module availability check.
    if (cachedModuleAvailable.get() != null) {
        // Null means not yet checked. A stored answer is reused and never recomputed, so a module
        // installed later goes unseen.
        return cachedModuleAvailable.get() as Boolean
    }
    // Do the expensive check and update the result in cache.
    val isModuleAvailable = ContextHolder.INSTANCE.context.let {
            // Only a local version above 0 counts as available.
            DynamiteModule.getLocalVersion(it, moduleName)
        } > 0
    cachedModuleAvailable.set(isModuleAvailable)
    return isModuleAvailable
}

/**
 * The helpers above as callers name them: Java (app.keys.StringKey*) and Kotlin
 * (app.widgets.PoolBuffer, premium.FontStyleSpan) call them as ViewUtils.x(...).
 */
object ViewUtils {
    /**
     * Color 0x80FF0000 with alpha 0x40 gives 0x40FF0000. Only the low 8 bits of alpha survive the
     * shift, so 0x140 also yields 0x40.
     */
    @JvmStatic
    fun withAlpha(color: Int, alpha: Int): Int = ui.view.withAlpha(color, alpha)

    @JvmStatic
    fun setViewWidth(width: Int, view: View) = ui.view.setViewWidth(width, view)

    @JvmStatic
    fun loadNativeLibraries() = ui.view.loadNativeLibraries()
}
