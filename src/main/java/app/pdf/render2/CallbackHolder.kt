/*
 * Dispatches many unrelated callbacks (billing setup, Retrofit and reactive-stream results, color
 * picks, block edits, page redraws, signature verification) through one untyped target field,
 * which each callback casts to the type it needs. Because of this, the constructor or setPath call
 * must supply a target that fits the callback the holder will serve. Redraw requests merge
 * rectangles and send them to the displayed PdfPageView. Composite verification builds one
 * Signature per listed algorithm and chains them behind tee streams. The file helpers accept a
 * signatures or initials directory, or a PNG inside one, only after lstat confirms its type, so
 * symlinks are rejected.
 */
package app.pdf.render2

import android.content.Context
import android.graphics.RectF
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import android.util.Log
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import background.SignatureState
import app.util3.ProductQuery as ProductParams
import app.util3.BillingStateListener as ResultListener
import app.util3.Snapshot
import app.util3.ViewUtils
import checks.ElementChecks
import colorpicker.ColorPickerDialog
import colorpicker.ColorSelectListener
import com.synedor.documentreader.wordoffice.iap.PremiumV3Activity
import com.pelnobex.pdf.info.wrapper.MagicHelper
import org.bouncycastle.asn1.ASN1Sequence
import org.reactivestreams.Subscription
import io.reactivex.rxjava3.exceptions.CompositeException
import app.files2.AppUtils
import inject.Supplier
import lifecycle.Resetter
import lists.BillingLists
import logging.Logger2
import org.bouncycastle.util.io.TeeOutputStream
import paths.PathHolder
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import premium.PremiumV3PurchaseListener
import query.QueryRequest
import app.editor.BlockEditAction
import app.jaldetro.engine.EzPdfEditorEngine
import app.pdf.render.PdfPageView
import blocks.TextBlock
import app.pdf.render.ReaderGestureHandler
import retrofit2.adapter.rxjava3.Result
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import stream.Subscriber
import app.support2.MultiRoleHandler
import shared.TaggedHolder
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

/**
 * target is public and mutable, and setPath replaces it. Each interface method casts it at call
 * time, so a target of the wrong type fails only when that method runs, with a ClassCastException.
 */
