/*
 * Wraps one object per instance and, by an integer kind fixed at construction, acts as the
 * callback or helper for that object: reading notification data bundles, helping a PDF reader
 * view, smoothing camera corner detections, locating translation model downloads, handling billing
 * results, querying WorkManager's progress and tag tables, collecting Room migrations, binding
 * SQLite statements, handling file-list clicks and writing DER values. Each method casts payload
 * to the type its role needs, so it must be called only on a holder built for that role, or the
 * cast throws ClassCastException. The notification readers share one path: getBundleString
 * resolves a key against the bundle, and the string, int, boolean, JSON array and localized
 * readers all build on it. The three task listeners share one latch, so whichever of success,
 * failure or cancel arrives first releases a waiter.
 */
package shared

import android.content.ClipData
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.database.sqlite.SQLiteStatement
import android.net.Uri
import android.os.BaseBundle
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.ContentInfo
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.room.RoomSQLiteQuery
import androidx.work.impl.WorkDatabase_Impl

import app.util3.Snapshot as BillingResponse
import app.util3.BillingStateListener as BillingSetupListener
import app.util3.ProductQuery

import app.bridge.TaggedHolder as ParamsBuilder

import com.android.billingclient.api.ProxyBillingActivityV2
import com.applovin.impl.ShowCornersRunnable
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.iap.PremiumV2Activity
import com.facebook.ads.AdView
import com.facebook.ads.internal.api.AdViewParentApi
import com.google.gson.JsonObject as zzce
import com.google.gson.JsonParseException as zzci
import com.google.gson.JsonParser
import com.google.android.gms.internal.mlkit_translate.zzoq
import com.google.android.gms.internal.mlkit_translate.zzsc
import com.google.android.gms.internal.play_billing.zzc
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.ixronia.doc.scanner.view.DocumentCameraView

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver as CompleterResolver

import androidx.room.util.getColumnIndex

import androidx.room.util.query as queryDatabase

import org.bouncycastle.asn1.ASN1Encodable as DerEncodable
import org.bouncycastle.asn1.ASN1Sequence as DerSequence

import kotlinx.serialization.descriptors.SerialDescriptor as TypeDescriptor

import download.ModelSource

import app.jaldetro.engine.EzPdfEditorEngine as DirectEditor

import ui.view.createFontManager

import encoding.StreamWritable

import app.ui.TranslateException

import com.google.android.gms.internal.play_billing.zzca


import keys.CacheKey

import logging.Logger2 as Logs


import androidx.room.migration.Migration as SchemaMigration

import app.model.PdfList

import app.files.RowIconClickListener

import app.recent.ui.FileListFragment

import app.pdf.render.AnnotationEditor
import app.pdf.render.PdfPageView
import app.pdf.render.PdfViewBase as PdfReaderView

import premium.PremiumV2PurchaseListener

import app.editor.ResultCallback

import runnables.TaggedRunnable



import translateopts.TranslateModel

import app.util3.CollectionUtils
import translation.LanguageCodes

import androidx.work.Data as WorkData

import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.json.JSONArray
import org.json.JSONException

import java.io.IOException
import java.io.OutputStream
import java.util.Arrays
import java.util.MissingFormatArgumentException
import java.util.Scanner
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch

/**
 * Multi-purpose callback and helper: [kind] selects the role and [payload]
 * holds the object that role works on.
 */
class TaggedHolder : androidx.core.view.e_2, CompleterResolver<Any?>, AdViewParentApi, OnSuccessListener<Any?>, OnFailureListener, OnCanceledListener, StreamWritable, ResultCallback, RowIconClickListener, BillingSetupListener

{
    // Role selector set once by a constructor; no method checks it, and only toString reads it.
    val kind: Int
    // The object the role works on; it is mutable, and each method casts it to the one type its
    // role expects.
    @JvmField
    var payload: Any?

    constructor(payload: Any?, kind: Int) {
        // Generic form: the caller must pair kind with a payload of the type that role's methods
        // cast to.
        this.kind = kind
        this.payload = payload
    }

    constructor(identifier: ASN1ObjectIdentifier, encodable: DerEncodable) {
        // Kind 25 keeps only the encodable, which writeDerEncoding writes out.
        kind = 25
        payload = encodable
    }

