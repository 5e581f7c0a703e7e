/*
 * Hosts many unrelated roles in one class: each constructor picks an integer kind and fills
 * primary and secondary with that role's state, and each method casts those two fields to the
 * types its role expects. The roles include a lock-guarded bitmap cache, a work-token tracker, a
 * serializer cache, a Room dependency query, an ODF-text-to-HTML converter, a jsoup cleaning
 * visitor, ViewPager2 page binding, signature verification, translation model loading, transport
 * backend lookup and ad SDK init callbacks. Most methods fail at their first cast when used on an
 * instance built for another role, so callers must pair each method with its role's constructor.
 * Some methods change primary or secondary as they run: the cleaning visitor moves primary through
 * the output tree, and createBackend fills secondary on first use. Such instances therefore carry
 * state from one call to the next.
 */
package app.support2

import functions.Action
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.os.BaseBundle
import android.util.Log
import android.view.ViewGroup
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.WorkDatabase_Impl
import animvalues.AnimatedValue
import org.bouncycastle.asn1.ASN1BitString
import org.bouncycastle.asn1.ASN1Sequence
import org.bouncycastle.asn1.cms.ContentInfo
import com.bumptech.glide.d_2
import com.google.ads.mediation.mintegral.MintegralMediationAdapter
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.mlkit_translate.zzbm
import com.google.android.gms.internal.mlkit_translate.zzq
import com.google.android.gms.internal.mlkit_translate.zzt
import com.google.android.gms.internal.mlkit_translate.zzx
import com.google.android.gms.internal.mlkit_translate.zzy
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.mbridge.msdk.out.SDKInitStatusListener
import androidx.collection.SimpleArrayMap
import continuations.ModelContinuation
import conversion.ConversionOptions
import css.CssWriter
import org.bouncycastle.crypto.Digest
import org.bouncycastle.crypto.Digest as HashDigest
import org.jsoup.nodes.Attribute
import org.jsoup.nodes.DataNode
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import com.google.mlkit.common.model.DownloadConditions
import elements.ElementTranslator
import elements.SimpleElementTranslator
import com.airbnb.lottie.value.LottieFrameInfo
import kotlin.jvm.functions.Function1
import geometry.ViewGeometry
import handlers.SharedHandler
import hosts.ViewportHost
import htmlout.HtmlWriter
import indicator.PageListener
import app.editor.BlockEditAction
import app.editor.GuardedExecutor
import mlthreads.MlThreads
import odf.OdfDocument
import odf.TextDocument
import odtstyles.StyleContext
import odtstyles.StyleTranslator
import odttext.ContentTranslator
import odttext.FrameTranslator
import odttext.ImageTranslator
import odttext.InlineTranslator
import odttext.MarkerTranslator
import odttext.ParagraphTranslator
import odttext.ShapeTranslator
import odttext.SpaceTranslator
import odttext.StyledTranslator
import odttext.TablePartTranslator
import odttext.TableTranslator
import overlay.RectMapper
import app.editor.ResultCallback
import app.editor.ResultSupplier
import overlay.ViewportController
import pagecallbacks.PageCallback
import pager.PagerBinding
import pairs.KeyedValue
import androidx.core.util.Pools.SimplePool
import annotation.AnnotationSpec
import resources.ResourceResolver
import org.jsoup.safety.Safelist
import rules.RuleSet
import app.jaldetro.engine.EzPdfEditorEngine
import serialcache.CacheEntry
import serialcache.SerializerCache
import kotlinx.serialization.KSerializer
import androidx.work.impl.StartStopTokens
import signing.SignerStream
import signing.SigningException
import signing.VerifierStream
import blocks.TextBlock
import app.jaldetro.engine.PageEdit
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteQuery
import streams.DigestOutputStream
import stylesheet.StyleSheets
import syncing.Synchronizer
import org.bouncycastle.tsp.TimeStampToken
import timestamp.TspException
import translateopts.TranslateModel
import translation.LanguageCodes
import translation.ModelLoader
import translation.ModelLoaderRegistry
import translation.TranslatorLoader
import translators.TranslatorSet
import org.jsoup.select.NodeVisitor
import org.bouncycastle.asn1.tsp.TimeStampResp
import kotlin.reflect.KClass
import androidx.room.util.query as queryDb
import workruntime.TokenSource
import androidx.work.impl.StartStopToken
import androidx.work.impl.model.WorkGenerationalId
import event.EventType
import event.EventWriterException
import xmlreader.SubtreeReader
import xmlreader.TrackingReader
import xmlreader.XmlEventReader
import xmlsource.StreamXmlSource
import xmlsource.TranslatorRegistry
import xmlsource.XmlSource
import java.io.EOFException
import java.io.IOException
import java.io.OutputStream
import java.io.Writer
import java.lang.reflect.InvocationTargetException
import java.security.Signature
import java.security.SignatureException
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * Shared implementation whose behaviour is selected by [kind]; [primary] and [secondary]
 * hold the state that the selected role works on.
 */