class CallbackHolder(@JvmField var target: Any?) : ResultListener, Subscriber, Supplier, Resetter, Callback<Any?>, ColorSelectListener,
    BlockEditAction {
    /**
     * The no-argument form targets a SignatureLookup, which is what createVerifier and
     * createCompositeVerifier cast to.
     */
    constructor() : this(SignatureLookup(AppUtils(17)))

    /**
     * The Int is ignored and target stays null, so any method that casts target throws until
     * target is assigned.
     */
    constructor(i: Int) : this(null)

    /** Code points the "inputUcs" edit types into the block; set only by the block constructor. */
    private var ucs: IntArray? = null

    /** Receives the block's text read back after a successful "inputUcs" edit. */
    private var textOut: Array<String?>? = null

    /**
     * The "inputUcs" edit that ime.EditableWatcher queues for typed text: [block] becomes
     * [target], [ucs] are inserted at its caret, and [textOut] slot 0 gets the block's text.
     */
    constructor(block: TextBlock, ucs: IntArray, textOut: Array<String?>) : this(block) {
        this.ucs = ucs
        this.textOut = textOut
    }

    /**
     * Inserts the code points at the caret of the block's native page. On success the block's
     * new text is read back into textOut, so the edit's callback can compare it with the text the
     * editor showed.
     */
    override fun apply(doc: EzPdfEditorEngine): Boolean {
        val block = target as TextBlock
        // Throws for a holder not built by the block constructor, because only that constructor
        // sets ucs.
        val codePoints = ucs!!
        // The engine supplies the page to the lambda. A false return leaves textOut unchanged.
        if (!doc.applyBlockEdit(block, "inputUcs") { page -> page.inputUcs(codePoints) }) {
            return false
        }
        textOut!![0] = doc.getBlockText(block.pageIndex, block.blockIndex)
        return true
    }

    override fun onReset() {}

    /**
     * Requires a TaggedHolder target and always redraws the whole displayed view.
     */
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
        // Null and empty rectangles are skipped. The first kept one is copied, so the caller's
        // RectF is never mutated. Example: (0,0,10,10) and (20,20,30,30) merge to (0,0,30,30),
        // which the padding below widens to (-4,-4,34,34).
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
        // The holder's payload must be a ReaderGestureHandler, otherwise this cast throws.
        val b = holder.payload as ReaderGestureHandler
        val displayedView = b.displayedView
        if (displayedView is PdfPageView) {
            // PdfPageView.reloadRegion does the partial render, and falls back to a full redraw
            // for an empty, oversized or not yet renderable region.
            displayedView.reloadRegion(bounds, null)
        }
        // Runs whether or not the displayed view is a PdfPageView, so other views are still
        // repainted, just without a partial render.
        b.invalidate()
    }

    /**
     * Target must be a Supplier whose value is a Context. Every call builds a new TransportBackend
     * with the class's DATABASE_VERSION.
     */
    override fun get(): Any {
        val context = (target as Supplier).get() as Context
        val intValue: Int = TransportBackend.DATABASE_VERSION
        return TransportBackend(context, "com.google.android.datatransport.events", intValue)
    }

    /**
     * Drops the previous target. Afterwards the holder serves createVerifier lookups built on the
     * given path.
     */
    fun setPath(s: String) {
        target = SignatureLookup(PathHolder(s))
    }

    override fun colorSelected(integer: Int?) {
        val picker = target as ColorPickerDialog
        // A null color throws here, before the picker or its label is changed.
        picker.selectedColor = integer!!
        val label: TextView = picker.colorText
        label.setBackgroundColor(integer)
        label.text = MagicHelper.colorToString(integer)
    }

    override fun onNext(obj: Any?) {
        // A null response is refused. Otherwise the subscriber receives it wrapped in a Result.
        val response = obj as Response<*>?
        val subscriber = target as Subscriber
        if (response == null) {
            throw NullPointerException("response == null")
        }
        subscriber.onNext(Result.response(response))
    }

    /**
     * Only response code 0 leads to a query; any other code is ignored without logging.
     */
    override fun onBillingSetupFinished(billingResult: Snapshot) {
        if (billingResult.responseCode == 0) {
            val activity = target as PremiumV3Activity
            try {
                // Four "subs" products in fixed slots: yearly, yearly trial, monthly, monthly
                // trial.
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
                // Checks all four slots before the list is built. Any exception in this block is
                // printed and swallowed, so no query is sent.
                ElementChecks.checkNotNullElements(4, products)
                val productList = BillingLists.asList(4, products)
                val request = QueryRequest(21, false)
                request.setProducts(productList)
                val params = request.buildParams()
                // Product details are delivered to a PremiumV3PurchaseListener bound to the same
                // activity.
                activity.billingClient.queryProductDetails(params, PremiumV3PurchaseListener(activity))
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    /**
     * The billing service dropped the connection; no products can be queried then, so this is
     * only logged.
     */
    override fun onReconnectFailed() {
        Log.w("CallbackHolder", "billing connection lost before products were queried")
    }

    override fun onSubscribe(b: Subscription) {
        (target as Subscriber).onSubscribe(b)
    }

    override fun onComplete() {
        (target as Subscriber).onComplete()
    }

    /**
     * Turns a stream error into a normal item: Result.error is emitted through onNext, then
     * onComplete. If that emission throws (or th is null), the subscriber gets onError instead and
     * onComplete is skipped. If onError throws too, both throwables go to RxJavaPlugins as a
     * CompositeException, after ViewUtils.rethrowFatal has seen the second one.
     */
    override fun onError(th: Throwable?) {
        val subscriber = target as Subscriber
        try {
            if (th == null) {
                throw NullPointerException("error == null")
            }
            subscriber.onNext(Result.error<Any?>(th))
        } catch (e: Throwable) {
            try {
                subscriber.onError(e)
            } catch (e3: Throwable) {
                ViewUtils.rethrowFatal(e3)
                RxJavaPlugins.onError(CompositeException(e, e3))
            }
            return
        }
        subscriber.onComplete()
    }

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        val dispatcher = target as com.sysafen.ezteditor.ActionDispatcher
        // Only exactly 200 with a body counts as success. For example, 204 or a 200 with a null
        // body hands the dispatcher null, the same as onFailure does.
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
     * Same merge as reloadRegion but without padding, and it carries a runnable. With no usable
     * rectangle, a PdfPageView gets a full requestRedraw(runnable); any other view has the
     * runnable posted on the gesture handler.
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
                displayedView.requestRedraw(runnable)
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
            (view as PdfPageView).requestRedraw(runnable)
        } else if (runnable != null) {
            // A non-page view cannot take the runnable, so it is posted to run later on the
            // handler. The handler is invalidated in every branch.
            b.post(runnable)
        }
        b.invalidate()
    }

    @Throws(SignatureException::class)
    fun createVerifier(signed: AlgorithmIdentifier, key: PublicKey): Signature {
        try {
            // Target must be a SignatureLookup. Only GeneralSecurityException is wrapped, keeping
            // its cause; a wrong target type escapes as ClassCastException.
            val signature = (target as SignatureLookup).lookup(signed)
            signature.initVerify(key)
            return signature
        } catch (e: GeneralSecurityException) {
            throw SignatureException("exception on setup: " + e, e)
        }
    }

    fun ensureSubdir(expectedName: String?, create: Boolean): File? {
        // Any other name, including null, is refused before the file system is touched. Every
        // failure below also returns null rather than throwing.
        if (expectedName != "signatures" && expectedName != "initials") return null
        val result: File
        try {
            // Canonicalise the parent first, then resolve the subdirectory
            // relative to the canonical parent.
            val parent = (target as File).canonicalFile
            // The parent must be a real directory; lstat does not follow symlinks.
            var parentIsDir = false
            try {
                // An lstat error leaves parentIsDir false, so the method returns null.
                parentIsDir = OsConstants.S_ISDIR(Os.lstat(parent.path).st_mode)
            } catch (e: ErrnoException) {
            } catch (e: SecurityException) {
            }
            if (!parentIsDir) {
                return null
            }
            val dir = File(parent, expectedName).absoluteFile
            // With create false and no directory present, the method continues. The final lstat
            // then fails and the result is null.
            if (create && !dir.exists() && !dir.mkdir()) {
                return null
            }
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
            // Checked after the try block because result is fixed only once the parent and child
            // checks have passed.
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
            // The absolute and canonical forms differ when the path holds "." or ".." or passes
            // through a symlink. For example, /a/b/../c stays as written when made absolute but
            // becomes /a/c when canonical, so it is refused. canonicalFile may throw IOException,
            // which both callers catch.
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
                // Locale.ROOT makes the suffix check independent of the device locale, so "X.PNG"
                // matches.
                if (!cand.name.lowercase(Locale.ROOT).endsWith(".png")) return false
                if (!isDirectChild(signaturesDir, cand)) return false
            } catch (e: IOException) {
                return false
            } catch (e: SecurityException) {
                return false
            }
            var regular = false
            try {
                // An lstat error leaves regular false, so a missing file is rejected.
                regular = OsConstants.S_ISREG(Os.lstat(cand.path).st_mode)
            } catch (e: ErrnoException) {
            } catch (e: SecurityException) {
            }
            return regular
        }

        @JvmStatic
        fun forCollection(rowCount: Int, columnCount: Int, selectionMode: Int, hierarchical: Boolean): CallbackHolder {
            // The last two parameters are passed to obtain in swapped order, hierarchical before
            // selectionMode. The holder's target becomes the CollectionInfo.
            return CallbackHolder(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, hierarchical, selectionMode))
        }

        @JvmStatic
        fun toCodePoints(str: String?): IntArray {
            // Null and empty input both give an empty array.
            if (str == null || str.isEmpty()) {
                return IntArray(0)
            }
            val codePointCount = str.codePointCount(0, str.length)
            val codePoints = IntArray(codePointCount)
            var offset = 0
            // offset walks by UTF-16 units while index counts code points. For "a😀" (length 3, two
            // code points), offset goes 0, then 1, then 3.
            for (index in 0 until codePointCount) {
                codePoints[index] = str.codePointAt(offset)
                offset += Character.charCount(codePoints[index])
            }
            return codePoints
        }

        @JvmStatic
        fun unionInto(dest: RectF?, src: RectF?) {
            // A null on either side, or an empty src, leaves dest unchanged. An empty dest takes a
            // copy of src; for example, dest (0,0,0,0) with src (1,1,5,5) becomes (1,1,5,5).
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
        fun createCompositeVerifier(holder: CallbackHolder, signed: AlgorithmIdentifier, key: PublicKey): MultiRoleHandler {
            // The parameters of signed must parse as an ASN.1 sequence of algorithm identifiers,
            // one per component signature.
            val sequence = ASN1Sequence.getInstance(signed.parameters)
            val size = sequence.size()
            val signatures = arrayOfNulls<Signature>(size)
            var i = 0
            for (index in 0 until sequence.size()) {
                val part = AlgorithmIdentifier.getInstance(sequence.getObjectAt(index))
                try {
                    // A failed lookup, including SignatureException, leaves a null slot. Such
                    // slots are skipped below, and primary keeps the nulls at the same indices.
                    signatures[index] = holder.createVerifier(part, key);
                } catch (e: Exception) {
                    signatures[index] = null;
                }
            }
            val result = MultiRoleHandler(23, false)
            result.primary = signatures
            while (i < size && signatures[i] == null) {
                i++
            }
            // An empty sequence or one with no matching algorithm ends here.
            if (i == size) {
                throw SignatureException("no matching signature found in composite")
            }
            // Example: slots [null, A, null, B] give i = 1, and secondary ends as a tee of A's
            // state and B's state. Bytes written to secondary then reach a SignatureState for
            // every matching signature.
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
                    result.secondary = TeeOutputStream(previous, state)
                }
            }
            return result
        }
    }
}