    constructor(block: (Completer<Any?>) -> Any?) {
        // Kind 6 stores the block so attachCompleter can run it with the completer.
        kind = 6
        payload = block as kotlin.jvm.internal.Lambda<*>
    }

    constructor(bundle: Bundle) {
        // Kind 11 copies the bundle, so later edits to the caller's bundle do not change what the
        // notification readers see.
        kind = 11
        payload = Bundle(bundle)
    }

    /** Kinds 4, 9 and 14 create their own payload; any other kind starts without one. */
    constructor(kind: Int) {
        this.kind = kind
        // These payloads back addMigrations (4), lookupCached (9) and the task listeners (14).
        payload = when (kind) {
            4 -> LinkedHashMap<Any, Any>()
            9 -> ConcurrentHashMap<Any, Any>(16)
            14 -> CountDownLatch(1)
            else -> null
        }
    }

    constructor(info: ContentInfo) {
        // Kind 3 exposes the ContentInfo through b, e, f, i and toString.
        kind = 3
        info.javaClass
        payload = info
    }

    // Resolution order: a literal value under key wins; otherwise key_loc_key names a string
    // resource, and key_loc_args, if it is a JSON array, supplies the format arguments. For
    // example body_loc_key "greet" with body_loc_args ["5"] formats the resource "greet" with "5".
    // Returns null when neither value exists, when the resource name resolves to id 0, or when the
    // format string needs more arguments than were given.
    fun getLocalizedString(resources: Resources, packageName: String, key: String): String? {
        val bundleString = getBundleString(key)
        if (!TextUtils.isEmpty(bundleString)) {
            return bundleString
        }
        val bundleString2 = getBundleString(key + "_loc_key")
        if (TextUtils.isEmpty(bundleString2)) {
            return null
        }
        // getIdentifier returns 0 for an unknown name, which is the not-found signal checked next.
        val identifier = resources.getIdentifier(bundleString2, "string", packageName)
        if (identifier == 0) {
            Log.w("NotificationParams", TaggedHolder.stripNotificationPrefix(key + "_loc_key") + " resource not found: " + key + " Default value will be used.")
            return null
        }
        val jsonArrayValue = getJsonArrayValue(key + "_loc_args")
        val strings: Array<String?>? = if (jsonArrayValue == null) {
            null
        } else {
            val length = jsonArrayValue.length()
            val values = arrayOfNulls<String>(length)
            for (i in 0 until length) {
                // optString turns non-string JSON elements into their text, so numbers in the args
                // array are passed on as strings.
                values[i] = jsonArrayValue.optString(i)
            }
            values
        }
        // Without an args array the resource text is returned unformatted.
        if (strings == null) {
            return resources.getString(identifier)
        }
        return try {
            resources.getString(identifier, *strings)
        } catch (e: MissingFormatArgumentException) {
            Log.w("NotificationParams", "Missing format argument for " + TaggedHolder.stripNotificationPrefix(key) + ": " + Arrays.toString(strings) + " Default value will be used.", e)
            null
        }
    }

    // Looks key up in the kind 11 bundle; if it is absent and uses the short "gcm.n." prefix, the
    // long "gcm.notification." spelling is tried, so "gcm.n.title" falls back to
    // "gcm.notification.title". Returns null when neither key exists.
    fun getBundleString(key: String): String? {
        var s = key
        val b2: BaseBundle = payload as Bundle
        if (!b2.containsKey(s) && s.startsWith("gcm.n.")) {
            val s1 = if (!s.startsWith("gcm.n.")) s else s.replace("gcm.n.", "gcm.notification.")
            if (b2.containsKey(s1)) {
                s = s1
            }
        }
        return b2.getString(s)
    }
    // Keeps only "from" and keys beginning "google.c.a."; keys are removed from the copy while the
    // original's key set is iterated, so the set being iterated is never modified.
    fun stripNonEssentialKeys(): Bundle {
        val result = Bundle(payload as Bundle)
        for (key in (payload as Bundle).keySet()) {
            if (!key.startsWith("google.c.a.") && key != "from") {
                result.remove(key)
            }
        }
        return result
    }
    // Clears search highlights on the shown page, if it is a page view, then invalidates the
    // reader view so the change is drawn.
    fun resetDisplayedView() {
        val view = payload as PdfReaderView
        val displayed = view.getDisplayedView()
        if (displayed is PdfPageView) {
            displayed.setSearchBoxes(null)
            displayed.requestRedraw(null)
        }
        view.invalidate()
    }