open class MultiRoleHandler(
    @JvmField var kind: Int,
    @JvmField var primary: Any?,
    @JvmField var secondary: Any?
) : TokenSource, SDKInitStatusListener, Action, Continuation<Any?, Any?>, SerializerCache, BlockEditAction,
    PagerBinding, SupportSQLiteQuery, SignerStream, VerifierStream, NodeVisitor, ResultCallback, RectMapper,
    ResultSupplier {

    /** A billing product details answer: the products, held in [primary]. */
    @Suppress("UNCHECKED_CAST")
    val productDetailsList: List<app.util3.BillingProduct>
        get() = (primary as List<app.util3.BillingProduct>?).orEmpty()

    /**
     * The flag is not read; both fields start null.
     */
    constructor(kind: Int, z: Boolean) : this(kind, null, null)

    /**
     * Reorders its arguments into (kind, primary, secondary); the flag is not read.
     */
    constructor(secondary: Any?, z: Boolean, primary: Any?, kind: Int) : this(kind, primary, secondary)

    /**
     * Kind 17 parses an encoded timestamp response. Primary holds the parsed TimeStampResp, and
     * secondary holds the TimeStampToken built from its token, or null when the response has no
     * token.
     */
    @Throws(IOException::class, TspException::class)
    constructor(token: ByteArray) : this(17, null, null) {
        val e: TimeStampResp
        try {
            // Both exceptions the parser raises for bad bytes are rewrapped as TspException, with
            // the original kept as the cause, so callers handle a single checked type.
            e = TimeStampResp.getInstance(token)
        } catch (e1: IllegalArgumentException) {
            throw TspException("malformed timestamp response: $e1", e1)
        } catch (e2: ClassCastException) {
            throw TspException("malformed timestamp response: $e2", e2)
        }
        primary = e
        val t: ContentInfo? = e.timeStampToken
        // A missing token leaves secondary null rather than failing here.
        secondary = t?.let { TimeStampToken(it) }
    }

    /**
     * Kind 21 keeps the context itself. Any other kind opens the private "odt_storage" preferences
     * file and pairs it with RuleSet(3).
     */
    constructor(context: Context, kind: Int) : this(kind, null, null) {
        when (kind) {
            21 -> {
                secondary = null
                primary = context
            }
            else -> {
                primary = context.getSharedPreferences("odt_storage", Context.MODE_PRIVATE)
                secondary = RuleSet(3)
            }
        }
    }

    /**
     * Kind 0: primary is the work database that getDependentWorkIds queries, and secondary is an
     * entity adapter over the same database.
     */
    constructor(database: WorkDatabase_Impl) : this(0, database, EntityAdapter(database, 0))

    /**
     * Kind 14 is a raw SQL query. sql reads primary, while argCount and bindTo read the
     * bind-argument array in secondary, which may be null.
     */
    constructor(query: String, projection: Array<Any?>?) : this(14, query, projection)

    constructor(query: String) : this(query, null)

    /**
     * Kind 15: getValueInternal reuses the frame-info object in primary, and getRequestTarget
     * returns the animated value in secondary.
     */
    constructor(param: AnimatedValue) : this(15, LottieFrameInfo<Any?>(), param)

    /**
     * Kind 11 binds page selection and listeners to the ViewPager2 in secondary; primary later
     * holds the registered page callback.
     */
    constructor(set: ViewPager2) : this(11, null, set)

    /**
     * Kind 1: secondary is a private lock object. removeAll, getWorkInfo, remove and contains each
     * synchronize on it before touching the tracker in primary.
     */
    constructor(tracker: StartStopTokens) : this(1, tracker, Any())

    /**
     * Kind 26 is the cleaning visitor. Secondary holds the Safelist, and primary starts at the
     * third argument, the element under which head appends the cleaned copies.
     */
    constructor(builder: Safelist, updated: Element, original: Element) : this(26, original, builder)

    constructor(f: Function1<*, *>) : this(5, f, ConcurrentHashMap<Any, Any>())

    /**
     * Kind 13 gradient stops: colors are copied into an IntArray and positions into a FloatArray
     * of the same size. Positions needs at least as many entries as colors, and each element must
     * be a boxed Int or Float, or the casts fail.
     */
    constructor(colors: ArrayList<*>, positions: ArrayList<*>) : this(13, null, null) {
        val size = colors.size
        primary = IntArray(size)
        secondary = FloatArray(size)
        for (i in 0 until size) {
            (primary as IntArray)[i] = colors[i] as Int
            (secondary as FloatArray)[i] = positions[i] as Float
        }
    }

    /**
     * Two-stop form of kind 13: the first int sits at position 0f and the second at 1f.
     */
    constructor(index: Int, color: Int) : this(13, intArrayOf(index, color), floatArrayOf(0f, 1f))

    /**
     * Three-stop form: the ints sit at 0f, 0.5f and 1f, so the middle one falls exactly halfway
     * along the gradient.
     */
    constructor(index: Int, color: Int, indexStart: Int) : this(
        13,
        intArrayOf(index, color, indexStart),
        floatArrayOf(0f, 0.5f, 1f)
    )

    /**
     * Builds role state for kinds that need no arguments. Any kind not listed falls back to two
     * empty Rect objects.
     */
    constructor(kind: Int) : this(kind, null, null) {
        when (kind) {
            7 -> {
                // Kind 7: a pool holding at most six objects, which is also handed to the table in
                // secondary so both use one pool.
                val pool = SimplePool<Any>(6)
                primary = pool
                secondary = shared.SharedTable(pool, 8)
            }
            12 -> {
                // Kind 12 prepares the converter used by writeHtml. Primary is the styles parser
                // with its own registry, and secondary is the content translator, whose registry
                // maps ODF element names to translators that emit HTML.
                val styleHandler = SharedHandler(18, false)
                val styleRegistry = TranslatorRegistry()
                styleHandler.registry = styleRegistry
                styleRegistry.register(StyleTranslator(), "style:style")
                val styleTranslator = StyleTranslator()
                styleRegistry.register(styleTranslator, "style:default-style")
                styleRegistry.register(styleTranslator, "style:style")
                styleRegistry.register(styleTranslator, "style:page-layout")
                val contentTranslator: TranslatorSet = ContentTranslator(5, false)
                val registry = TranslatorRegistry()
                contentTranslator.registry = registry
                val paragraph = ParagraphTranslator(false)
                registry.register(paragraph, "text:p")
                registry.register(paragraph, "text:h")
                registry.register(InlineTranslator("span", IntArray(0), 1), "text:span")
                val link: ElementTranslator = InlineTranslator("a", IntArray(0), 0)
                // The link target is renamed from xlink:href to href, and the source attribute is
                // also listed as ignored.
                link.mapAttribute("xlink:href", "href")
                link.ignoreAttribute("xlink:href")
                registry.register(link, "text:a")
                registry.register(SpaceTranslator(), "text:s")
                registry.register(MarkerTranslator(null, 1), "text:tab")
                registry.register(SimpleElementTranslator("br"), "text:line-break")
                registry.register(ImageTranslator(), "draw:image")
                registry.register(FrameTranslator(true), "draw:frame")
                registry.register(SimpleElementTranslator("ul"), "text:list")
                registry.register(SimpleElementTranslator("li"), "text:list-item")
                // The table translator's fixed attributes map gets border, cellspacing and
                // cellpadding all set to "0".
                val table: ElementTranslator = TableTranslator("table")
                val fixed = table.fixedAttributes
                fixed.put("border", "0")
                fixed.put("cellspacing", "0")
                fixed.put("cellpadding", "0")
                registry.register(table, "table:table")
                registry.register(TablePartTranslator("col"), "table:table-column")
                registry.register(TablePartTranslator("tr"), "table:table-row")
                val cell: ElementTranslator = TablePartTranslator("td")
                // Cell spans carry over by renaming the ODF spanned-column and spanned-row counts
                // to colspan and rowspan.
                cell.mapAttribute("table:number-columns-spanned", "colspan")
                cell.mapAttribute("table:number-rows-spanned", "rowspan")
                registry.register(cell, "table:table-cell")
                // Rectangles and ellipses share one translator; their svg position and size
                // attributes are copied under the plain x, y, width and height names.
                val shape: ElementTranslator = ShapeTranslator("svg", IntArray(0))
                shape.mapAttribute("svg:x", "x")
                shape.mapAttribute("svg:y", "y")
                shape.mapAttribute("svg:width", "width")
                shape.mapAttribute("svg:height", "height")
                registry.register(shape, "draw:rect")
                registry.register(shape, "draw:ellipse")
                val headingParagraph = ParagraphTranslator(true)
                registry.register(headingParagraph, "text:p")
                registry.register(headingParagraph, "text:h")
                // Bookmark starts and ends both become an "a" marker whose text:name is written as
                // id.
                val bookmark: ElementTranslator = MarkerTranslator("a", 0)
                bookmark.mapAttribute("text:name", "id")
                registry.register(bookmark, "text:bookmark-start")
                registry.register(bookmark, "text:bookmark-end")
                registry.register(FrameTranslator(false), "draw:frame")
                primary = styleHandler
                secondary = contentTranslator
            }
            15 -> {
                primary = LottieFrameInfo<Any?>()
                secondary = null
            }
            19 -> {
                // Kind 19: an empty atomic reference paired with an empty SimpleArrayMap.
                primary = AtomicReference<Any?>()
                secondary = SimpleArrayMap<Any?, Any?>(0)
            }
            20 -> {
                // Kind 20: the same table instance goes into primary and into the handler in
                // secondary, so both see one table.
                val table = shared.SharedTable(24)
                primary = table
                secondary = SharedHandler(table, 21)
            }
            // Kind 24 is the bitmap cache. Primary is only a lock object, and secondary is the
            // key-to-bitmap map. cacheBitmap, getBitmap, removeBitmap and clearBitmaps touch that
            // map only while holding the lock.
            24 -> {
                primary = Any()
                secondary = HashMap<Any?, Any?>()
            }
            else -> {
                primary = Rect()
                secondary = Rect()
            }
        }
    }

    /**
     * Value-callback hook for kind 15: it records the frame data, then returns what
     * getRequestTarget yields, which is the animated value in secondary.
     */
    fun getValueInternal(
        startFrame: Float,
        endFrame: Float,
        startValue: Any?,
        endValue: Any?,
        linearProgress: Float,
        interpolatedProgress: Float,
        overallProgress: Float
    ): Any? {
        // A single LottieFrameInfo is reused and overwritten on every call, so its fields hold only the
        // latest call's values.
        val frameInfo = primary as LottieFrameInfo<Any?>
        frameInfo.set(startFrame, endFrame, startValue, endValue, linearProgress, interpolatedProgress, overallProgress)
        return getRequestTarget(frameInfo)
    }

    /**
     * Removes and returns every token recorded for the work spec id. It holds the tracker lock in
     * secondary, which remove, getWorkInfo and contains also use.
     */
    fun removeAll(workSpecId: String): List<*> {
        synchronized(secondary!!) {
            return (primary as StartStopTokens).remove(workSpecId)
        }
    }

    /**
     * Removes the entry while holding the lock, then recycles the bitmap after releasing it, so
     * recycling does not block other cache calls. An absent key, or a bitmap that is already
     * recycled, needs no further work.
     */
    fun removeBitmap(key: Int) {
        val bitmap = synchronized(primary!!) {
            (secondary as HashMap<Int, Bitmap?>).remove(key)
        }
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    /**
     * Looks up the token for the generational id without removing it, under the same lock as the
     * calls that change the tracker.
     */
    fun getWorkInfo(id: WorkGenerationalId): StartStopToken? {
        synchronized(secondary!!) {
            return (primary as StartStopTokens).tokenFor(id)
        }
    }

    /**
     * Converts an ODF text document to HTML for kind 12. It writes the head, gathers CSS from the
     * translators, from office:styles in styles.xml and from office:automatic-styles in
     * content.xml, then streams content.xml and hands each matched element to its translator. The
     * state holder carries the document, the style context and an options copy to every translator
     * callback.
     */
    @Throws(IOException::class)
    fun writeHtml(document: OdfDocument, writer: HtmlWriter, options: ConversionOptions) {
        val translators: TranslatorSet = secondary as ContentTranslator
        val state = ValueHolder(25, false)
        val archive = document.archive
        // Only TextDocument inputs are accepted; any other ODF type is rejected with
        // IllegalArgumentException before anything is read.
        if (!TextDocument::class.java.isAssignableFrom(document.javaClass)) {
            throw IllegalArgumentException()
        }
        state.first = document
        // fails early when the archive has no content.xml entry
        archive.zip.getEntry("content.xml").size
        // A fresh options object receives only the caller's resources and settings; no other field
        // of the caller's options reaches the translators.
        val stateOptions = ConversionOptions()
        stateOptions.resources = options.resources as ResourceResolver
        stateOptions.settings = options.settings
        state.third = stateOptions
        // The content stream is opened once here and closed by the outer finally on every exit
        // path.
        val source: XmlSource = StreamXmlSource(archive.open("content.xml"))
        try {
        val reader = XmlEventReader(source)
        writer.startElement("html")
        writer.startElement("head")
        writer.startElement("base")
        writer.attribute("target", "_blank")
        writer.endElement("base")
        writer.startElement("meta")
        writer.attribute("http-equiv", "Content-Type")
        writer.attribute("content", "text/html; charset=UTF-8")
        writer.endElement("meta")
        writer.startElement("title")
        writer.text("odf2html")
        writer.endElement("title")
        writer.startElement("style")
        writer.attribute("type", "text/css")
        writer.text("")
        // Default CSS is written first. Then each registered translator that implements
        // StyledTranslator adds its own rules, and the others are skipped.
        StyleSheets.writeDefaults(ContentTranslator::class.java, writer)
        for (translator in Collections.unmodifiableCollection((translators.registry as TranslatorRegistry).values())) {
            if (translator !is StyledTranslator) {
                continue
            }
            translator.writeStyle(writer)
        }
        // Parsed styles are written as CSS through this writer into the style element that is
        // still open.
        val cssWriter = CssWriter(writer, false)
        val styleParser = primary as SharedHandler
        val styleContext = StyleContext(cssWriter)
        if (!StyleContext::class.java.isAssignableFrom(StyleContext::class.java)) {
            throw IllegalArgumentException()
        }
        state.second = styleContext
        val stateDocument = state.first as OdfDocument
        // styles.xml is scanned forward to its office:styles start tag. Reaching END_DOCUMENT
        // first raises EOFException, which the catch below absorbs.
        val stylesReader = XmlEventReader(stateDocument.archive.open("styles.xml"))
        try {
            val startElement = EventType.START_ELEMENT
            var event: EventType
            do {
                event = stylesReader.next()
                if (event == EventType.END_DOCUMENT) {
                    throw EOFException()
                }
            } while (event != startElement || !stylesReader.elementName().equals("office:styles"))
            styleParser.parseStyles(stylesReader, styleContext)
        } catch (e: EOFException) {
            // styles.xml without an office:styles section contributes no styles
        } finally {
            // Closed on every path, including the EOF case.
            stylesReader.close()
        }
        val startElement = EventType.START_ELEMENT
        var event: EventType
        // content.xml must contain office:automatic-styles. Unlike the styles.xml scan, an
        // EOFException here is not caught: it leaves writeHtml after the outer finally closes the
        // source.
        do {
            event = reader.next()
            if (event == EventType.END_DOCUMENT) {
                throw EOFException()
            }
        } while (event != startElement || !reader.elementName().equals("office:automatic-styles"))
        // The parser reads through a subtree view of the content reader, and the body pass below
        // continues on that same reader afterwards.
        styleParser.parseStyles(SubtreeReader(reader), state.second as StyleContext)
        // If the last CSS rule is still open, its closing brace is written and the flag cleared,
        // so the style element ends with complete CSS.
        val openCss = styleContext.css as CssWriter
        val blockOpen = openCss.blockOpen
        if (blockOpen) {
            if (!blockOpen) {
                throw IllegalStateException()
            }
            (openCss.out as Writer).write("}")
            openCss.blockOpen = false
        }
        writer.endElement("style")
        writer.startElement("script")
        writer.attribute("type", "text/javascript")
        writer.text("")
        for (translator in Collections.unmodifiableCollection((translators.registry as TranslatorRegistry).values())) {
            // the script section is left empty
        }
        writer.endElement("script")
        writer.endElement("head")
        writer.startElement("body")
        // Closes the body start tag's attribute list before any content is written.
        writer.write(EventType.END_ATTRIBUTE_LIST)
        // The tracking reader keeps its own lists of open events and values. The checks below use
        // them to test that each event may follow the one before it.
        val tracker = TrackingReader(reader)
        tracker.openEvents = LinkedList<Any?>()
        tracker.openValues = LinkedList<Any?>()
        // Holds the translators of the currently open matched elements. Text goes to the innermost
        // one, and text outside any matched element is dropped.
        val stack = LinkedList<ElementTranslator>()
        var match: KeyedValue? = null
        while (true) {
            val current = tracker.next()
            if (current == EventType.END_DOCUMENT) {
                writer.endElement("body")
                writer.endElement("html")
                // The content source is closed by the finally block below on every path.
                return
            }
            // Ordinal 6 feeds text to the innermost translator. Ordinals 7 and 9 look up a
            // translator for the current element, and 8 reuses the previous lookup in match. Any
            // other ordinal is skipped.
            when (current.ordinal) {
                6 -> {
                    val top = stack.peek() ?: continue
                    top.onCharacters(tracker, writer, state)
                    continue
                }
                7, 9 -> match = (translators.registry as TranslatorRegistry).lookup(tracker)
                8 -> {}
                else -> continue
            }
            // Events of elements with no registered translator are skipped.
            if (match == null) {
                continue
            }
            val value = match.value
            val ordinal = current.ordinal
            // Ordinal 7 pushes the matched translator and ordinals 8 and 9 pop one, keeping the
            // stack in step with the open translated elements.
            if (ordinal != 7) {
                if (ordinal == 8 || ordinal == 9) {
                    stack.pop()
                }
            } else {
                stack.push(value as ElementTranslator)
            }
            val key = match.key as String?
            val translator = value as ElementTranslator
            val currentEvent = tracker.currentEvent
            val openEvents = tracker.openEvents
            // Two rules hold before the event is recorded. An event that carries a value needs a
            // key, and the event must be an allowed follower of the innermost open event. Either
            // violation throws rather than producing malformed output.
            if (currentEvent.hasValue && key == null) {
                throw IllegalArgumentException("value necessary")
            }
            if (openEvents.size != 0) {
                val first = openEvents.first as EventType
                if (!first.followers.contains(currentEvent)) {
                    throw EventWriterException("${openEvents.first} may not be followed by $currentEvent")
                }
            }
            tracker.openEvents.addFirst(currentEvent)
            if (currentEvent.hasValue) {
                tracker.openValues.addFirst(key)
            }
            // Steps the tracker back one position so that next returns the current event again.
            // Ordinal 7 then runs the full start sequence, 8 or 9 ends the element, and any other
            // ordinal throws.
            tracker.position -= 1L
            val next = tracker.next()
            val nextOrdinal = next.ordinal
            if (nextOrdinal != 7) {
                if (nextOrdinal != 8 && nextOrdinal != 9) {
                    throw EventWriterException(next.toString())
                }
                translator.onEndElement(tracker, writer, state)
                continue
            }
            // Start tag, attributes, tag end and children run in that order. The collected
            // attributes are cleared afterwards so they do not carry into the next element handled
            // by the same translator.
            translator.onStartElement(tracker, writer, state)
            translator.onAttributes(tracker, writer, state)
            translator.onStartTagEnd(writer, state)
            translator.onChildren(tracker, writer, state)
            translator.collectedAttributes.clear()
        }
        } finally {
            source.close()
        }
    }

    /**
     * Returns the stream held in secondary; getBytes reads the digest from it, so it must be a
     * DigestOutputStream for that call.
     */
    override fun getOutputStream(): OutputStream {
        if (kind != 22) return secondary as OutputStream
        return secondary as DigestOutputStream
    }

    /**
     * Checks a DER sequence of bit strings against the Signature array in primary, pairing entry i
     * with slot i, and skips null slots. Every entry is checked even after a failure, and the
     * result is true only if none failed. An empty sequence returns true, and the sequence must
     * not have more entries than the array.
     */
    override fun verify(encoded: ByteArray): Boolean {
        try {
            val sequence = ASN1Sequence.getInstance(encoded)
            var failed = false
            for (i in 0 until sequence.size()) {
                val sig = (primary as Array<Signature?>)[i]
                if (sig != null && !sig.verify(ASN1BitString.getInstance(sequence.getObjectAt(i)).getBytes())) {
                    failed = true
                }
            }
            return !failed
        } catch (e: SignatureException) {
            throw SigningException("exception obtaining signature: ${e.message}", e)
        }
    }

    /**
     * Removes and returns the token for this generational id under the tracker lock.
     */
    override fun remove(id: WorkGenerationalId): StartStopToken? {
        synchronized(secondary!!) {
            return (primary as StartStopTokens).remove(id)
        }
    }

    /**
     * Finishes the digest fed by the DigestOutputStream in secondary into a new array of the
     * digest's size. doFinal also resets the digest, so a second call covers only the bytes
     * written after the first.
     */
    override fun getBytes(): ByteArray {
        val byteStreamBuffer: Digest = (secondary as DigestOutputStream).digest as HashDigest
        val bArr = ByteArray(byteStreamBuffer.getDigestSize())
        byteStreamBuffer.doFinal(bArr, 0)
        return bArr
    }

    /**
     * Index of the page the bound ViewPager2 currently shows.
     */
    override fun getSelectedItem(): Int {
        return (secondary as ViewPager2).currentItem
    }

    /**
     * On leaving an element, the visitor moves primary back up to its parent, but only for tags
     * the Safelist allows. head descended into a copy only for those tags; rejected elements never
     * moved primary.
     */
    override fun tail(step: Node, depth: Int) {
        if (step is Element) {
            val ruleSet = secondary as Safelist
            val normalName = step.normalName()
            if (ruleSet.isSafeTag(normalName)) {
                primary = (primary as Element).parentNode()
            }
        }
    }

    /**
     * Selection changes animate the scroll to the new page.
     */
    override fun setSelectedItem(pos: Int) {
        (secondary as ViewPager2).setCurrentItem(pos, true)
    }

    /**
     * A pager with no adapter counts as zero pages.
     */
    override fun getCount(): Int {
        return with(secondary as ViewPager2) {
            adapter?.itemCount ?: 0
        }
    }

    /**
     * The SQL text held in primary, for kind 14.
     */
    override val sql: String
        get() = primary as String

    /** Number of bind arguments in secondary; a query without them has none. */
    override val argCount: Int
        get() = (secondary as Array<*>?)?.size ?: 0

    /**
     * The algorithm identifier in primary, or null when none was stored.
     */
    override fun getAlgorithm(): AlgorithmIdentifier? {
        return primary as AlgorithmIdentifier?
    }

    /**
     * Kind 28, the "newline" edit ime.EditableWatcher queues for the active block: the engine
     * breaks the line at the caret and, on success, the block's new text goes into
     * projection[0] (a one-slot array). A refused edit leaves the array unchanged.
     */
    override fun apply(doc: EzPdfEditorEngine): Boolean {
        val value = primary as TextBlock
        if (!doc.applyBlockEdit(value, "newline", PageEdit { page -> page.newline() })) return false
        val projection = secondary as Array<String?>
        // After the edit, the block's text is read again from the engine using the block's page
        // index and block index.
        projection[0] = doc.getBlockText(value.pageIndex, value.blockIndex)
        return true
    }

    /**
     * True only when an adapter exists and has at least one item.
     */
    override fun isNotEmpty(): Boolean {
        val pager = secondary as ViewPager2
        val adapter = pager.adapter
        return (if (adapter != null) adapter.itemCount else 0) > 0
    }

    /**
     * Visitor entry for kind 26. Each element the Safelist allows is shallow-cloned with only its
     * allowed attributes plus the enforced ones, appended under primary, and becomes the new
     * primary. Text is copied wherever it appears; data nodes are copied only under an allowed
     * parent.
     */
    override fun head(step: Node, depth: Int) {
        val ruleSet = secondary as Safelist
        if (step is Element) {
            val normalName = step.normalName()
            if (ruleSet.isSafeTag(normalName)) {
                // The clone starts without attributes. Allowed source attributes are gathered into
                // copyAttributes, the enforced ones are added, and that set is then added to the
                // clone's attributes.
                val copy = step.shallowClone()
                val tagName = step.tagName()
                val copyAttributes = copy.attributes()
                copy.clearAttributes()
                val sourceAttributes = step.attributes()
                val iterator = sourceAttributes.iterator()
                while (iterator.hasNext()) {
                    val attribute = iterator.next() as Attribute
                    if (ruleSet.isSafeAttribute(tagName, step, attribute)) {
                        copyAttributes.put(attribute.key, attribute.value)
                    }
                }
                val enforced = ruleSet.getEnforcedAttributes(tagName)
                // When a link's enforced attributes include rel=nofollow, that rule is dropped if
                // href starts with the document's base URI, so same-site links stay followable. An
                // empty href or base keeps the rule.
                if (step.nameIs("a") && enforced.get("rel").equals("nofollow")) {
                    val href = step.attr("href")
                    val base = step.baseUri()
                    if (!href.isEmpty() && !base.isEmpty() && href.startsWith(base)) {
                        enforced.remove("rel")
                    }
                }
                copyAttributes.addAll(enforced)
                copy.attributes().addAll(copyAttributes)
                (primary as Element).appendChild(copy)
                primary = copy
            }
            return
        }
        // Text is copied whole even when its parent element was rejected, so it lands under the
        // nearest kept ancestor.
        if (step is TextNode) {
            val text = TextNode(step.wholeText)
            (primary as Element).appendChild(text)
            return
        }
        // Data content, such as script or style bodies, is kept only when its parent tag is itself
        // allowed.
        if (step is DataNode) {
            val parentName = step.parentNode()!!.normalName()
            if (ruleSet.isSafeTag(parentName)) {
                val data = DataNode(step.wholeData)
                (primary as Element).appendChild(data)
            }
        }
    }

    /**
     * The listener is wrapped in a callback stored in primary, so removePageListener can
     * unregister that same object.
     */
    override fun addPageListener(listener: PageListener) {
        val callback = PageCallback(listener, 0)
        primary = callback
        (secondary as ViewPager2).registerOnPageChangeCallback(callback)
    }

    /**
     * Maps a rectangle from the container's coordinates into content coordinates: first from the
     * container into the viewport's view, then through the viewport transform.
     */
    override fun toContentRect(childRect: RectF?): RectF? {
        val top = primary as ViewportHost
        val layoutParent: ViewGroup = (secondary as ContainerView).container
        val viewportBounds = top.owner.viewport as ViewportController
        val boundsInParent = ViewGeometry.mapRect(layoutParent, viewportBounds.view, childRect)
        return viewportBounds.getTransform().mapRect(boundsInParent)
    }

    /**
     * Wraps the SDK's failure message in an AdError with code 105, reports its message to the
     * waiting callback and logs the full error.
     */
    override fun onInitFail(errorMessage: String?) {
        val error: AdError = d_2.initError(105, errorMessage)
        (secondary as InitializationCompleteCallback).onInitializationFailed(error.message)
        Log.w(MintegralMediationAdapter.TAG, error.toString())
    }

    /**
     * Before reporting success, passes the child-directed flag to the adapter. The flag is true
     * only when the global request configuration's tag equals 1.
     */
    override fun onInitSuccess() {
        val context = primary as Context
        MintegralMediationAdapter.c.setCoppaStatus(
            context,
            MobileAds.getRequestConfiguration().tagForChildDirectedTreatment == 1
        )
        (secondary as InitializationCompleteCallback).onInitializationSucceeded()
    }

    /**
     * Kind 27, the sink GuardedExecutor.submit builds: hands the edit's result to its callback
     * ([primary]) unless the executor ([secondary]) has been stopped (DocumentActivity sets its
     * running flag when it lets the document go).
     */
    override fun onResult(iResult: Any?) {
        val innerType = iResult
        if (!(secondary as GuardedExecutor).running.get()) {
            (primary as ResultCallback).onResult(innerType)
        }
    }

    /**
     * Binds the argument array in secondary to the statement's positions 1 through n, in array
     * order.
     */
    override fun bindTo(statement: SupportSQLiteProgram) {
        SimpleSQLiteQuery.bind(statement, secondary as Array<Any?>?)
    }

    /**
     * Does nothing when no listener was ever added.
     */
    override fun removePageListener() {
        val callback = primary as PageCallback?
        if (callback != null) {
            (secondary as ViewPager2).unregisterOnPageChangeCallback(callback)
        }
    }

    /**
     * Reverse of toContentRect: projects the rectangle through the viewport, then maps it from the
     * viewport view into the container. A null input is treated as an empty rectangle.
     */
    override fun toContainerRect(descendantRect: RectF?): RectF? {
        val host = primary as ViewportHost
        val left: ViewGroup = (secondary as ContainerView).container
        val viewport = host.owner.viewport as ViewportController
        val intersection = descendantRect ?: RectF()
        val point = viewport.project(intersection)
        return ViewGeometry.mapRect(viewport.view, left, point)
    }

    /**
     * The edit queue's form of [invoke] (EditorController.enqueueEdit runs suppliers); kind 29 adds
     * an ink stroke's spec ([primary]) through its controller's ([secondary]) drawing tools.
     */
    override fun run(): Any = if (kind == 29) {
        (secondary as app.ink.InkAnnotationController).undoManager.accepts(primary as AnnotationSpec)
    } else invoke()

    /**
     * Inserts the annotation spec into the synchronizer's store. The listener is notified, and
     * true returned, only when the insert reports true.
     */
    override fun invoke(): Any {
        val input = secondary as Synchronizer
        val equals = input.store.insert(primary as AnnotationSpec)
        if (equals) {
            input.listener?.onChanged()
        }
        return equals
    }

    /**
     * Caches one serializer per Java class, running the factory only on a miss. putIfAbsent keeps
     * the first entry when two threads race, so both get the same serializer even if the factory
     * ran twice. A null serializer is cached inside its entry too, so the factory is not retried
     * for that class.
     */
    override fun get(delegate: KClass<*>): KSerializer<*>? {
        val cache = secondary as ConcurrentHashMap<Any, Any>
        val key = delegate.java
        var value: Any? = cache[key]
        if (value == null) {
            val created = CacheEntry((primary as Function1<Any?, Any?>).invoke(delegate) as KSerializer<*>?)
            value = created
            val existing = cache.putIfAbsent(key, created)
            if (existing != null) value = existing
        }
        return (value as CacheEntry).serializer
    }

    /**
     * Stores a private ARGB_8888 copy, so recycling the caller's bitmap later cannot affect the
     * cache. Keys must be positive. Null, recycled or uncopyable bitmaps are ignored without
     * error, and the copy is made before the lock is taken.
     */
    fun cacheBitmap(bitmap: Bitmap?, key: Int) {
        if (key <= 0 || bitmap == null || bitmap.isRecycled) return
        val bitmapCopy: Bitmap
        try {
            val copy = bitmap.copy(Bitmap.Config.ARGB_8888, false) ?: return
            bitmapCopy = copy
        } catch (e: RuntimeException) {
            return
        }
        var removedBitmap: Bitmap? = null
        synchronized(primary!!) {
            removedBitmap = (secondary as HashMap<Int, Bitmap?>).put(key, bitmapCopy)
        }
        // Any bitmap this key replaced belonged to the cache, so it is recycled once the lock is
        // released.
        val previous = removedBitmap
        if (previous != null) {
            if (!previous.isRecycled) {
                previous.recycle()
            }
        }
    }

    /**
     * Continuation that loads the translation models a language pair needs and returns a task that
     * finishes when every model's load task has finished. When source and target differ, each of
     * them that is not "en" is added to the list. Each listed language gets one shared ModelLoader
     * from the registry, keyed by its model name.
     */
    override fun then(task: Task<Any?>): Any? {
        val _loadModel = primary as TranslatorLoader
        val modelLoader = secondary as DownloadConditions
        // The precondition throws unless this runs on the ML threads' handler thread.
        Preconditions.checkHandlerThread(MlThreads.getInstance().handler)
        val pending = zzq()
        val source = _loadModel.options.sourceLanguage
        val target = _loadModel.options.targetLanguage
        val supported: zzt = LanguageCodes.supportedLanguages
        val languages: zzy = if (source.equals(target)) {
            zzy.zzj()
        } else {
            val builder = zzx()
            if (!source.equals("en")) {
                builder.zzc(source)
            }
            if (!target.equals("en")) {
                builder.zzc(target)
            }
            builder.zzd()
        }
        val it = languages.zzd_3()
        while (it.hasNext()) {
            val next = it.next() as String
            val model = TranslateModel(next)
            val registry = _loadModel.registryProvider.get() as ModelLoaderRegistry
            // Loaders are created on first need and reused per key under the loaders lock, so
            // concurrent calls share one loader per language.
            val key = "COM.GOOGLE.BASE_TRANSLATE:" + LanguageCodes.toModelName(model.language)
            val loaders = registry.loaders
            var loader: ModelLoader
            synchronized(loaders) {
                if (!registry.loaders.containsKey(key)) {
                    val modelResource = registry.factory.create(model)
                    loader = ModelLoader(modelResource, registry.config)
                    registry.loaders.put(key, loader)
                } else {
                    loader = registry.loaders.get(key) as ModelLoader
                }
            }
            Preconditions.checkHandlerThread(MlThreads.getInstance().handler)
            // The first use of a loader starts a delayed initial load: the source completes after
            // config.delaySeconds, then the update check and final model step run. For example, a
            // delaySeconds of 2.5 gives 2.5 × 1000.0 = 2500 ms. Later calls reuse loadTask.
            if (loader.loadTask == null) {
                ModelLoader.log.d("TranslateModelLoader", "Initial loading, check for model updates.")
                val taskCompletionSource = CancellationTokenSource()
                val taskCompletionSource2 = TaskCompletionSource<Any?>(taskCompletionSource.token)
                val elapsedRealtime = loader.config.delaySeconds * 1000.0
                val threads = MlThreads.getInstance()
                // The delayed step completes the source, which starts the update check below.
                val timeout = Runnable { taskCompletionSource2.trySetResult(null) }
                threads.handler.postDelayed(timeout, elapsedRealtime.toLong())
                loader.loadTask = taskCompletionSource2.task
                    .continueWithTask(zzbm.zza(), LinkedContinuation(3, loader, modelLoader))
                    .continueWith(zzbm.zza(), ModelContinuation(loader, 4))
            }
            // Each language adds its load task, continued through a handler step, to the pending
            // list, so whenAll waits for every language.
            val success = loader.loadTask.continueWith(zzbm.zza(), SharedHandler(loader, 5))
            pending.zzc(success)
        }
        return Tasks.whenAll(pending.zzd())
    }

    /**
     * The values are copied and the map cleared under the lock; recycling happens after release so
     * the lock is held only briefly. Null and already recycled entries are skipped.
     */
    fun clearBitmaps() {
        val list: ArrayList<Bitmap?>
        synchronized(primary!!) {
            list = ArrayList((secondary as HashMap<Int, Bitmap?>).values)
            (secondary as HashMap<Int, Bitmap?>).clear()
        }
        for (bitmap in list) {
            if (bitmap != null && !bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
    }

    /**
     * Membership test under the same tracker lock as the calls that change it.
     */
    fun contains(id: WorkGenerationalId): Boolean {
        synchronized(secondary!!) {
            return (primary as StartStopTokens).contains(id)
        }
    }

    /**
     * Returns a fresh ARGB_8888 copy rather than the cached bitmap, so the caller may recycle it
     * without harming the cache. Non-positive keys, misses, recycled entries and failed copies all
     * return null. The copy is taken while holding the lock, so clearBitmaps cannot recycle the
     * source mid-copy.
     */
    fun getBitmap(key: Int): Bitmap? {
        if (key > 0) {
            synchronized(primary!!) {
                val bitmap = (secondary as HashMap<Int, Bitmap?>)[key]
                if (bitmap != null && !bitmap.isRecycled) {
                    try {
                        return bitmap.copy(Bitmap.Config.ARGB_8888, false)
                    } catch (e: RuntimeException) {
                        return null
                    }
                }
                return null
            }
        }
        return null
    }

    /**
     * Reads the backend map once: while secondary is null it is filled from the discovery
     * service's meta-data. Each call then looks up backendName in that map and instantiates the
     * named class reflectively.
     */
    fun createBackend(backendName: String?): CctBackendFactory? {
        if (secondary == null) {
            val context = primary as Context
            var bundle: BaseBundle? = null
            try {
                val res = context.packageManager
                bundle = if (res == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                    null
                } else {
                    val info =
                        res.getServiceInfo(
                            ComponentName(context, TransportBackendDiscovery::class.java),
                            PackageManager.GET_META_DATA
                        )
                    if (info != null) {
                        info.metaData
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.")
                        null
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
                bundle = null
            }
            // When the meta-data cannot be read, an empty map is cached, so later calls return
            // null without reading again.
            secondary = if (bundle == null) {
                Log.w(
                    "BackendRegistry",
                    "Could not retrieve metadata, returning empty list of transport backends."
                )
                Collections.emptyMap<String, String>()
            } else {
                val hashMap = HashMap<String, String>()
                for (key in bundle.keySet()) {
                    val value = bundle.get(key)
                    // Each "backend:" key with a comma-separated string value maps every trimmed,
                    // non-empty name in the value to the text after the 8-character prefix. For
                    // example, key "backend:x.Y" with value "one, two" yields one→x.Y and two→x.Y.
                    // A name listed under several keys keeps whichever key is visited last.
                    if (value is String && key.startsWith("backend:")) {
                        for (piece in value.split(",")) {
                            val token = piece.trim()
                            if (!token.isEmpty()) {
                                hashMap[token] = key.substring(8)
                            }
                        }
                    }
                }
                hashMap
            }
        }
        // An unknown name returns null, and each reflective failure below is logged and also
        // yields null.
        val className = (secondary as Map<String?, String?>)[backendName] ?: return null
        try {
            return Class.forName(className)
                .asSubclass(CctBackendFactory::class.java)
                .getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $className is not found.", e)
        } catch (e: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        } catch (e: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        }
        return null
    }

    /**
     * Returns the work spec ids of the dependency rows that name this prerequisite, in cursor
     * order. A null id is bound as SQL NULL, which matches no row under "=".
     */
    fun getDependentWorkIds(prerequisiteId: String?): ArrayList<String?> {
        val query = RoomSQLiteQuery.acquire("SELECT work_spec_id FROM dependency WHERE prerequisite_id=?", 1)
        if (prerequisiteId == null) query.bindNull(1) else query.bindString(1, prerequisiteId)
        val database: RoomDatabase = primary as WorkDatabase_Impl
        // Room checks here that this blocking query does not run inside a suspending transaction.
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = queryDb(database, query, false)
        val list: ArrayList<String?>
        try {
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0))
            }
        } finally {
            // The cursor is closed and the pooled query released even if reading fails.
            cursor.close()
            query.release()
        }
        return list
    }

    fun getRequestTarget(loadKey: LottieFrameInfo<*>?): Any? {
        return secondary as AnimatedValue?
    }
}
