/*
 * Bundles many unrelated helpers behind one class whose two untyped fields, first and second, hold
 * whatever the chosen constructor stores, and each method casts them to the types it needs. The
 * constructor therefore decides which methods work: the Int constructor with 26 prepares text line
 * layout, other unlisted Int values prepare lock release, the Context-and-zzkg constructor
 * prepares billing log records, the ContextWrapper one prepares preference writes, and the Mapper
 * one prepares the soft-reference dependency cache. Calling a method on an instance built for
 * another role fails at the cast. Some methods also replace first or second, so later calls see
 * the new values.
 */
package app.support2

import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.XmlResourceParser
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.BaseBundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.util.Log
import android.util.SparseArray
import android.util.Xml
import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import app.billing.BillingLogTransport
import app.bytes.ByteBlock
import app.bytes.ByteQueue
import app.bytes.ByteSelector
import app.checks.Checks
import app.checks.ThreadChecks
import org.bouncycastle.asn1.cms.ContentInfo
import org.bouncycastle.cms.CMSEnvelopedData
import app.common.CommonFactory
import app.components.RegistrarEntry
import app.constraint.ConstraintEntry
import app.constraint.ConstraintSetData
import app.constraint.CustomAttributeParser
import org.bouncycastle.cms.CMSException as ContentException
import app.crash.CrashFiles
import app.destinations.Destinations
import app.digest.DigestingStream
import app.discovery.DiscoveryConfig
import app.emoji.EmojiGlyph
import app.emoji.EmojiGlyphSpan
import app.emoji.EmojiSpanCallback
import app.emoji.EmojiSpannable
import app.encodable.EncodableObject
import app.encoding.DataEncoder
import app.encoding.EncodeOptions
import app.encodings.PayloadEncoding
import app.functions.Mapper
import app.imaging.BitmapEncoder
import app.imaging.BitmapResource
import app.inject.ValueProvider
import app.json.JsonEscaping
import app.layout.RelativeInsets
import app.locks.LockEntry
import app.locks.LockPool
import app.manager.LifecycleCleanup
import app.manager.LifecycleWrapper
import app.manager.RequestManagerFactory
import app.module.ModuleConfig
import app.module.ModuleDefaults
import app.module.ModuleInstance
import app.observe.StateObserver
import app.operator.DigestCalc
import app.pool.BitmapCache
import app.provision.InstanceFactory
import app.reflect.TypeRef
import app.requests.WorkRequest
import app.resource.ResourceHolder
import app.serial.ValueSerializer
import app.shared.SharedFactory
import app.state.StateHolder
import app.tasks.CacheEntry
import app.tasks.DependencyCache
import app.tasks.SoftSlot
import app.tasks.TypeCache
import app.transport.TransportHub
import app.work.WorkItem

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.synedor.documentreader.wordoffice.R
import com.google.android.gms.internal.play_billing.zzc
import com.google.android.gms.internal.play_billing.zzjj
import com.google.android.gms.internal.play_billing.zzjl
import com.google.android.gms.internal.play_billing.zzjp
import com.google.android.gms.internal.play_billing.zzju
import com.google.android.gms.internal.play_billing.zzjz
import com.google.android.gms.internal.play_billing.zzkd
import com.google.android.gms.internal.play_billing.zzke
import com.google.android.gms.internal.play_billing.zzkg
import com.google.android.gms.internal.play_billing.zzko
import com.google.android.gms.internal.play_billing.zzkw
import com.google.android.gms.internal.play_billing.zzld
import com.google.android.gms.internal.play_billing.zzlg

import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.lang.ref.SoftReference
import java.security.MessageDigest
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

import app.util3.BillingOutcome
import app.util3.BillingResponse
import app.util3.ResultAction

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

import app.text.InsetsHandler

import app.editor.TextLayoutHost
import app.editor.TextLine

class ActionFragment : DependencyCache, ResultAction, TextLayoutHost, DigestCalc, OnApplyWindowInsetsListener, DataEncoder, EncodableObject, InstanceFactory, EmojiSpanCallback {

    /**
     * Stores the argument in second and leaves first null.
     */
    constructor(any: Any?) {
        this.second = any
    }