    /**
     * Kind 27 (DocumentCameraView.processCallback): blends newly detected corners into the
     * smoothed ones and counts how many frames they stayed still. The view keeps the raw corners
     * in lastCorners, the smoothed ones in stableCorners, the motion average in stableProgress,
     * the still-frame count in stableCount and the corners last posted in previousCorners.
     */
    fun smoothDetectedCorners(corners: IntArray) {
        // A zero-sized preview cannot map corners to screen space, so the frame is ignored.
        val view = payload as DocumentCameraView
        if (view.previewView.getWidth() == 0 || view.previewView.getHeight() == 0) {
            return
        }
        // A negative first value marks a frame with no detection; state is reset and a kind 23
        // runnable posted only if corners had been seen before, so repeated empty frames post
        // nothing.
        if (corners[0] < 0) {
            if (view.lastCorners != null) {
                view.resetDetection()
                view.mainHandler.post(TaggedRunnable(this, 23))
            }
            return
        }
        view.lastCorners = corners
        // The arrays hold four x,y pairs in eight ints, which is why the loops run over indices 0
        // to 7.
        val currentPolygonPoints = view.scaleCorners(view.previewView.getWidth(), view.previewView.getHeight(), corners)
        var totalDelta = 0.0f
        if (view.stableCorners != null) {
            var i = 0
            while (i < 8) {
                // Sums the distance each of the four corners moved from its smoothed position,
                // then divides by 4 for the mean.
                val dx = (currentPolygonPoints[i] - view.stableCorners[i]).toFloat()
                val dy = (currentPolygonPoints[i + 1] - view.stableCorners[i + 1]).toFloat()
                totalDelta += Math.sqrt((dy * dy + dx * dx).toDouble()).toFloat()
                i += 2
            }
            totalDelta /= 4.0f
        }
        // Exponential average of motion: old progress 10 and a mean move of 20 give 10*0.7 +
        // 20*0.3 = 13.
        view.stableProgress = view.stableProgress * 0.7f + 0.3f * totalDelta
        if (view.stableCorners == null) {
            view.stableCorners = currentPolygonPoints.clone()
        } else {
            // Blend factor grows with motion from 0.15 to 0.6: progress 13 gives 0.15 + 0.26*0.45
            // ≈ 0.267, and any progress of 50 or more gives 0.6, so smoothed corners catch up
            // quickly when the document moves and damp jitter when it is still.
            val tMul = 0.15f + Math.min(view.stableProgress / 50.0f, 1.0f) * 0.45000002f
            val coordMap = view.stableCorners
            var i = 0
            while (i < 8) {
                // toInt truncates each step toward zero, so a gap of 10 with factor 0.267 moves
                // the coordinate by 2.
                coordMap[i] += ((currentPolygonPoints[i] - coordMap[i]) * tMul).toInt()
                i++
            }
        }
        val lastEmitted = view.previousCorners
        if (lastEmitted != null) {
            var maxDelta = 0.0f
            var i = 0
            while (i < 8) {
                // Largest single-coordinate change since the corners were last posted; under 12
                // counts the frame as still, otherwise the count restarts.
                maxDelta = Math.max(maxDelta, Math.abs(view.stableCorners[i] - lastEmitted[i]).toFloat())
                i++
            }
            if (maxDelta < 12.0f) {
                view.stableCount++
            } else {
                view.stableCount = 0
            }
        } else {
            view.stableCount = 0
        }
        val newPolygonPoints = view.stableCorners.clone()
        // Six consecutive still frames mark the corners stable; previousCorners takes a copy so
        // later in-place blending of stableCorners does not alter what was posted.
        val stable = view.stableCount >= 6
        view.previousCorners = newPolygonPoints
        view.mainHandler.post(ShowCornersRunnable(view, newPolygonPoints, stable))
    }

