/*
 * Gives one class many unrelated roles: each constructor fixes `kind` and stores the working
 * object in `value`, and later calls use that object by casting it to the type they need. Some
 * roles need calls in a set order. The SQLite methods follow begin, set successful, end. A
 * ContentInfo.Builder is filled through `j`, `r` and `setExtras` before `build` turns it into a
 * compat object. Other roles work in a single call: the CMS attribute table fills in missing
 * signing attributes, style and favorites callbacks write to the held controller or fragment and
 * forward the change, and crash handling waits for its queued task. Only the crash path takes
 * locks.
 */
package app.pdf.storage

import android.content.ClipData
import android.content.Context
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.Window

import androidx.activity.result.ActivityResult
import androidx.core.view.ContentInfoCompat
import androidx.work.impl.WorkDatabase

import app.files.RowIconClickListener


import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieResult
import com.airbnb.lottie.network.LottieNetworkFetcher
import com.airbnb.lottie.network.NetworkCache

import org.bouncycastle.asn1.DERSet
import org.bouncycastle.asn1.DERGeneralizedTime
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.DERUTCTime
import java.util.Locale

import com.android.billingclient.api.QueryPurchasesParams as ProductSpec

import com.synedor.documentreader.wordoffice.databinding.DialogMenuBinding
import databinding.PdfItemBinding

import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter

import clock.CurrentTimeProvider

import org.bouncycastle.asn1.cms.CMSAlgorithmProtection
import org.bouncycastle.asn1.cms.Attribute
import org.bouncycastle.asn1.cms.AttributeTable
import org.bouncycastle.asn1.cms.CMSAttributes
import org.bouncycastle.asn1.cms.Time

import com.android.billingclient.api.ProxyBillingActivityV2
import com.synedor.documentreader.wordoffice.R
import com.google.android.gms.internal.mlkit_translate.zzvy
import com.google.android.gms.internal.play_billing.zzc
import com.sysafen.ezteditor.feature.editor.EditorActionClickListener


import config.SettingsProvider

import continuation.TaskContinuation

import crash.CrashController
import crash.TaskAwaiter
import crash.UncaughtExceptionTask

import crashsettings.Settings
import crashsettings.SettingsJsonParser

import com.google.android.material.bottomsheet.BottomSheetDialog

import com.airbnb.lottie.model.animatable.AnimatableValue

import app.recent.ui.FavoriteFragment
import app.recent.ui.ItemMenuClickListener
import app.recent.ui.SheetShowListener

import app.model.PdfList

import docs.scan.DocumentFileTypes

import hashing.StringHash

import app.ui.TabIndicatorHelper

import jca.CryptoProviderHelper

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation
import com.airbnb.lottie.animation.keyframe.PathKeyframeAnimation
import com.airbnb.lottie.animation.keyframe.PointKeyframeAnimation


import annotation.AnnotationDomain
import app.pdf.render.AnnotationInfo
import annotation.DeleteResult
import app.pdf.model.PdfAnnot

import com.airbnb.lottie.value.Keyframe
import android.graphics.PointF

import app.pagenav.PageNavigator


import app.editor.ResultCallback

import app.style.StyleController
import app.style.StyleChangeListener

import transform.SettingsTransform

import app.pdf.render.AnnotationEditor


import org.bouncycastle.asn1.x509.AlgorithmIdentifier

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.security.AlgorithmParameters
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.Provider
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Hashtable
import java.util.SimpleTimeZone
import java.util.concurrent.TimeoutException
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream

import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException

import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.ASN1Primitive
import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance serves one role, chosen by the constructor: `kind` records which one, and `value`
 * holds the object that role works on. Every method casts `value` to the type it needs, so calling
 * a method meant for another role throws ClassCastException.
 */