    /**
     * Holds the first value of whichever role the constructor chose; every method reads it through
     * an unchecked cast, so its runtime type must match what that method expects, and a null here
     * makes casts to non-null types throw.
     */
    @JvmField
    var first:Any? = null
    /**
     * Companion value to first, for example the FloatArray that breakText fills, the
     * BillingLogTransport that every billing log method sends through, or the LockPool that
     * releaseLock returns entries to.
     */
    @JvmField
    var second:Any? = null;
    /**
     * Stores both values as given; the no-argument constructor delegates here with two nulls.
     */
    constructor(first:Any?,second:Any?){
        this.first = first;
        this.second = second;
    }
    /**
     * Picks a preset pair by code: 22 links a new StateObserver to the StateHolder it also stores,
     * 26 gives layoutText an empty line list and a one-element width buffer, 29 gives two empty
     * maps, and any other value gives the lock map and pool used by releaseLock.
     */
    constructor(i:Int){
        when (i) {
            22 -> {
                first = StateHolder()
                second = StateObserver(first as StateHolder)
            }

            26 -> {
                first = ArrayList<TextLine>()
                second = FloatArray(1)
            }

            29 -> {
                first = HashMap<Any?, Any?>()
                second = HashMap<Any?, Any?>()
            }

           else -> {
               first = HashMap<String, LockEntry>()
               second = LockPool(0)
           }
        }
    }
    /**
     * Takes its arguments in the reverse order of the two-argument constructor; the Boolean is not
     * read and only makes the signature distinct.
     */
    constructor(second: Any?, first: Any?, swapped: Boolean) {
        this.second = second
        this.first = first
    }
    constructor():this(null,null)

    @Throws(ContentException::class)
    constructor(bs: ByteArray) {
        // BouncyCastle reads the enveloped-data content info and its recipient infos. Read, cast
        // and argument failures, and a stream with no object, surface as CMSException. getEncoded
        // re-encodes the content info, not the input bytes.
        val enveloped = CMSEnvelopedData(bs)
        second = enveloped.toASN1Structure()
        first = enveloped.recipientInfos
    }

    /**
     * Transport setup is attempted eagerly; any Throwable is caught and recorded in the logger's
     * failed flag, so this step never throws and the instance still holds the logger in second and
     * the client info in first.
     */
    constructor(context: Context, clientInfo: zzkg?) {
        val logger = BillingLogTransport()
        try {
            TransportHub.initialize(context)
            logger.transport = TransportHub.getInstance().newFactory(Destinations.STANDARD)
                .getTransport("PLAY_BILLING_LIBRARY", PayloadEncoding("proto"), CommonFactory(18))
        } catch (e: Throwable) {
            logger.failed = true
        }
        second = logger
        first = clientInfo
    }

    /**
     * first keeps the wrapper and second a single preferences editor, reused by every
     * savePremiumStatus call; the preferences file is named after the app_name string resource.
     */
    constructor(wrapper: ContextWrapper) {
        first = wrapper
        second = wrapper.getSharedPreferences(wrapper.getString(R.string.app_name), 0).edit()
    }

    /**
     * Pairs the mapper that computes values with a fresh TypeCache; getCachedDependency reads
     * both.
     */
    constructor(mapper: Mapper<*, *>) {
        first = mapper
        second = TypeCache()
    }

    /**
     * Returns second, the same DigestingStream whose digest getDigest later finishes.
     */
    override fun getStream(): OutputStream {
        return (second as DigestingStream)
    }