    @Throws(TranslateException::class)
    fun getModelDownloadUrls(
        context: Context,
        model: TranslateModel
    ): ArrayList<ModelSource> {
        // The payload must be a TranslateLogger; each failure path logs an event before throwing a
        // TranslateException with code 13.
        val logger = payload as TranslateLogger
        val t = LanguageCodes.toModelName(model.language)
        val s: String = try {
            // The "\\A" delimiter makes Scanner return the whole stream as one token, so the
            // entire metadata file is read into s.
            context.getResources().openRawResource(R.raw.translate_models_metadata).use { inputStream ->
                Scanner(inputStream).useDelimiter("\\A").next()
            }
        } catch (e: Resources.NotFoundException) {
            logger.logEvent(zzsc.METADATA_FILE_UNAVAILABLE, zzoq.ON_DEVICE_TRANSLATOR_DOWNLOAD)
            throw TranslateException("Translate metadata could not be located.", 13, e)
        } catch (e: IOException) {
            logger.logEvent(zzsc.METADATA_FILE_UNAVAILABLE, zzoq.ON_DEVICE_TRANSLATOR_DOWNLOAD)
            throw TranslateException("Translate metadata could not be located.", 13, e)
        }
        val zzb: zzce = try {
            JsonParser.parseString(s).asJsonObject
        } catch (e2: zzci) {
            logger.logEvent(zzsc.METADATA_JSON_INVALID, zzoq.ON_DEVICE_TRANSLATOR_DOWNLOAD)
            throw TranslateException("Translate metadata could not be parsed.", 13, e2)
        }
        // Expects both PKG_HIGH and PKG_LOW objects at the top level; the model name may appear in
        // either, and PKG_HIGH is preferred when reading the hash.
        val zzb2 = zzb.getAsJsonObject("PKG_HIGH")
        val zzb3 = zzb.getAsJsonObject("PKG_LOW")
        if (zzb2.has(t) || zzb3.has(t)) {
            val hash: String
            try {
                hash = (if (zzb2.has(t)) zzb2.get(t) else zzb3.get(t)).asJsonObject.get("HASH").asString
            } catch (e4: Exception) {
                if (e4 is IllegalStateException || e4 is NullPointerException || e4 is ClassCastException) {
                    logger.logEvent(zzsc.METADATA_HASH_NOT_FOUND, zzoq.ON_DEVICE_TRANSLATOR_DOWNLOAD)
                    throw TranslateException("Could not locate model's hash.", 13, e4)
                }
                throw e4
            }
            // Both sources carry the same model name and hash and differ only in host.
            val list = ArrayList<ModelSource>(2)
            val modelKind = TranslateModel.modelKind
            list.add(ModelSource(Uri.parse("https://redirector.gvt1.com/edgedl/translate/offline/v5/high/r29/$t.zip"), "COM.GOOGLE.BASE_TRANSLATE:$t", hash))
            list.add(ModelSource(Uri.parse("https://dl.google.com/translate/offline/v5/high/r29/$t.zip"), "COM.GOOGLE.BASE_TRANSLATE:$t", hash))
            return list
        }
        logger.logEvent(zzsc.METADATA_ENTRY_NOT_FOUND, zzoq.ON_DEVICE_TRANSLATOR_DOWNLOAD)
        throw TranslateException("Could not locate the model metadata.", 13)
    }
    // Kind 3 accessors: b, f and i read flags, source and clip from the wrapped ContentInfo, and e
    // returns it unchanged.
    override fun b(): Int {
        return (payload as ContentInfo).getFlags()
    }
    override fun onBillingSetupFinished(billingResult: BillingResponse) {
        // Response code 0 is the billing OK code; on any other code nothing is queried.
        if (billingResult.responseCode == 0) {
            val premiumV2Activity = payload as PremiumV2Activity
            try {
                val product = ProductQuery()
                product.productId = "yearly_trial"
                product.productType = "subs"
                val products = zzca.zzj(listOf(product.build()))
                val builder = ParamsBuilder(21, false)
                builder.setProductList(products)
                val params = builder.build()
                val billingClient = premiumV2Activity.billingClient
                // Product details arrive asynchronously in PremiumV2PurchaseListener; exceptions
                // while building the query are only printed.
                billingClient.queryProductDetails(params, PremiumV2PurchaseListener(premiumV2Activity))
            } catch (e6: Exception) {
                e6.printStackTrace()
            }
        }
    }
    override fun e(): ContentInfo {
        return payload as ContentInfo
    }
    override fun f(): Int {
        return (payload as ContentInfo).getSource()
    }
    override fun onResult(value: Any?) {
        // Reads the billing response from the result intent, passes it with the intent extras to
        // pendingResult when that is set, logs when the activity result is not RESULT_OK (-1) or
        // the billing code is not 0, and finishes the activity in every case.
        val proxyBillingActivityV2 = payload as ProxyBillingActivityV2
        val result = value as ActivityResult
        val data = result.data
        val responseCode = zzc.zzi(data, "ProxyBillingActivityV2").responseCode
        val pendingResult = proxyBillingActivityV2.l
        pendingResult?.send(responseCode, data?.extras)
        val resultCode = result.resultCode
        if (resultCode != -1 || responseCode != 0) {
            zzc.zzn("ProxyBillingActivityV2", "Subscription management action finished with resultCode: $resultCode and billing's responseCode: $responseCode")
        }
        proxyBillingActivityV2.finish()
    }
    // Left empty, so a failed reconnect triggers nothing here.
    override fun onReconnectFailed() {}
    override fun i(): ClipData? {
        return (payload as ContentInfo).getClip()
    }
    // Runs the kind 6 block with the completer and returns whatever the block returns.
    override fun attachCompleter(completer: Completer<Any?>): Any? {
        return (payload as (Completer<Any?>) -> Any?).invoke(completer)
    }
    // Appends each work spec's decoded progress Data to its list in map; rows whose id is not a
    // key in map are skipped.
    fun populateProgressByWorkSpec(map: HashMap<String, ArrayList<Any?>>) {
        val keySet = map.keys
        if (keySet.isEmpty()) {
            return
        }
        // Beyond 999 ids a single IN list would exceed SQLite's usual limit on bound parameters,
        // so the map goes through forEachChunk instead.
        if (map.size > 999) {
            CollectionUtils.forEachChunk(map, ChunkedQuery(this, 1))
            return
        }
        val builder = StringBuilder("SELECT `progress`,`work_spec_id` FROM `WorkProgress` WHERE `work_spec_id` IN (")
        val size = keySet.size
        // One placeholder per id is appended, matching the size bindings below, which start at 1
        // because SQLite parameters are 1-based.
        com.bumptech.glide.d_2.appendPlaceholders(builder, size)
        builder.append(")")
        val query = RoomSQLiteQuery.acquire(builder.toString(), size)
        var i = 1
        for (workSpecId in keySet) {
            query.bindString(i, workSpecId)
            i++
        }
        val cursor = queryDatabase(payload as WorkDatabase_Impl, query, false)
        try {
            val columnIndex = getColumnIndex(cursor, "work_spec_id")
            // Without a work_spec_id column no row can be matched; the finally block still closes
            // the cursor.
            if (columnIndex == -1) {
                return
            }
            while (cursor.moveToNext()) {
                val arrayList2 = map.get(cursor.getString(columnIndex))
                if (arrayList2 != null) {
                    // Column 0 holds progress as a serialized blob, which fromByteArray turns back
                    // into Data.
                    val blob = cursor.getBlob(0)
                    val empty = WorkData.EMPTY
                    arrayList2.add(WorkData.fromByteArray(blob))
                }
            }
        } finally {
            cursor.close()
        }
    }
    // Same flow as populateProgressByWorkSpec but reads tag strings from WorkTag; a spec with
    // several tags gets one list entry per tag row.
    fun populateTagsByWorkSpec(map: HashMap<String, ArrayList<Any?>>) {
        val keySet = map.keys
        if (keySet.isEmpty()) {
            return
        }
        if (map.size > 999) {
            CollectionUtils.forEachChunk(map, ChunkedQuery(this, 0))
            return
        }
        val builder = StringBuilder("SELECT `tag`,`work_spec_id` FROM `WorkTag` WHERE `work_spec_id` IN (")
        val size = keySet.size
        com.bumptech.glide.d_2.appendPlaceholders(builder, size)
        builder.append(")")
        val query = RoomSQLiteQuery.acquire(builder.toString(), size)
        var i = 1
        for (workSpecId in keySet) {
            query.bindString(i, workSpecId)
            i++
        }
        val cursor = queryDatabase(payload as WorkDatabase_Impl, query, false)
        try {
            val columnIndex = getColumnIndex(cursor, "work_spec_id")
            if (columnIndex == -1) {
                return
            }
            while (cursor.moveToNext()) {
                val arrayList2 = map.get(cursor.getString(columnIndex))
                if (arrayList2 != null) {
                    arrayList2.add(cursor.getString(0))
                }
            }
        } finally {
            cursor.close()
        }
    }
    // Indexes migrations in the kind 4 map by start version, each start holding a TreeMap so its
    // end versions stay sorted. A second migration with the same start and end replaces the first
    // after a warning, so the last one passed wins.
    fun addMigrations(vararg migrations: SchemaMigration) {
        for (migration in migrations) {
            val i = migration.startVersion
            val i2 = migration.endVersion
            val obj = payload as LinkedHashMap<Any, Any>
            var obj2 = obj[i]
            if (obj2 == null) {
                obj2 = TreeMap<Any, Any>()
                obj[i] = obj2
            }
            val map = obj2 as TreeMap<Any, Any>
            if (map.containsKey(i2)) {
                Log.w("ROOM", "Overriding migration " + map.get(i2) + " with " + migration)
            }
            map[i2] = migration
        }
    }
    // Index is 1-based, as SQLite parameters are.
    fun bindLong2(index: Int, value: Long) {
        (payload as SQLiteStatement).bindLong(index, value)
    }
    override fun onFavoriteClick(
        view: View?,
        list: ArrayList<*>,
        i: Int
    ) {
        // Does nothing when view is null or i is past the end; otherwise flips the favourite
        // state, telling the view model "true + path" or "false + path" and updating the adapter
        // with the new value.
        val fragment = payload as FileListFragment
        if (view == null || list.size <= i) {
            return
        }
        if (!(list.get(i) as PdfList).isFav) {
            fragment.viewModel.checkFavoritePosition("true + " + (list.get(i) as PdfList).absPath)
            fragment.showPdfAdapter.setFavorite("" + (list.get(i) as PdfList).absPath, true)
        } else {
            fragment.viewModel.checkFavoritePosition("false + " + (list.get(i) as PdfList).absPath)
            fragment.showPdfAdapter.setFavorite("" + (list.get(i) as PdfList).absPath, false)
        }
    }
    // The kind 14 latch starts at 1, so the first of onSuccess, onFailure or onCanceled releases
    // any waiter, and later calls leave it at zero.
    override fun onCanceled() {
        (payload as CountDownLatch).countDown()
    }
    override fun onConfigurationChanged(configuration: Configuration) {
        val adView = payload as AdView
        AdView.`access$001`(adView, configuration)
    }
    override fun onFailure(e: Exception) {
        (payload as CountDownLatch).countDown()
    }
    override fun onSuccess(result: Any?) {
        (payload as CountDownLatch).countDown()
    }
    override fun onItemMenuClick(i: Int, obj: ArrayList<*>) {
        // Forwards only when i is inside the list; an IndexOutOfBoundsException from the fragment
        // is printed and swallowed.
        if (obj.size > i) {
            try {
                (payload as FileListFragment).onItemMenuClick(i, obj)
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
            }
        }
    }
    override fun writeDerEncoding(outputStream: OutputStream) {
        // A sequence is written as its elements' full DER encodings back to back, without the
        // sequence's own tag and length; any other value is written as its DER contents only.
        val encodable = payload as DerEncodable
        if (encodable is DerSequence) {
            val elements = encodable.iterator()
            while (true) {
                if (!elements.hasNext()) {
                    return
                }
                outputStream.write((elements.next() as DerEncodable).toASN1Primitive().getEncoded("DER"))
            }
        }
        val encoded = encodable.toASN1Primitive().getEncoded("DER")
        // Skip the tag byte and the length bytes, writing only the contents.
        var i = 1
        // A length byte above 127 uses long form, its low seven bits counting the length bytes
        // that follow: 04 05 ... starts the contents at offset 2, while 04 81 C8 ... sets i to 2
        // and starts at offset 3.
        if ((encoded[i].toInt() and 255) > 127) {
            i += encoded[i].toInt() and 127
        }
        val i2 = i + 1
        outputStream.write(encoded, i2, encoded.size - i2)
    }
    fun bindString2(index: Int, value: String) {
        (payload as SQLiteStatement).bindString(index, value)
    }
    fun lookupCached(
        descriptor: TypeDescriptor,
        key: CacheKey?
    ): Any? {
        // The kind 9 map goes from descriptor to a per-descriptor map; null comes back when either
        // the descriptor or the key has no entry.
        val obj = (payload as ConcurrentHashMap<Any, Any>).get(descriptor) as Map<Any?, Any?>?
        val value = obj?.get(key)
        if (value == null) {
            return null
        }
        return value
    }
    companion object {
        @JvmStatic
        fun hasNotificationFlag(bundle: Bundle): Boolean {
            // True when either spelling, "gcm.n.e" or "gcm.notification.e", holds exactly "1"; any
            // other value or absence gives false.
            val a = "1" == bundle.getString("gcm.n.e")
            return a || "1" == bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification."))
        }

        @JvmStatic
        fun stripNotificationPrefix(s: String): String {
            // Drops the six-character prefix for log messages, so "gcm.n.title" becomes "title";
            // other keys come back as is.
            return if (s.startsWith("gcm.n.")) s.substring(6) else s
        }
    }

