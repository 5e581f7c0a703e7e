package app.pdf.render2

import android.content.Context
import android.graphics.RectF
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import android.util.Log
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import androidx.room.m_2
import background.SignatureState
import billing.ProductParams
import app.util3.BillingStateListener as ResultListener
import app.util3.Snapshot
import app.util3.ViewUtils
import checks.ElementChecks
import colorpicker.ColorPickerDialog
import colorpicker.ColorSelectListener
import com.synedor.documentreader.wordoffice.iap.PremiumV3Activity
import com.pelnobex.pdf.info.wrapper.MagicHelper
import com.pelnobex.tts.TtsSupport
import org.bouncycastle.asn1.ASN1Sequence as CompositeSignatures
import org.reactivestreams.Subscription
import io.reactivex.rxjava3.exceptions.CompositeException as CompositeError
import flags.FlagUtils
import app.files2.AppUtils
import inject.Supplier
import lifecycle.Resetter
import lists.BillingLists
import logging.Logger2
import org.bouncycastle.util.io.TeeOutputStream as SignatureOutputStream
import paths.PathHolder
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import premium.PremiumV3PurchaseListener
import inject.Supplier as ContextProvider
import query.QueryRequest
import render.DetailRegionReloadTask
import render.PageRegionReloadTask
import app.pdf.render.PdfPageView
import app.pdf.render.ReaderGestureHandler
import app.pdf.render.RegionRenderTask
import shapes.RectUtils
import org.bouncycastle.asn1.x509.AlgorithmIdentifier as SignedContent
import stream.Subscriber
import app.support2.MultiRoleHandler
import support.TaggedHolder
import transport.TransportBackend
import java.security.SignatureException
import verifier.SignatureLookup
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.security.GeneralSecurityException
import java.security.PublicKey
import java.security.Signature
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Each method casts target to the type it needs, so calling a method whose type does not match
 * target throws ClassCastException.
 */
class CallbackHolder(@JvmField var target: Any?) : ResultListener, Subscriber, Supplier, Resetter, Callback<Any?>, ColorSelectListener {
    constructor() : this(SignatureLookup(AppUtils(17)))

    /**
     * The Int argument is ignored and target starts out null.
     */
    constructor(i: Int) : this(null)

    override fun onReset() {}

    fun reloadFully() {
        (target as TaggedHolder).resetDisplayedView()
    }