    override fun applySpan(
        spannable: CharSequence,
        start: Int,
        end: Int,
        glyph: EmojiGlyph
    ): Boolean {
      // When the glyph's cacheFlags include the 4 bit no span is added, yet true is still
      // returned, as it is on every path.
      if ((glyph.cacheFlags and 4) > 0) {
            return true
        }
        // The spannable is created lazily on the first call and kept in first; later calls ignore
        // their spannable argument and add spans to that stored object. Text that is already
        // Spannable is wrapped directly, any other CharSequence is copied into a SpannableString
        // first.
        val result = if (first == null) {
            val created = EmojiSpannable(if (spannable is Spannable) spannable else SpannableString(spannable))
            first = created
            created
        } else {
            first as EmojiSpannable
        }
        (second as CommonFactory).javaClass
        // Exclusive-exclusive means text inserted later at either edge of start..end is not
        // covered by the glyph span.
        result.setSpan(EmojiGlyphSpan(glyph), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return true
    }


    /**
     * Returns the spannable applySpan built, or null while first is still null.
     */
    override fun getSpannable(): Any? {
        return (first as EmojiSpannable?)
    }

    /**
     * MessageDigest.digest() completes the hash and resets the digest, so a second call with
     * nothing written in between returns the hash of empty input.
     */
    override fun getDigest(): ByteArray{
        return ((second as DigestingStream).digest as MessageDigest).digest()
    }


    /**
     * Expects data to be a ResourceHolder whose value is a BitmapDrawable; the bitmap is rewrapped
     * with the BitmapCache in first, which may be null, and the BitmapEncoder in second does the
     * write and supplies the result.
     */
    override fun encodeBitmap(data: Any?, file: File?, options: EncodeOptions?): Boolean {
        val tmp = (data as ResourceHolder<*>).get()

        val bmp = (tmp as BitmapDrawable).bitmap
        return ((second as BitmapEncoder).encodeBitmap(
            BitmapResource(
                bmp,
                (first as BitmapCache?)
            ), file, options))
    }

    override fun encodeStrategy(options: EncodeOptions?): Int {
        return 2
    }

    /**
     * Clamps the range so start is never negative and end never precedes start, e.g. start -3 and
     * end -1 give 0..0. Font ascent is negative, so top lies above the baseline and bottom lies
     * below it by the descent.
     */
    fun addLine(start:Int,end:Int,x:Float,baseline:Float, fontMetrics:Paint.FontMetrics){
        var line = TextLine()
        line.start = Math.max(0, start)
        line.end = Math.max(line.start, end)
        line.x = x
        line.top = baseline + fontMetrics.ascent
        line.baseline = baseline
        line.bottom = fontMetrics.descent + baseline
        (first as ArrayList<TextLine>).add(line)
    }

    /**
     * Builds a new ModuleInstance on every call; the provider in first is resolved now, while the
     * provider in second is passed on unresolved.
     */
    override fun get(): Any {
        return ModuleInstance(SharedFactory(27), CommonFactory(27), ModuleDefaults.DEFAULT,(first as ValueProvider<ModuleConfig>).get(),(second as ValueProvider<*>));
    }


    /**
     * Works only on instances built from a ByteArray, since only that constructor puts a
     * ContentInfo in second.
     */
    override fun getEncoded(): ByteArray {
        return (second as ContentInfo).getEncoded();
    }
    /**
     * Rebuilds the line list from scratch: each call clears the lines in first, then walks source
     * paragraph by paragraph, split at newlines, breaking each into lines that fit the rect width.
     * y grows by lineHeight per line, so each line's position depends on how many lines precede
     * it.
     */
    fun layoutText(rectF: RectF, text: Paint, source: String, lineSpacing: Float, topOffset: Float, gravity:Int) {
        (first as ArrayList<TextLine>).clear()
        // Widths below 1 are raised to 1 so breakText always gets a positive limit.
        var width:Float = Math.max(1.0f, rectF.width())
        val fontMetrics = text.fontMetrics
        var lineHeight = lineSpacing
        // A non-positive spacing means font height plus 5 percent, e.g. ascent -20 and descent 5
        // give 25 * 1.05 = 26.25.
        if (lineHeight <= 0f) {
            lineHeight = (fontMetrics.let { metrics -> metrics.descent - metrics.ascent }) * 1.05f
        }
        val textLen = source.length
        var y = rectF.top + topOffset
        // Values other than 1, 2 and 3 become 0; alignedLeft centers 1, right-aligns 2 and puts
        // both 3 and 0 at the left edge.
        val effectiveGravity = if (gravity == 1 || gravity == 2 || gravity == 3) gravity else 0
        // Empty text still produces one zero-length line at the top.
        if (textLen == 0) {
            addLine(0, 0, alignedLeft(width, 0f,effectiveGravity, rectF), y, fontMetrics)
            return
        }
        var index = 0
        while (index < textLen) {
            var nextNewline = source.indexOf('\n', index)
            if (nextNewline < 0) nextNewline = textLen
            // A newline right at index gives a zero-length line; if that newline is the final
            // character another empty line follows, so text of two newlines alone yields lines at
            // 0, 1 and 2.
            if (index == nextNewline) {
                addLine(index, index, alignedLeft(width, 0f, effectiveGravity,rectF), y, fontMetrics)
                y += lineHeight
                index = nextNewline + 1
                if (index == textLen) {
                    addLine(index, index, alignedLeft(width, 0f, effectiveGravity,rectF), y, fontMetrics)
                }
                continue
            }
            while (index < nextNewline) {
                // breakText counts how many characters from index fit in width and writes their
                // measured width into the one-element array in second.
                var count =
                    text.breakText(source, index, nextNewline, true, width,  second as FloatArray?)
                // A count of 0, as when one character is wider than the line, is forced to 1 so
                // index always advances and the loop ends.
                if (count <= 0) count = 1
                var end = Math.min(nextNewline, index + count)
                // 若未吃完整行，往回找空白/標點做換行
                if (end < nextNewline) {
                    // Scans back from the last fitting character for a space, tab or hyphen and
                    // breaks just after it, e.g. in hello world a fit of 8 characters finds the
                    // space at 5 and ends the line at 6. A break character at index itself is
                    // ignored, so an over-long word is split where breakText stopped.
                    var space = end - 1
                    while (space > index) {
                        val char = source[space]
                        if (char == ' ' || char == '\t' || char == '-') break
                        space--
                    }
                    if (space > index) end = space + 1
                }
                // Measures only the kept range, so alignment uses the width after any backtrack.
                val lineWidth = text.measureText(source, index, end)
                addLine(index, end, alignedLeft(width, lineWidth, effectiveGravity,rectF), y, fontMetrics)
                y += lineHeight
                index = end
            }
            // 若 \n 是最後一個字元，補一個空行
            if (index == nextNewline && nextNewline < textLen && source[nextNewline] == '\n') {
                // Only paragraphs ended by a real newline get here; the last paragraph, ending at
                // textLen, leaves index at textLen and the outer loop stops.
                index = nextNewline + 1
                if (index == textLen) {
                    addLine(index, index, alignedLeft(width, 0f, effectiveGravity,rectF), y, fontMetrics)
                }
            }
        }
    }


    /**
     * Hands the handler a fresh copy of the stored padding each time, so changes it makes never
     * reach the RelativeInsets in second and every call starts from the same values.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val handler = first as InsetsHandler
        val padding = second as RelativeInsets
        val copy = RelativeInsets()
        copy.start = padding.start
        copy.top = padding.top
        copy.end = padding.end
        copy.bottom = padding.bottom
        return handler.apply(view, insets, copy)
    }

    /**
     * Returns first as an AlgorithmIdentifier, or null when first is null.
     */
    override fun getSource(): AlgorithmIdentifier? {
        return (first as AlgorithmIdentifier?)
    }

    /**
     * first names the marker file inside the CrashFiles directory in second; createNewFile leaves
     * an existing file untouched, and an IOException is logged, not thrown.
     */
    fun createMarkerFile() {
        val markId = (first as String)
        try {
            val markerFile =
                File((second as CrashFiles).directory as File?, markId)
            markerFile.createNewFile()
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", "Error creating marker: $markId", e)
        }
    }

    /**
     * Reads the metadata of the service named by DiscoveryConfig.serviceClass and returns one
     * RegistrarEntry, with 0 as its second argument, per matching key. A missing PackageManager,
     * missing service info or a NameNotFoundException each log a warning and lead to an empty list
     * instead of an exception.
     */
    fun discoverRegistrars(): ArrayList<RegistrarEntry> {
        val list = ArrayList<RegistrarEntry>()
        val config = second as DiscoveryConfig
        val context = first as Context
        val serviceClass = config.serviceClass as Class<*>
        var bundle: BaseBundle? = null
        try {
            val packageManager = context.packageManager
            if (packageManager == null) {
                Log.w("ComponentDiscovery", "Context has no PackageManager.")
            } else {
                val serviceInfo = packageManager.getServiceInfo(ComponentName(context, serviceClass), 128)
                if (serviceInfo == null) {
                    Log.w("ComponentDiscovery", "$serviceClass has no service info.")
                } else {
                    bundle = serviceInfo.metaData
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.w("ComponentDiscovery", "Application info not found.")
        }
        val names: List<String>
        if (bundle == null) {
            Log.w("ComponentDiscovery", "Could not retrieve metadata, returning empty list of registrars.")
            names = Collections.emptyList()
        } else {
            val found = ArrayList<String>()
            names = found
            for (key in bundle.keySet()) {
                if ("com.google.firebase.components.ComponentRegistrar" == bundle.get(key)
                    && key.startsWith("com.google.firebase.components:")) {
                    // 31 is the length of the com.google.firebase.components: prefix, so only the
                    // class name after the colon is kept, in keySet order.
                    found.add(key.substring(31))
                }
            }
        }
        for (name in names) {
            list.add(RegistrarEntry(name, 0))
        }
        return list
    }

    companion object {
        @JvmStatic
        fun fromJsonStrings(vararg strings: String): ActionFragment {
            try {
                val bytes = arrayOfNulls<ByteBlock>(strings.size)
                val jsonWriter = ByteQueue()
                for (i in strings.indices) {
                    jsonWriter.writeByte(34)
                    val strLen: Int = strings[i].length
                    var chunkStart = 0
                    for (k in 0 until strLen) {
                        val ch: Char = strings[i][k]
                        val char = ch.code
                        val escaped: String
                        // ASCII characters are escaped only when JsonEscaping.replacementChars has
                        // an entry for them; U+2028 and U+2029 become six-character backslash-u
                        // escapes; every other character is copied unchanged.
                        if (char < 128) {
                            escaped = JsonEscaping.replacementChars[char] ?: continue
                        } else if (char != 0x2028) {
                            if (char != 0x2029) continue else escaped = "\\u2029"
                        } else {
                            escaped = "\\u2028"
                        }
                        // Unescaped characters are copied in runs: chunkStart marks the first
                        // character not yet written, so a string with no escapes is written by a
                        // single writeRange(0, length) after the loop.
                        if (chunkStart < k) jsonWriter.writeRange(chunkStart, k, strings[i])
                        jsonWriter.writeUtf8(escaped)
                        chunkStart = k + 1
                    }
                    if (chunkStart < strLen) jsonWriter.writeRange(chunkStart, strLen, strings[i])
                    jsonWriter.writeByte(34)
                    // Takes the opening quote off before the rest of the queue is read out, so
                    // each stored block holds the escaped text plus the closing quote.
                    jsonWriter.readByte()
                    bytes[i] = jsonWriter.readByteString(jsonWriter.size)
                }
                return ActionFragment(strings.clone(), ByteSelector.of(bytes))
            } catch (e: IOException) {
                throw AssertionError(e)
            }
        }

        // 1 置中、2 靠右，其他值靠左
        @JvmStatic
        fun alignedLeft(maxWidth:Float, lineWidth:Float, gravity:Int, rectF: RectF):Float{
            // Spare space is never negative, so a line wider than maxWidth starts at the left
            // edge. E.g. left 10, maxWidth 100, lineWidth 60: gravity 1 gives 30, gravity 2 gives
            // 50, anything else 10.
            val rectLeft: Float = rectF.left
            val extra: Float = Math.max(0f, maxWidth - lineWidth)
            var x: Float = rectLeft
            if (gravity == 1) {
                x = rectLeft + extra * 0.5f
            } else if (gravity == 2) {
                x = rectLeft + extra
            }
            return x
        }
    }
    /**
     * Caches one value per type key behind a SoftReference: the fast path reads without locking,
     * and on a miss the slot is locked and checked again so concurrent callers compute once. If
     * the collector clears the reference, the mapper in first computes the value again. A null
     * result is still cached, wrapped in CacheEntry.
     */
    override fun getCachedDependency(type: TypeRef): ValueSerializer? {
        val slot = (second as TypeCache).get(com.bumptech.glide.d_2.v(type)) as SoftSlot
        var entry: Any? = slot.reference.get()
        if (entry == null) {
            synchronized(slot) {
                entry = slot.reference.get()
                if (entry == null) {
                    entry = CacheEntry((first as Mapper<TypeRef, Any?>).invoke(type) as ValueSerializer?)
                    slot.reference = SoftReference(entry)
                }
            }
        }
        return (entry as CacheEntry).value
    }


    /**
     * Returns one RequestManager per Lifecycle, creating it on the first request through the
     * RequestManagerFactory in second and storing it in the map in first; ThreadChecks asserts the
     * main thread. A new manager's LifecycleWrapper gets a LifecycleCleanup listener holding this
     * and the lifecycle, and onStart runs at once only when the parent is visible; a cached
     * manager is returned untouched.
     */
    fun getRequestManager(
        context: Context,
        glide: Glide,
        lifecycle: Lifecycle,
        childFragmentManager: FragmentManager,
        isParentVisible: Boolean
    ): RequestManager {
        ThreadChecks.assertMainThread()
        ThreadChecks.assertMainThread()
        val managers = first as HashMap<Lifecycle, RequestManager>
        val m = managers.get(lifecycle)
        if (m == null) {
            val lifecycleRequestManagerRetriever =
                LifecycleWrapper(lifecycle)
            val closure = NodeAdapter(this, false, childFragmentManager, 12)
            val requestManager = (second as RequestManagerFactory).build(
                glide,
                lifecycleRequestManagerRetriever,
                closure,
                context
            )
            managers.put(lifecycle, requestManager)
            lifecycleRequestManagerRetriever.addListener(
                LifecycleCleanup(
                    this,
                    lifecycle
                )
            )
            if (isParentVisible) {
                requestManager.onStart()
            }
            return requestManager
        } else {
            return m
        }
    }

    /**
     * Looks only for the first attribute named id; once found it resolves the key, parses
     * constraint tags from the parser's current event onward into one ConstraintSetData, stores it
     * in the SparseArray in second under that key, and returns. Without an id attribute nothing is
     * parsed or stored.
     */
    fun loadConstraintSet(context: Context, parser: XmlResourceParser) {
        var layoutState = ConstraintSetData()
        val count = parser.attributeCount
        for (i in 0 until count) {
            val name = parser.getAttributeName(i)
            val value = parser.getAttributeValue(i)
            if(name != null && value != null){
                if("id"==name) {
                    var key = -1
                    // A value with a slash is resolved as a resource id from the text after it;
                    // getIdentifier returns 0, not -1, when nothing matches, so the numeric
                    // fallback below runs only for values without a slash.
                    if (value.contains("/")) {
                        key = context.resources.getIdentifier(
                            value.substring(value.indexOf('/') + 1),
                            "id",
                            context.packageName
                        )
                    }
                    if (key == -1) {
                        // The first character is dropped and the rest parsed as an integer, e.g.
                        // @7 becomes 7; a one-character value logs an error and leaves the key at
                        // -1.
                        if (value.length > 1) {
                            key = Integer.parseInt(value.substring(1))
                        } else Log.e("ConstraintLayoutStates", "error in parsing id")
                    }
                    try {
                        var event = parser.eventType
                        var cs: ConstraintEntry? = null
                        // cs is the entry being built: Constraint, Guideline, Barrier and
                        // ConstraintOverride start a new one, and nested tags fill it, throwing
                        // RuntimeException with the line number when none is open. Start tags
                        // match case-sensitively, end tags after lowercasing.
                        loop@ while (event != XmlPullParser.END_DOCUMENT) {
                            when (event) {
                                XmlPullParser.START_DOCUMENT -> {
                                    parser.name
                                }
                                XmlPullParser.START_TAG -> when (parser.name) {
                                    "Constraint" -> {
                                        cs = ConstraintSetData.createConstraint(context, Xml.asAttributeSet(parser), false)
                                    }

                                    "Guideline" -> {
                                        cs = ConstraintSetData.createConstraint(context, Xml.asAttributeSet(parser), false)
                                        cs.layout.isGuideline = true
                                    }

                                    "Barrier" -> {
                                        cs = ConstraintSetData.createConstraint(context, Xml.asAttributeSet(parser), false)
                                        cs.layout.helperType = 1
                                    }

                                    "CustomAttribute", "CustomMethod" -> {
                                        if (cs == null) {
                                            throw RuntimeException(
                                                "XML parser error must be within a Constraint "
                                                        + parser.lineNumber
                                            )
                                        }
                                        CustomAttributeParser.parse(
                                            context,
                                            parser,
                                            cs.customAttributes
                                        )
                                    }

                                    "Transform" -> {
                                        if (cs == null) {
                                            throw RuntimeException(
                                                "XML parser error must be within a Constraint "
                                                        + parser.lineNumber
                                            )
                                        }
                                        cs.transform.load(context, Xml.asAttributeSet(parser))
                                    }

                                    "PropertySet" -> {
                                        if (cs == null) {
                                            throw RuntimeException(
                                                "XML parser error must be within a Constraint "
                                                        + parser.lineNumber
                                            )
                                        }
                                        cs.propertySet.load(context, Xml.asAttributeSet(parser))
                                    }

                                    "Motion" -> {
                                        if (cs == null) {
                                            throw RuntimeException(
                                                "XML parser error must be within a Constraint "
                                                        + parser.lineNumber
                                            )
                                        }
                                        cs.motion.load(context, Xml.asAttributeSet(parser))
                                    }

                                    "Layout" -> {
                                        if (cs == null) {
                                            throw RuntimeException(
                                                "XML parser error must be within a Constraint "
                                                        + parser.lineNumber
                                            )
                                        }
                                        cs.layout.load(context, Xml.asAttributeSet(parser))
                                    }

                                    "ConstraintOverride" -> {
                                        cs = ConstraintSetData.createConstraint(context, Xml.asAttributeSet(parser), true)
                                    }

                                    else -> {}
                                }

                                XmlPullParser.END_TAG -> when (parser.name.lowercase()) {
                                    "constraint", "guideline", "constraintoverride" -> {
                                        // The finished entry is keyed by its view id, so a later
                                        // entry for the same view replaces the earlier one;
                                        // clearing cs makes nested tags outside a constraint fail.
                                        layoutState.constraints.put(cs!!.viewId, cs)
                                        cs = null
                                    }

                                    "constraintset" -> break@loop
                                }

                                XmlPullParser.TEXT -> {}
                            }
                            event = parser.next()
                        }
                    } catch (e: XmlPullParserException) {
                        // Parse errors are only logged; whatever was collected before the error is
                        // still stored below.
                        Log.e(
                            "ConstraintSet",
                            "Error parsing XML resource",
                            e
                        )
                    } catch (e: IOException) {
                        Log.e(
                            "ConstraintSet",
                            "Error parsing XML resource",
                            e
                        )
                    }
                    (second as SparseArray<ConstraintSetData>).put(key, layoutState)
                    return;
                }
            }
        }
    }
    /**
     * Sends one record built from the client info in first and the given event. Like every log
     * method here, any Throwable, a failed cast included, is caught and reported through zzc.zzo
     * instead of thrown.
     */
    fun logBillingEvent(event: zzlg) {
        try {
            val logger = second as BillingLogTransport
            val newBuilder1 = zzkw.zza()
            newBuilder1.zzp(first as zzkg?)
            newBuilder1.zzq(event)
            logger.log(newBuilder1.zzi() as zzkw)
        } catch (th: Throwable) {
            zzc.zzo("BillingLogger", "Unable to log.", th)
        }
    }
    /**
     * A null logUtil sends nothing. The record uses the given client info rather than first, adds
     * logUtil, and goes to the BillingLogTransport in second.
     */
    fun logBillingRequest(logUtil:zzjl?, clientInfo:zzkg?) {
        try {
            if (logUtil == null) {
                return
            }
            val builder = zzkw.zza()
            builder.zzp(clientInfo)
            builder.zza(logUtil)
            val of: zzkw = builder.zzi() as zzkw

            val logger = second as BillingLogTransport
            logger.log(of)
        } catch (th: Throwable) {
            zzc.zzo("BillingLogger", "Unable to log.", th)
        }
    }
    /**
     * Same as logBillingRequest with the client info currently held in first.
     */
    fun logSimpleEvent(logUtil: zzjl?) {
        try {
            logBillingRequest(logUtil, first as zzkg?)
        } catch (th: Throwable) {
            zzc.zzo("BillingLogger", "Unable to log.", th)
        }
    }


    /**
     * Same shape as logBillingRequest, but the zzjp is attached with zzb instead of zza.
     */
    fun logBillingResponse(logUtil: zzjp?, clientInfo: zzkg?) {
        try {
            if (logUtil == null) {
                return
            }
            val builder = zzkw.zza()
            builder.zzp(clientInfo)
            builder.zzb(logUtil)
            val of: zzkw = builder.zzi() as zzkw

            val logger = second as BillingLogTransport
            logger.log(of)
        } catch (th: Throwable) {
            zzc.zzo("BillingLogger", "Unable to log.", th)
        }
    }
    /**
     * The code is written into first, so later records also carry it; a non-zero interval id goes
     * only into the copy used for this record.
     */
    fun logEventWithCode(
        logUtil: zzjl?,
        code: Int,
        intervalId: Long
    ) {
        try {
            val zzke = (first as zzkg).zzq() as zzke
            zzke.zzc(code)
            var clientInfo = zzke.zzi() as zzkg
            first = clientInfo
            if (intervalId != 0L) {
                val zzke2 = clientInfo.zzq() as zzke
                zzke2.zze(intervalId)
                clientInfo = zzke2.zzi() as zzkg
            }
            logBillingRequest(logUtil, clientInfo)
        } catch (th: Throwable) {
            zzc.zzo("BillingLogger", "Unable to log.", th)
        }
    }
    /**
     * Combines logEventWithCode and logEventWithFlag: first keeps the new code, logUtil is rebuilt
     * with hasBilling passed to its zze details through zzko.zza, and a non-zero interval id is
     * added only to this record's client info. A null logUtil fails the cast, so nothing is sent.
     */
    fun logEventWithCodeAndFlag(
        logUtil: zzjl?,
        code: Int,
        intervalId: Long,
        hasBilling: Boolean
    ) {
        try {
            val e = (first as zzkg).zzq() as zzke
            e.zzc(code)
            first = e.zzi() as zzkg

            val e1 = (logUtil as zzjl).zzq() as zzjj
            val details = logUtil.zze().zzq() as zzko
            details.zza(hasBilling)
            e1.zzd(details)

            val updated = e1.zzi() as zzjl
            var clientInfo = first as zzkg?
            if (intervalId != 0L) {
                val e3 = (first as zzkg).zzq() as zzke
                e3.zze(intervalId)
                clientInfo = e3.zzi() as zzkg
            }
            logBillingRequest(updated, clientInfo)
        } catch (th: Throwable) {
            zzc.zzo("BillingLogger", "Unable to log.", th)
        }
    }
    /**
     * first always becomes the response; second is replaced only when details() and its value are
     * both non-null, otherwise it keeps its earlier contents.
     */
    fun setSource(response: BillingResponse) {
        this.first = response
        if(response.details() != null){
            val a2 = response.details().value
            if (a2 != null) {
                second = a2
            }
        }

    }
    /**
     * Builds a zzkd with zze(4) and the IN_APP_BILLING_RESULT_UPDATE_ACTION action; the result's
     * code and debug message are attached only when billingResult is non-null. A non-zero interval
     * id goes into a copy of first for this record, leaving first unchanged.
     */
    fun logPurchaseUpdate(billingResult: BillingOutcome?, intervalId: Long) {
        try {
            val newBuilder = zzkd.zza()
            newBuilder.zze(4)
            newBuilder.zza(zzjz.IN_APP_BILLING_RESULT_UPDATE_ACTION)
            if (billingResult != null) {
                val newBuilder2 = zzju.zza()
                newBuilder2.zzp(billingResult.responseCode)
                newBuilder2.zzb(billingResult.debugMessage)
                newBuilder.zzb(newBuilder2)
            }
            val newBuilder3 = zzkw.zza()

            var clientInfo: Any? = first
            if (intervalId != 0L) {
                val zzke = (first as zzkg).zzq() as zzke
                zzke.zze(intervalId)
                clientInfo = zzke.zzi()
            }
            newBuilder3.zzp(clientInfo as zzkg?)
            newBuilder3.zzd(newBuilder)

            val logger = second as BillingLogTransport
            logger.log(newBuilder3.zzi() as zzkw)
        } catch (th: Throwable) {
            zzc.zzo("BillingLogger", "Unable to log.", th)
        }
    }

    /**
     * Writes through the editor stored at construction; apply updates the in-memory preferences at
     * once and saves to disk asynchronously, reporting no failure.
     */
    fun savePremiumStatus(k:Int) {
        val promptUI = second as SharedPreferences.Editor
        promptUI.putInt("Premium", k)
        promptUI.apply()
    }
    /**
     * Unlike logEventWithCode, first is not changed here; only this record gets the hasBilling
     * flag and any non-zero interval id.
     */
    fun logEventWithFlag(
        logUtil: zzjl?,
        intervalId: Long,
        hasBilling: Boolean
    ) {
        try {
            val e1 = (logUtil as zzjl).zzq() as zzjj
            val details = logUtil.zze().zzq() as zzko
            details.zza(hasBilling)
            e1.zzd(details)

            val updated = e1.zzi() as zzjl
            var clientInfo = first as zzkg?
            if (intervalId != 0L) {
                val e3 = (first as zzkg).zzq() as zzke
                e3.zze(intervalId)
                clientInfo = e3.zzi() as zzkg
            }
            logBillingRequest(updated, clientInfo)
        } catch (th: Throwable) {
            zzc.zzo("BillingLogger", "Unable to log.", th)
        }
    }
    /**
     * Records a broadcast event with the client info in first, tagged with the
     * ProxyBillingBroadcastReceiver name.
     */
    fun logBroadcastEvent(
        eventType: zzld
    ) {
        try {
            var builder = zzkw.zza()
            builder.zzp(first as zzkg?)
            var zzka = zzkd.zza()
            zzka.zzc("ProxyBillingBroadcastReceiver")
            zzka.zze(2)
            zzka.zzd(eventType)
            builder.zzd(zzka)
            val record = builder.zzi() as zzkw
            val logger = second as BillingLogTransport
            logger.log(record)
        } catch (th: Throwable) {
            zzc.zzo("BillingLogger", "Unable to log.", th)
        }
    }
    /**
     * Drops one holder of the lock entry for key while holding this object's monitor; a missing
     * key fails the null check and a zero count throws. When the last holder leaves, the entry is
     * removed and offered back to the pool, which keeps at most 10 entries, under the queue's own
     * lock. The unlock runs after the monitor is released.
     */
    fun releaseLock(key:String) {
        val lockedSet: LockEntry
        synchronized(this) {
            val found = (first as HashMap<String, LockEntry>).get(key)
            Checks.checkNotNull(found, "Argument must not be null")
            lockedSet = found as LockEntry
            val held = lockedSet.holders
            if (held < 1) {
                throw IllegalStateException(
                    "Cannot release a lock that is not held"
                        + ", safeKey: " + key + ", interestedThreads: " + lockedSet.holders
                )
            }
            lockedSet.holders = held - 1
            if (lockedSet.holders == 0) {
                val removed = (first as HashMap<String, LockEntry>).remove(key) as LockEntry
                // Checks that the entry taken out of the map is the same one whose count reached
                // zero.
                if (!removed.equals(lockedSet)) {
                    throw java.lang.IllegalStateException("Removed the wrong lock, expected to remove: $lockedSet, but actually removed: $removed, safeKey: $key")
                }
                val pool = second as LockPool
                synchronized(pool.queue) {
                    if (pool.queue.size < 10) {
                        pool.queue.offer(removed)
                    }
                }
            }
        }
        lockedSet.lock.unlock();

    }

    /**
     * Passes the WorkRequest in first, possibly null, to the handler of the WorkItem in second and
     * returns its result.
     */
    override fun run(): Any? {
        return (second as WorkItem).handler.handle(first as WorkRequest?)
    }
}