    // Only kind 3 has its own form; every other kind uses Object's default.
    override fun toString(): String = when (kind) {
        3 -> "ContentInfoCompat{" + (payload as ContentInfo) + "}"
        else -> super.toString()
    }


    // True for "1" or "true" in any letter case; null, empty and other text give false.
    fun getBooleanValue(key: String): Boolean {
        val bundleString = getBundleString(key)
        return "1" == bundleString || java.lang.Boolean.parseBoolean(bundleString)
    }


    // Caches one editor per engine on the view: a new one is built only when the page's engine
    // differs from directEngineOwner, and a non-annotation engine caches null, so later calls for
    // that engine return null without logging again.
    fun getDocumentEditor(): DirectEditor? {
        val view = payload as PdfReaderView
        val displayed = view.getDisplayedView()
        var editor: DirectEditor? = null
        if (displayed is PdfPageView) {
            val engine = displayed.getPdfEngine()
            if (engine != null) {
                val page = displayed.getPage()
                // The page must lie in [0, pageCount) before an editor is returned.
                if (page >= 0) {
                    if (page < engine.pageCount()) {
                        if (view.directEngineOwner !== engine) {
                            view.directEngineOwner = engine
                            val ctx = view.getContext()
                            if (engine is AnnotationEditor) {
                                editor = createFontManager(engine.pdfCore, ctx)
                            } else {
                                Logs.warn("no direct editor engine for " + engine.javaClass.getSimpleName())
                            }
                            view.directEngine = editor
                        }
                        // Returns the cached editor, which may have been built by an earlier call
                        // for the same engine.
                        return view.directEngine
                    }
                }
            }
        }
        return null
    }
    // Null for an absent or empty value and for text that is not a base-10 int, such as "12a",
    // which is also logged.
    fun getIntValue(key: String): Int? {
        val bundleString = getBundleString(key)
        if (!TextUtils.isEmpty(bundleString)) {
            try {
                return Integer.parseInt(bundleString)
            } catch (e: NumberFormatException) {
                Log.w("NotificationParams", "Couldn't parse value of " + TaggedHolder.stripNotificationPrefix(key) + "(" + bundleString + ") into an int")
                return null
            }
        }
        return null
    }
    // Null when the value is absent, empty or not a JSON array; invalid text is logged so the
    // caller falls back to its default.
    fun getJsonArrayValue(key: String): JSONArray? {
        val bundleString = getBundleString(key)
        var result: JSONArray? = null
        if (!TextUtils.isEmpty(bundleString)) {
            try {
                result = JSONArray(bundleString)
            } catch (e: JSONException) {
                Log.w("NotificationParams", "Malformed JSON for key " + TaggedHolder.stripNotificationPrefix(key) + ": " + bundleString + ", falling back to default")
            }
        }
        return result
    }

    // Returns -1 when no page view is shown or its page lies outside [0, pageCount), so callers
    // can test for a usable page with one comparison.
    fun getCurrentPageIndex(): Int {
        val view = payload as PdfReaderView
        val displayed = view.getDisplayedView()
        if (displayed is PdfPageView) {
            val page = displayed.getPage()
            val engine = displayed.getPdfEngine()
            if (engine != null && page >= 0 && page < engine.pageCount()) {
                return page
            }
        }
        return -1
    }

    // Page views report the direct editor's page width, any other view falls back to its pixel
    // width, and no displayed view gives 0.
    fun getPageWidth(): Float {
        val view = payload as PdfReaderView
        val displayed = view.getDisplayedView()
        return when {
            displayed is PdfPageView -> displayed.getDirectEditorPageWidth()
            displayed != null -> displayed.getWidth().toFloat()
            else -> 0.0f
        }
    }
}