class TaggedHolder : androidx.core.view.c_2, CryptoProviderHelper,
    ResultCallback, StyleChangeListener, RowIconClickListener, AnimatableValue<PointF, PointF> {
    /**
     * Fixed by the constructor and never changed afterwards.
     */
    @JvmField
    val kind: Int

    /**
     * The only shared state between methods; it is mutable, and the `text` setter replaces it.
     */
    @JvmField
    var value: Any? = null

    /**
     * Kind 27 starts with an empty Hashtable of base signed attributes, which buildAttributeTable
     * copies before adding its own.
     */
    constructor() {
        kind = 27
        value = Hashtable<Any?, Any?>()
    }

    /**
     * Leaves `value` null, so any method that casts it to a non-null type fails until a value is
     * assigned.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Generic form: the caller pairs any object with the kind whose methods will cast it.
     */
    constructor(value: Any?, kind: Int) {
        this.kind = kind
        this.value = value
    }

    constructor(v: zzvy) {
        kind = 4
        value = v
        v.zzi(R.xml.rapid_response_client_defaults)
    }

    /**
     * Reads the app's manifest meta-data once; Bundle.EMPTY stands in when there is none, so
     * getSessionsEnabled can cast without a null check.
     */
    constructor(context: Context) {
        kind = 29
        val metaData = context.packageManager.getApplicationInfo(
            context.packageName, PackageManager.GET_META_DATA,
        ).metaData
        value = if (metaData == null) Bundle.EMPTY else metaData
    }

    constructor(db: WorkDatabase) {
        kind = 15
        value = db
    }

    constructor(cache: NetworkCache, fetcher: LottieNetworkFetcher?) {
        kind = 0
        value = cache
    }

    /**
     * Stores a copy of the array, so later writes by the caller to its own array do not reach this
     * holder.
     */
    constructor(values: IntArray) {
        kind = 5
        value = values.clone()
    }

    /**
     * The builder stays open; `j`, `r` and `setExtras` change it in place until `build` is called.
     */
    constructor(clip: ClipData, source: Int) {
        kind = 2
        value = ContentInfo.Builder(clip, source)
    }

    /**
     * Standard platform transaction order: begin, setTransactionSuccessful, then endTransaction in
     * a finally block; end commits only if success was marked and otherwise rolls back.
     */
    fun beginTransaction() {
        (value as SQLiteDatabase).beginTransaction()
    }

    /** Kind 20: the product type of a purchases query ("subs" or "inapp"), kept in [value]. */
    var text: String?
        get() = value as String?
        set(type) {
            value = type
        }

    /**
     * Fails fast with IllegalArgumentException when `text` was never set (or was set to null),
     * before any builder is made.
     */
    fun buildPurchaseParams(): ProductSpec {
        if (value as String? == null) {
            throw IllegalArgumentException("Product type must be set")
        }
        return ProductSpec.newBuilder().setProductType(value as String).build()
    }

    /**
     * Null or empty paths do nothing. Otherwise the three recovery entries keyed by the path's
     * StringHash.hashKey are removed from the app-private preferences file, and `apply` writes
     * them in the background.
     */
    fun clearRecoveryState(filePath: String?) {
        if (filePath != null && filePath.length > 0) {
            val context = (value as PageNavigator).activity
            if (filePath.length != 0) {
                val tag = StringHash.hashKey(filePath)
                context.applicationContext.getSharedPreferences("pdf_editor_recovery", Context.MODE_PRIVATE)
                    .edit()
                    .remove("$tag.doc")
                    .remove("$tag.reason")
                    .remove("$tag.time")
                    .apply()
            }
        }
    }

    /** Compiles [sql] on the held database; the platform statement is returned as it is. */
    fun compileStatement(sql: String?): SQLiteStatement {
        return (value as SQLiteDatabase).compileStatement(sql)
    }

    fun endTransaction() {
        (value as SQLiteDatabase).endTransaction()
    }

    /**
     * Runs the SQL on the held database and returns no rows.
     */
    fun execSql(sql: String?) {
        (value as SQLiteDatabase).execSQL(sql)
    }

    /**
     * Parses a downloaded Lottie animation (JSON, zip or gzip) through Lottie's public factory,
     * which tells the formats apart by their first bytes; [cacheKey] null keeps it out of
     * Lottie's cache. [key] and [content] (the URL and its content type) are not needed for that.
     */
    @Throws(IOException::class)
    fun parseAnimation(
        context: Context,
        key: String,
        inputStream: InputStream,
        content: String?,
        cacheKey: String?,
    ): LottieResult<LottieComposition> {
        return LottieCompositionFactory.fromInputStreamSync(context, inputStream, cacheKey)
    }

    /**
     * Every attribute in the base table is kept as it is. Of the four standard CMS attributes,
     * only those missing from the base are built from `parameters` (contentType, digest,
     * digestAlgID, signatureAlgID) or from the clock.
     */
    fun buildAttributeTable(parameters: Map<String, *>): AttributeTable {
        // Copied key by key, so filling in defaults never changes the shared base table for the
        // next call.
        val base = value as Hashtable<Any?, Any?>
        val attributes = Hashtable<Any?, Any?>()
        val keys = base.keys()
        while (keys.hasMoreElements()) {
            val key = keys.nextElement()
            attributes[key] = base[key]
        }
        val contentType = CMSAttributes.contentType
        // A contentType parameter that ASN1ObjectIdentifier.getInstance turns into null leaves the
        // attribute out.
        if (!attributes.containsKey(contentType)) {
            val identifier = ASN1ObjectIdentifier.getInstance(parameters["contentType"])
            if (identifier != null) {
                val set = DERSet(identifier)
                attributes[contentType] = Attribute(contentType, set)
            }
        }
        val signingTime = CMSAttributes.signingTime
        // The stamp is the current UTC time as 14 digits plus Z, and the DER time type depends on
        // its year.
        if (!attributes.containsKey(signingTime)) {
            val date = Date()
            val zone = SimpleTimeZone(0, "Z")
            val locale = Locale.ENGLISH
            val format: DateFormat = SimpleDateFormat("yyyyMMddHHmmss", locale)
            format.timeZone = zone
            val stamp = format.format(date) + "Z"
            val year = Integer.parseInt(stamp.substring(0, 4))
            // Years 1950 through 2049 are written as UTCTime: substring(2) drops the two century
            // digits, leaving 12 digits plus Z. A year such as 2050 keeps all 14 digits as
            // GeneralizedTime.
            val primitive: ASN1Primitive = if (year >= 1950 && year <= 2049) {
                DERUTCTime(stamp.substring(2))
            } else {
                DERGeneralizedTime(stamp)
            }
            val time = Time.getInstance(primitive)
            val set = DERSet(time)
            attributes[signingTime] = Attribute(signingTime, set)
        }
        val messageDigest = CMSAttributes.messageDigest
        // The digest bytes are taken from the `digest` entry as they are.
        if (!attributes.containsKey(messageDigest)) {
            val digest = parameters["digest"] as ByteArray?
            val octets = DEROctetString(digest)
            val set = DERSet(octets)
            attributes[messageDigest] = Attribute(messageDigest, set)
        }
        val algorithmProtect = CMSAttributes.cmsAlgorithmProtect
        // Records the digest and signature algorithm identifiers together under the CMS
        // algorithm-protection attribute.
        if (!attributes.containsKey(algorithmProtect)) {
            val digestAlgorithm = parameters["digestAlgID"] as AlgorithmIdentifier?
            val signatureAlgorithm = parameters["signatureAlgID"] as AlgorithmIdentifier?
            val protection = CMSAlgorithmProtection(digestAlgorithm, CMSAlgorithmProtection.SIGNATURE, signatureAlgorithm)
            val set = DERSet(protection)
            attributes[algorithmProtect] = Attribute(algorithmProtect, set)
        }
        // The table wraps the filled copy, so repeated calls build separate tables.
        return AttributeTable(attributes)
    }

    /** Converts a BouncyCastle certificate holder to a platform X509Certificate with BC's JCA converter. */
    fun toX509Certificate(holder: X509CertificateHolder): X509Certificate {
        return JcaX509CertificateConverter().getCertificate(holder)
    }

    /**
     * Returns null when the key is absent, so callers can tell "not configured" apart from an
     * explicit false.
     */
    fun getSessionsEnabled(): Boolean? {
        val metaData = value as Bundle
        if (metaData.containsKey("firebase_sessions_enabled")) {
            return metaData.getBoolean("firebase_sessions_enabled")
        }
        return null
    }

    /**
     * Kind 6: clears the recovery markers of [filePath] and of the document's key ([primary], or
     * [fallback] when that is empty). DocumentActivity calls it when the document no longer needs
     * recovery.
     */
    fun clearMarker(filePath: String?, primary: String?, fallback: String?) {
        clearRecoveryState(filePath)
        val other = firstNonEmpty(primary, fallback)
        // A key equal to the path is not cleared a second time. A null key (both arguments empty)
        // makes clearRecoveryState do nothing. Example: path "a.pdf", primary "", fallback "b.pdf"
        // clears "a.pdf" and then "b.pdf".
        if (filePath != other) {
            clearRecoveryState(other)
        }
    }

    /**
     * Kind 6, after a save under a new name: the markers of the old name [filePath] and of the new
     * key ([primary], else [fallback]) are cleared, since the saved document needs no recovery.
     */
    fun replaceRecoveryState(filePath: String?, primary: String?, fallback: String?) {
        clearMarker(filePath, primary, fallback)
    }

    /**
     * Holds the CrashController's monitor for the whole handling, so two threads that crash at the
     * same time are handled one after the other.
     */
    fun handleUncaughtException(
        settingsProvider: SettingsProvider,
        thread: Thread,
        throwable: Throwable,
    ) {
        val controller = value as CrashController
        synchronized(controller) {
            val message = "Handling uncaught exception \"" + throwable + "\" from thread " + thread.name
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", message, null)
            }
            // The time of the crash is captured before queuing, so any delay before the task runs
            // does not change the recorded time.
            val occurrenceTime = System.currentTimeMillis()
            val worker = controller.workers.common
            val callable = UncaughtExceptionTask(controller, occurrenceTime, throwable, thread, settingsProvider)
            // Appending to the worker's `tail` chain under its lock keeps the queued tasks in
            // order; each new task runs only after the previous tail continues.
            val task = synchronized(worker.lock) {
                val next = worker.tail.continueWithTask(worker.executor, TaskContinuation(callable, 16))
                worker.tail = next
                next
            }
            // The crashing thread blocks here until the queued task ends; a timeout or any other
            // failure is only logged, and the method still returns.
            try {
                TaskAwaiter.await(task)
            } catch (e: TimeoutException) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null)
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e)
            }
        }
    }

    /**
     * getInt throws JSONException when "settings_version" is missing or not a number.
     */
    @Throws(JSONException::class)
    fun parseSettings(json: JSONObject): Settings {
        val version = json.getInt("settings_version")
        val parser: SettingsJsonParser
        // Only version 3 uses SettingsTransform; every other version logs an error and falls back
        // to the other parser. Both parsers receive the held CurrentTimeProvider.
        if (version != 3) {
            Log.e(
                "FirebaseCrashlytics",
                "Could not determine SettingsJsonTransform for settings version " + version +
                    ". Using default settings values.",
                null,
            )
            parser = TabIndicatorHelper(0.toByte(), 17)
        } else {
            parser = SettingsTransform(17)
        }
        return parser.parse(value as CurrentTimeProvider, json)
    }

    /**
     * Must come after beginTransaction and before endTransaction; without it, endTransaction rolls
     * back.
     */
    fun setTransactionSuccessful() {
        (value as SQLiteDatabase).setTransactionSuccessful()
    }

    /**
     * Kind 23 holds the StyleController whose panel reports the change. Each style change is
     * stored on the controller, then pushed to its popup toolbar, then forwarded to the
     * controller's listener. A missing toolbar or listener is skipped.
     */
    override fun onColorChanged(color: Int) {
        val controller = value as StyleController
        controller.colorValue = color
        val bar = controller.popupBar
        if (bar != null) {
            bar.setColor(color)
        }
        val listener = controller.listener
        if (listener != null) {
            (listener as StyleChangeListener).onColorChanged(color)
        }
    }

    /**
     * Same order as onColorChanged: store on the controller, update the toolbar if present, then
     * call the listener.
     */
    override fun onOpacityChanged(opacityPct: Int) {
        val controller = value as StyleController
        controller.opacityValue = opacityPct
        val bar = controller.popupBar
        if (bar != null) {
            bar.setOpacityPct(opacityPct)
        }
        val listener = controller.listener
        if (listener != null) {
            (listener as StyleChangeListener).onOpacityChanged(opacityPct)
        }
    }

    /**
     * Finalizes the platform builder and wraps the result in the compat type the caller expects.
     */
    override fun build(): ContentInfoCompat {
        val response = (value as ContentInfo.Builder).build()
        return ContentInfoCompat.toContentInfoCompat(response)
    }

    /**
     * Kind 23: the slider of the controller's style panel was let go, so the value it set is
     * chosen: the panel's debounce marks the pending update done, and closing the panel then
     * keeps the value instead of putting back the one it opened with.
     */
    override fun onTrackingStopped() {
        (value as StyleController).debounce?.run()
    }

    /**
     * Same order as the other style callbacks. The listener is cast to StyleChangeListener, so a
     * listener of another type throws.
     */
    override fun onSizeChanged(sizePt: Float) {
        val controller = value as StyleController
        controller.sizeValue = sizePt
        val bar = controller.popupBar
        if (bar != null) {
            bar.setSizePt(sizePt)
        }
        val listener = controller.listener
        if (listener != null) {
            (listener as StyleChangeListener).onSizeChanged(sizePt)
        }
    }

    /**
     * Lookup is tied to the held Provider, so an algorithm that this provider lacks throws even if
     * another installed provider has it.
     */
    @Throws(NoSuchAlgorithmException::class)
    override fun createMessageDigest(algorithm: String): MessageDigest {
        return MessageDigest.getInstance(algorithm, value as Provider)
    }

    /**
     * The response code is read from the result Intent and sent to the receiver, along with the
     * Intent's extras when there is an Intent. The activity then finishes whatever the outcome.
     */
    override fun onResult(result: Any?) {
        val activity = value as ProxyBillingActivityV2
        val activityResult = result as ActivityResult
        val data = activityResult.data
        val responseCode = zzc.zzi(data, "ProxyBillingActivityV2").responseCode
        val receiver = activity.k_2
        if (receiver != null) {
            receiver.send(responseCode, if (data == null) null else data.extras)
        }
        val resultCode = activityResult.resultCode
        // Only RESULT_OK (-1) combined with response code 0 goes unlogged; any other combination
        // writes one log line.
        if (resultCode != -1 || responseCode != 0) {
            zzc.zzn(
                "ProxyBillingActivityV2",
                "Billing program info dialog finished with resultCode " + resultCode +
                    " and billing's responseCode: " + responseCode,
            )
        }
        activity.finish()
    }

    /**
     * Tied to the held Provider, like the other factory methods; an unknown padding in the
     * transformation throws NoSuchPaddingException.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun createCipher(algorithm: String): Cipher {
        return Cipher.getInstance(algorithm, value as Provider)
    }

    /**
     * Sets the link URI on the open ContentInfo builder; it takes effect when `build` is called.
     */
    override fun j(uri: Uri?) {
        (value as ContentInfo.Builder).setLinkUri(uri)
    }

    /**
     * Tied to the held Provider in the same way as createMessageDigest.
     */
    @Throws(NoSuchAlgorithmException::class)
    override fun createSignature(algorithm: String): Signature {
        return Signature.getInstance(algorithm, value as Provider)
    }

    /** Kind 25: the live annotation [id] on [page], looked up by the editor. */
    fun getPageAnnotation(page: Int, id: Long): PdfAnnot? {
        return (value as AnnotationEditor).findAnnotInfo(page, id.toInt())
    }

    /**
     * Does nothing when `view` is null. `position` must index `list`, or the list access throws.
     */
    override fun onFavoriteClick(view: View?, list: ArrayList<*>, position: Int) {
        val fragment = value as FavoriteFragment
        val notes = list as ArrayList<PdfList>
        // Marking a favorite keeps the row in place; the view model gets the string "true + "
        // followed by the path.
        if (view != null) {
            if (!notes[position].isFav) {
                notes[position].isFav = true
                fragment.viewModel.checkFavoritePosition("true + " + notes[position].absPath)
                fragment.showPdfAdapter.setFavorite(notes[position].absPath.toString(), true)
                return
            }
            // Unmarking also removes the row from `list` and redraws the whole adapter, because
            // the positions after it shift; the empty view is then refreshed in case the list is
            // now empty.
            notes[position].isFav = false
            fragment.viewModel.checkFavoritePosition("false + " + notes[position].absPath)
            fragment.showPdfAdapter.setFavorite(notes[position].absPath.toString(), false)
            notes.removeAt(position)
            fragment.showPdfAdapter.notifyDataSetChanged()
            fragment.updateEmptyView()
        }
    }

    /**
     * Builds a bottom sheet for entry `item` showing its name, date, size and a type icon, with a
     * filled or empty star for its favorite state.
     */
    override fun onItemMenuClick(item: Int, result: ArrayList<*>) {
        val favoritesList = result as ArrayList<PdfList>
        val favoritesDialog = value as FavoriteFragment
        val dialog = BottomSheetDialog(favoritesDialog.requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        val itemApp = DialogMenuBinding.inflate(favoritesDialog.layoutInflater)
        val binding = itemApp.ivPdfFav
        dialog.setContentView(itemApp.root)
        itemApp.tvPdfName.text = favoritesList[item].pdfName
        val absDate = favoritesList[item].pdfDate
        itemApp.tvPdfDate.text = if (absDate != null) favoritesDialog.shortDateFormat.format(absDate) else null
        itemApp.tvPdfSize.text = favoritesList[item].pdfSize
        val ext = favoritesList[item].pdfExt
        itemApp.ivPdfIcon.setImageResource(DocumentFileTypes.getIconResId(ext))
        if (favoritesList[item].isFav) {
            binding.setImageResource(R.drawable.ic_fill_star)
        } else {
            binding.setImageResource(R.drawable.ic_unfill_star)
        }
        // The star's listener receives the list, the index and a binding of the sheet's root and
        // star view, so it can change the star in place.
        binding.setOnClickListener(EditorActionClickListener(favoritesDialog, favoritesList, item, PdfItemBinding(itemApp.root, binding), 1))

        // Rename, delete and details share one listener class and differ only by the trailing int;
        // share uses a separate constructor.
        itemApp.llRename.setOnClickListener(ItemMenuClickListener(favoritesDialog, favoritesList, item, dialog, 0))
        itemApp.llShare.setOnClickListener(ItemMenuClickListener(favoritesList, item, favoritesDialog, dialog))
        itemApp.llDelete.setOnClickListener(ItemMenuClickListener(favoritesDialog, favoritesList, item, dialog, 2))
        itemApp.llDetails.setOnClickListener(ItemMenuClickListener(favoritesDialog, favoritesList, item, dialog, 3))
        dialog.setOnShowListener(SheetShowListener(dialog, favoritesDialog, 1))
        // Opens at most one sheet per second: within 1000 ms of the last sheet shown, the new
        // dialog is built but never shown, and `updatedAt` is left unchanged.
        if (SystemClock.elapsedRealtime() - favoritesDialog.updatedAt < 1000L) return
        favoritesDialog.updatedAt = SystemClock.elapsedRealtime()
        dialog.show()
    }

    /**
     * Sets the flags on the open ContentInfo builder; they apply at `build`.
     */
    override fun r(flags: Int) {
        (value as ContentInfo.Builder).setFlags(flags)
    }

    /**
     * A null Bundle is passed on to the builder as it is.
     */
    override fun setExtras(extras: Bundle?) {
        (value as ContentInfo.Builder).setExtras(extras)
    }

    /** Kind 25: the form-field info of [id] on [page], as the editor reads it. */
    fun getAnnotationInfo(page: Int, id: Long): AnnotationInfo? {
        return (value as AnnotationEditor).getFieldInfo(page, id.toInt())
    }

    /**
     * Tied to the held Provider, like the other factory methods.
     */
    @Throws(NoSuchAlgorithmException::class)
    override fun createAlgorithmParameters(algorithm: String): AlgorithmParameters {
        return AlgorithmParameters.getInstance(algorithm, value as Provider)
    }

    override fun createAnimation(): BaseKeyframeAnimation<PointF, PointF> {
        val keyframes = value as ArrayList<*>
        // An empty list throws here. The choice depends only on whether the first keyframe is
        // static.
        if ((keyframes[0] as Keyframe<*>).isStatic) {
            return PointKeyframeAnimation(keyframes as List<Keyframe<PointF>>)
        }
        return PathKeyframeAnimation(keyframes as List<Keyframe<PointF>>)
    }

    /**
     * Kind 25: deletes annotation [id] on [page] through the editor, which drops its cached
     * bitmaps, removes it from the store and the document and pushes the undo entry. [domain]
     * and [pages] are not needed for that.
     */
    fun deleteAnnotations(
        page: Int,
        id: Long,
        domain: AnnotationDomain?,
        pages: IntArray,
    ): DeleteResult {
        val removed = (value as AnnotationEditor).deleteAnnotation(page, id.toInt())
        // The result counts the annotations removed: 1 when the editor deleted the annotation, 0
        // otherwise.
        return DeleteResult(if (removed) 1 else 0)
    }

    /**
     * Returns the held list itself, not a copy, so later changes to it show through.
     */
    override fun getKeyframes(): List<Keyframe<PointF>> {
        return value as ArrayList<Keyframe<PointF>>
    }

    override fun isStatic(): Boolean {
        val keyframes = value as ArrayList<*>
        // The animation counts as static only when there is exactly one keyframe and that keyframe
        // is static.
        return keyframes.size == 1 && (keyframes[0] as Keyframe<*>).isStatic
    }

    companion object {
        /** Returns the first of the two strings that is non-empty, or null if both are empty. */
        @JvmStatic
        fun firstNonEmpty(first: String?, second: String?): String? {
            // Null counts as empty. Example: ("", "x") returns "x", and (null, "") returns null.
            if (first != null && first.length > 0) {
                return first
            }
            if (second != null && second.length > 0) {
                return second
            }
            return null
        }

        // Packs eight 4-bit values into one int, low nibble first within each byte.
        @JvmStatic
        fun packNibbles(
            low0: Int,
            high0: Int,
            low1: Int,
            high1: Int,
            low2: Int,
            high2: Int,
            low3: Int,
            high3: Int,
        ): Int {
            // Each (low, high) pair fills one byte, with pair 0 in the lowest byte. Example:
            // 1,2,3,4,5,6,7,8 gives 0x87654321, which is negative as an Int because high3 reaches
            // bit 31. Inputs above 15 are not masked, so they spill into the neighbouring nibble.
            return low0 or (high0 shl 4) or (((high1 shl 4) or low1) shl 8) or
                (((((high3 shl 4) or low3) shl 8) or ((high2 shl 4) or low2)) shl 16)
        }
    }
}