    /**
     * Repaints the union of the given rectangles on the displayed page, falling
     * back to a full reload when no bounds are given or the region is too large.
     */
    fun reloadRegion(vararg fs: RectF?) {
        val holder = target as TaggedHolder
        var bounds: RectF? = null
        for (rect in fs) {
            if (rect != null && !rect.isEmpty) {
                if (bounds == null) {
                    bounds = RectF(rect)
                } else {
                    bounds.union(rect)
                }
            }
        }
        if (bounds == null) {
            Logger2.debug("requestRegionReload no bounds -> full reload")
            holder.resetDisplayedView()
            return
        }
        // Pad the region by 4 px on each side.
        bounds.inset(-4.0f, -4.0f)
        val b = holder.payload as ReaderGestureHandler
        val displayedView = b.displayedView
        if (displayedView is PdfPageView) {
            if (!bounds.isEmpty) {
                val page = displayedView
                // The new bounds are merged into the page's pending dirty region, so the repaint
                // also covers changes that have not been redrawn yet.
                val dirty = page.dirtyRegion
                if (!bounds.isEmpty) {
                    if (dirty.isEmpty) {
                        dirty.set(bounds)
                    } else {
                        dirty.union(bounds)
                    }
                    // Bumped once per merge. The value read below is handed to the new region task
                    // together with its job.
                    page.dirtyGeneration++
                }
                // A copy, so later merges into dirtyRegion do not move the rectangle used for this
                // render.
                val region: RectF? = if (dirty.isEmpty) null else RectF(dirty)
                val baseBitmap = page.baseBitmap
                // If any of these is missing, a partial render is not attempted and the whole page
                // is reloaded instead.
                if (region != null && page.fitSize != null && page.scale != 0.0f && baseBitmap != null
                    && !baseBitmap.isRecycled && page.baseLayer != null && !page.preview
                ) {
                    // Converts page units to fit-size pixels with 2 px of slack, flooring the
                    // start and ceiling the end so partly covered pixels are included. For
                    // example, left 10.3 at scale 2 gives floor(18.6) = 18, and right 50.2 gives
                    // ceil(102.4) = 103, both bounded by fitSize through PdfPageView.clamp.
                    val left = PdfPageView.clamp(floor(region.left * page.scale - 2.0f).toInt(), page.fitSize.x)
                    val top = PdfPageView.clamp(floor(region.top * page.scale - 2.0f).toInt(), page.fitSize.y)
                    val right = PdfPageView.clamp(ceil(region.right * page.scale + 2.0f).toInt(), page.fitSize.x)
                    val bottom = PdfPageView.clamp(ceil(region.bottom * page.scale + 2.0f).toInt(), page.fitSize.y)
                    // Clamping can collapse the rectangle to zero width or height. That case takes
                    // the full reload below.
                    if (right > left && bottom > top) {
                        // Long math keeps large pages from overflowing Int, e.g. fitSize 1000x2000
                        // gives pageArea 2,000,000, and any region of 1,200,000 px or more goes to
                        // a full reload. Comparing 5*area with 3*pageArea checks the 3/5 share
                        // without dividing.
                        val area = (right - left).toLong() * (bottom - top)
                        val fitSize = page.fitSize
                        val pageArea = fitSize.y.toLong() * fitSize.x
                        // Regions covering at least 3/5 of the page are reloaded in full.
                        if (5L * area >= 3L * pageArea) {
                            val builder = FlagUtils.newBuilder(area, "reloadPageRegion FULL big region=", " page=")
                            builder.append(pageArea)
                            builder.append(" px=")
                            builder.append(left)
                            TtsSupport.appendPair(top, right, ",", ",", builder)
                            Log.i(
                                "EzPdf",
                                builder.append(",").append(bottom).append(" region=").append(region.toShortString())
                                    .append(" scale=").append(page.scale).toString()
                            )
                            page.reload(null)
                        } else {
                            // Any in-flight region task is cancelled first, so page.regionTask
                            // only ever refers to the latest render.
                            val regionTask = page.regionTask
                            if (regionTask != null) {
                                regionTask.cancel()
                                page.regionTask = null
                            }
                            val pageIndex = page.pageIndex
                            val generation = page.dirtyGeneration
                            val bitmap = page.baseBitmap
                            val size = page.fitSize
                            // Renders into the base bitmap at origin 0,0, limited to the clamped
                            // pixel rectangle.
                            val job = RegionRenderTask(
                                page, page.renderer, bitmap, size.x, size.y, 0, 0, left, top, right, bottom
                            )
                            val newTask = PageRegionReloadTask(page, job, pageIndex, generation)
                            page.regionTask = newTask
                            newTask.execute()
                            if (page.detailLayer != null) {
                                val detailBitmap = page.detailBitmap
                                if (detailBitmap != null && !detailBitmap.isRecycled && page.detailRect != null
                                    && page.detailSize != null && page.fitSize != null && page.scale != 0.0f
                                ) {
                                    // The detail layer has its own scale, derived from the page
                                    // size rather than page.scale.
                                    val pageSize = page.computePageSize()
                                    val pageWidth = pageSize.x
                                    // A zero or negative page size would divide by zero below, so
                                    // the detail pass is skipped.
                                    if (!(pageWidth <= 0.0f)) {
                                        val pageHeight = pageSize.y
                                        if (!(pageHeight <= 0.0f)) {
                                            val detailSize = page.detailSize
                                            // Page units to detail pixels, e.g. detailSize.x 3000
                                            // over pageWidth 600 gives 5.
                                            val scaleX = detailSize.x / pageWidth
                                            val scaleY = detailSize.y / pageHeight
                                            // Subtracting detailRect moves the edges into the
                                            // detail bitmap's own coordinates before clamping to
                                            // its size.
                                            val detailLeft = PdfPageView.clamp(
                                                floor(region.left * scaleX - 2.0f).toInt() - page.detailRect.left,
                                                page.detailBitmap.width
                                            )
                                            val detailTop = PdfPageView.clamp(
                                                floor(region.top * scaleY - 2.0f).toInt() - page.detailRect.top,
                                                page.detailBitmap.height
                                            )
                                            val detailRight = PdfPageView.clamp(
                                                ceil(region.right * scaleX + 2.0f).toInt() - page.detailRect.left,
                                                page.detailBitmap.width
                                            )
                                            val detailBottom = PdfPageView.clamp(
                                                ceil(region.bottom * scaleY + 2.0f).toInt() - page.detailRect.top,
                                                page.detailBitmap.height
                                            )
                                            if (detailRight > detailLeft && detailBottom > detailTop) {
                                                // The flag passed here tells whether the detail
                                                // bitmap is the one currently on screen.
                                                page.prepareDetailBitmap(page.shownBitmap === page.detailBitmap)
                                                val detailTask = page.detailTask
                                                if (detailTask != null) {
                                                    detailTask.cancel()
                                                    page.detailTask = null
                                                }
                                                val detailPageIndex = page.pageIndex
                                                val detailTarget = page.detailBitmap
                                                val targetSize = page.detailSize
                                                val targetRect = page.detailRect
                                                val detailJob = RegionRenderTask(
                                                    page, page.renderer, detailTarget, targetSize.x, targetSize.y,
                                                    targetRect.left, targetRect.top,
                                                    detailLeft, detailTop, detailRight, detailBottom
                                                )
                                                // Unlike the base task, this one receives no dirty
                                                // generation.
                                                val newDetailTask = DetailRegionReloadTask(page, detailJob, detailPageIndex)
                                                page.detailTask = newDetailTask
                                                newDetailTask.execute()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        val builder = StringBuilder("reloadPageRegion FULL empty-clamp region=")
                        builder.append(region.toShortString())
                        builder.append(" px=")
                        builder.append(left)
                        builder.append(",")
                        m_2.t(top, right, ",", ",", builder)
                        Log.i(
                            "EzPdf",
                            builder.append(bottom).append(" fitSize=").append(page.fitSize.x).append("x")
                                .append(page.fitSize.y).append(" scale=").append(page.scale).toString()
                        )
                        page.reload(null)
                    }
                } else {
                    Log.i(
                        "EzPdf",
                        "reloadPageRegion FULL preconditions region=" + region + " fitSize=" + page.fitSize +
                            " scale=" + page.scale + " preview=" + page.preview + " baseBitmap=" + page.baseBitmap +
                            " baseLayer=" + page.baseLayer
                    )
                    page.reload(null)
                }
            } else {
                // An empty padded region falls back to reloading the whole view.
                displayedView.reload(null)
            }
        }
        // Runs on every path that gets past the no-bounds check, including when the displayed view
        // is not a PdfPageView.
        b.invalidate()
    }

    override fun get(): Any {
        val context = (target as ContextProvider).get() as Context
        val intValue: Int = TransportBackend.DATABASE_VERSION
        // A new TransportBackend is built on every call.
        return TransportBackend(context, "com.google.android.datatransport.events", intValue)
    }

    fun setPath(s: String) {
        target = SignatureLookup(PathHolder(s))
    }

    override fun colorSelected(integer: Int?) {
        val picker = target as ColorPickerDialog
        picker.selectedColor = integer
        val label: TextView = picker.colorText
        label.setBackgroundColor(integer!!)
        label.text = MagicHelper.colorToString(integer)
    }

    override fun onNext(obj: Any?) {
        // Only nullness is checked. The response itself is not forwarded, since the subscriber
        // receives RectUtils(0).
        val response = obj as Response<*>?
        val subscriber = target as Subscriber
        if (response == null) {
            throw NullPointerException("response == null")
        }
        subscriber.onNext(RectUtils(0))
    }

    override fun onBillingSetupFinished(billingResult: Snapshot) {
        // Products are only queried when the response code is 0.
        if (billingResult.responseCode == 0) {
            val activity = target as PremiumV3Activity
            try {
                // The four subscription products are queried in a fixed order: yearly, yearly
                // trial, monthly, monthly trial.
                val products = arrayOfNulls<Any>(4)
                val p = ProductParams()
                p.productId = activity.yearlyPlan
                p.productType = "subs"
                products[0] = p.build()
                val p1 = ProductParams()
                p1.productId = activity.yearlyTrialPlan
                p1.productType = "subs"
                products[1] = p1.build()
                val p3 = ProductParams()
                p3.productId = activity.monthlyPlan
                p3.productType = "subs"
                products[2] = p3.build()
                val p4 = ProductParams()
                p4.productId = activity.monthlyTrialPlan
                p4.productType = "subs"
                products[3] = p4.build()
                ElementChecks.checkNotNullElements(4, products)
                val productList = BillingLists.asList(4, products)
                val request = QueryRequest(21, false)
                request.setProducts(productList)
                val params = request.buildParams()
                activity.billingClient.queryProductDetails(params, PremiumV3PurchaseListener(activity))
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    override fun onSubscribe(b: Subscription) {
        (target as Subscriber).onSubscribe(b)
    }

    override fun onComplete() {
        (target as Subscriber).onComplete()
    }

    /**
     * A non-null error is turned into a value: the subscriber gets onNext followed by onComplete.
     * A null error becomes a NullPointerException delivered through onError.
     */
    override fun onError(th: Throwable?) {
        val subscriber = target as Subscriber
        try {
            if (th == null) {
                throw NullPointerException("error == null")
            }
            subscriber.onNext(RectUtils(0))
        } catch (e: Throwable) {
            // If onNext throws, the failure goes to onError instead. If onError throws too, fatal
            // errors are rethrown and otherwise both errors are reported together.
            try {
                subscriber.onError(e)
            } catch (e3: Throwable) {
                ViewUtils.rethrowFatal(e3)
                RxJavaPlugins.onError(CompositeError(e, e3))
            }
            // Returning here keeps onComplete from following an onError.
            return
        }
        subscriber.onComplete()
    }

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        val dispatcher = target as com.sysafen.ezteditor.ActionDispatcher
        // Only HTTP 200 with a body passes the body on. Every other status, like a failed call,
        // passes null, so the dispatcher cannot tell them apart.
        if (response.code() == 200 && response.body() != null) {
            dispatcher.invoke(response.body())
            return
        }
        dispatcher.invoke(null)
    }

    override fun onFailure(call: Call<Any?>, th: Throwable) {
        th.printStackTrace()
        (target as com.sysafen.ezteditor.ActionDispatcher).invoke(null)
    }

    /**
     * Same union rules as reloadRegion, but without the 4 px padding. The runnable is posted even
     * when no page is shown, so callers always get their callback.
     */
    fun refreshRegions(runnable: Runnable?, vararg fs: RectF?) {
        val b = (target as TaggedHolder).payload as ReaderGestureHandler
        var union: RectF? = null
        for (rect in fs) {
            if (rect != null && !rect.isEmpty) {
                if (union == null) {
                    union = RectF(rect)
                } else {
                    union.union(rect)
                }
            }
        }
        if (union == null) {
            val displayedView = b.displayedView
            if (displayedView is PdfPageView) {
                displayedView.reload(runnable)
            } else if (runnable != null) {
                b.post(runnable)
            }
            b.invalidate()
            return
        }
        val view = b.displayedView
        val isPage = view is PdfPageView
        if (isPage && !union.isEmpty) {
            (view as PdfPageView).reloadRegion(union, runnable)
        } else if (isPage) {
            (view as PdfPageView).reload(runnable)
        } else if (runnable != null) {
            b.post(runnable)
        }
        b.invalidate()
    }

    @Throws(SignatureException::class)
    fun createVerifier(signed: SignedContent, key: PublicKey): Signature {
        try {
            val signature = (target as SignatureLookup).lookup(signed)
            signature.initVerify(key)
            return signature
        } catch (e: GeneralSecurityException) {
            // The original GeneralSecurityException is kept as the cause.
            throw SignatureException("exception on setup: " + e, e)
        }
    }

    fun ensureSubdir(expectedName: String?, create: Boolean): File? {
        // Only these two names are accepted. Every failure in this method returns null rather than
        // throwing.
        if (expectedName != "signatures" && expectedName != "initials") return null
        val result: File
        try {
            // Canonicalise the parent first, then resolve the subdirectory
            // relative to the canonical parent.
            val parent = (target as File).canonicalFile
            // The parent must be a real directory; lstat does not follow symlinks.
            var parentIsDir = false
            try {
                parentIsDir = OsConstants.S_ISDIR(Os.lstat(parent.path).st_mode)
            } catch (e: ErrnoException) {
            } catch (e: SecurityException) {
            }
            if (!parentIsDir) {
                return null
            }
            // mkdir creates one level only, so the canonical parent must already exist.
            val dir = File(parent, expectedName).absoluteFile
            if (create && !dir.exists() && !dir.mkdir()) {
                return null
            }
            // Rejects a name that resolves through a symlink or lands outside the parent.
            if (!isDirectChild(parent, dir)) {
                return null
            }
            result = dir
        } catch (e: IOException) {
            return null
        } catch (e: SecurityException) {
            return null
        }
        // The subdirectory itself must also be a real directory, not a symlink.
        var isDir = false
        try {
            isDir = OsConstants.S_ISDIR(Os.lstat(result.path).st_mode)
        } catch (e: ErrnoException) {
        } catch (e: SecurityException) {
        }
        return if (isDir) result else null
    }

    companion object {
        /**
         * Returns true if [child] is not reached through a symlink or ".." and its
         * canonical parent is [parent]. Neither side is required to exist.
         */
        @JvmStatic
        fun isDirectChild(parent: File, child: File): Boolean {
            // The parent comparison is by path equality, so callers must pass a canonical parent.
            // canonicalFile can throw IOException, which is left to the caller.
            val absoluteFile = child.absoluteFile
            val canonicalFile = child.canonicalFile
            return absoluteFile == canonicalFile && parent == canonicalFile.parentFile
        }

        /**
         * True if [cand] is a ".png" directly inside [signaturesDir] and is a
         * regular file; lstat is used so a symlink is never accepted.
         */
        @JvmStatic
        fun isRegularPng(signaturesDir: File, cand: File): Boolean {
            try {
                // Locale.ROOT keeps the lowercase conversion independent of the device locale. The
                // suffix check is case-insensitive.
                if (!cand.name.lowercase(Locale.ROOT).endsWith(".png")) return false
                if (!isDirectChild(signaturesDir, cand)) return false
            } catch (e: IOException) {
                return false
            } catch (e: SecurityException) {
                return false
            }
            var regular = false
            try {
                // A missing file raises ErrnoException and yields false.
                regular = OsConstants.S_ISREG(Os.lstat(cand.path).st_mode)
            } catch (e: ErrnoException) {
            } catch (e: SecurityException) {
            }
            return regular
        }

        @JvmStatic
        fun forCollection(rowCount: Int, columnCount: Int, selectionMode: Int, hierarchical: Boolean): CallbackHolder {
            // obtain takes hierarchical before selectionMode, the reverse of this method's
            // parameter order.
            return CallbackHolder(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, hierarchical, selectionMode))
        }

        @JvmStatic
        fun toCodePoints(str: String?): IntArray {
            if (str == null || str.isEmpty()) {
                return IntArray(0)
            }
            // Surrogate pairs count as one element, and the offset advances by 1 or 2 chars. For
            // example, "a😀" has length 3 but gives 2 code points.
            val codePointCount = str.codePointCount(0, str.length)
            val codePoints = IntArray(codePointCount)
            var offset = 0
            for (index in 0 until codePointCount) {
                codePoints[index] = str.codePointAt(offset)
                offset += Character.charCount(codePoints[index])
            }
            return codePoints
        }

        @JvmStatic
        fun unionInto(dest: RectF?, src: RectF?) {
            // A null dest or src, or an empty src, leaves dest unchanged.
            if (dest != null && src != null && !src.isEmpty) {
                if (dest.isEmpty) {
                    dest.set(src)
                    return
                }
                dest.union(src)
            }
        }

        @JvmStatic
        @Throws(SignatureException::class)
        fun createCompositeVerifier(holder: CallbackHolder, signed: SignedContent, key: PublicKey): MultiRoleHandler {
            val sequence = CompositeSignatures.getInstance(signed.parameters)
            val size = sequence.size()
            val signatures = arrayOfNulls<Signature>(size)
            var i = 0
            for (index in 0 until sequence.size()) {
                val part = SignedContent.getInstance(sequence.getObjectAt(index))
                // A part whose verifier cannot be set up is left null and skipped. The method
                // throws only when no part matches.
                try {
                    signatures[index] = holder.createVerifier(part, key);
                } catch (e: Exception) {
                    signatures[index] = null;
                }
            }
            val result = MultiRoleHandler(23, false)
            // The full array, nulls included, stays index-aligned with the parts of the sequence.
            result.primary = signatures
            while (i < size && signatures[i] == null) {
                i++
            }
            if (i == size) {
                throw SignatureException("no matching signature found in composite")
            }
            val signature = signatures[i]
            val first = SignatureState(2)
            first.signature = signature
            result.secondary = first
            // Chain every further matching signature behind the previous stream.
            for (next in i + 1 until size) {
                if (signatures[next] != null) {
                    val previous = result.secondary as OutputStream
                    val nextSignature = signatures[next]
                    val state = SignatureState(2)
                    state.signature = nextSignature
                    result.secondary = SignatureOutputStream(previous, state)
                }
            }
            return result
        }
    }
}
