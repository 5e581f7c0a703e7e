/*
 * Holds one untyped value whose expected type is set by kind and the constructor used, and
 * implements many unrelated interfaces over it: Glide encoding and cache keys, WorkManager
 * start-stop tokens, Crashlytics breadcrumbs, Play Billing results, drawer accessibility,
 * downloads, screen-location JSON, form requests and lattice matrix arithmetic. Every method casts
 * value to the one type it needs, so a holder works only for the methods that match how it was
 * built, and the others throw ClassCastException. Some setters must run before their readers:
 * setEventReceiver before onEvent, setProductList before build, and generateMatrix before
 * applyError uses the matrix.
 */
package app.bridge

import androidx.core.view.accessibility.AccessibilityViewCommand as ViewCommand
import analytics.EventReceiver
import android.app.UiModeManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.activity.result.ActivityResult
import androidx.drawerlayout.widget.DrawerLayout
import arith.Reduce
import breadcrumbs.BreadcrumbSource
import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.Option.CacheKeyUpdater as KeyUpdater
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.Options
import com.android.billingclient.api.ProxyBillingActivityV2
import com.bytedance.sdk.component.ud.qdl.bjy
import com.bytedance.sdk.component.ud.qdl.lnr
import com.bytedance.sdk.component.ud.qdl.rdp
import com.bytedance.sdk.component.ud.qdl.ud_2
import com.google.android.gms.internal.play_billing.zzc
import com.google.android.gms.internal.play_billing.zzca
import com.google.android.gms.internal.play_billing.zzjs
import crashlog.BreadcrumbHandler
import crashlog.LogWriteTask
import org.bouncycastle.crypto.Xof
import download.DownloadTask
import app.forms.FormField
import app.pdf.render.PdfPageView
import app.task.TaskKey
import org.bouncycastle.jcajce.provider.util.AsymmetricKeyInfoConverter as KeyConverter
import lattice.PolyVec
import params.LatticeParams
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import app.util3.ProductQuery as Product
import annotation.AnnotQuad as Record
import registry.LoaderEntry
import app.editor.ResultCallback
import shared.Poly
import shared.ValueBox
import androidx.work.impl.model.WorkGenerationalId as WorkId
import text.Labeled
import vectors.ResultVector
import work.TokenRegistry
import androidx.work.impl.StartStopToken as WorkToken
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicReference
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.json.JSONException
import org.json.JSONObject

class TaggedHolder :
    TokenRegistry, BreadcrumbSource, EventReceiver, Encoder<Any>,
    KeyUpdater<Any>, ViewCommand,
    Labeled, lnr, ResultCallback {

    /**
     * Fixed by the constructor: 9 for the matrix, 19 for copied records, 28 for the key converter
     * and 17 for the wrapped EditText. Any other number comes from the caller, and the Int-only
     * constructor maps it to a default value.
     */
    @JvmField
    val kind: Int

    /**
     * Shared by every method, which each cast it to their own type. It is null after the (kind,
     * flag) constructor until a setter such as setEventReceiver or setProductList assigns it.
     */
    @JvmField
    var value: Any? = null

    /**
     * A null value gives null, and a non-String value throws ClassCastException.
     */
    override fun label(): String? = value as String?

    companion object {
        /** Copies each non-null record; a null or empty input gives an empty array. */
        @JvmStatic
        fun copyAll(records: Array<Record?>?): Array<Record?> {
            // Indices and nulls keep their places, so [r, null] becomes [copy of r, null], and a
            // null input and a zero-length input both give a zero-length array.
            return if (records.isNullOrEmpty()) arrayOf()
            else Array(records.size) { i ->
                val record = records[i]
                if (record != null) {
                    // Builds a new Record from the eight corner coordinates instead of storing the
                    // caller's object.
                    Record(record.x0, record.y0, record.x1, record.y1, record.x2, record.y2, record.x3, record.y3)
                } else {
                    null
                }
            }
        }

        // The cast makes Kotlin pick the records constructor, so the result has kind 19 and an
        // empty record array.
        @JvmStatic
        fun empty(): TaggedHolder =
            TaggedHolder(null as Array<Record?>?)

        // The result has the form {"name":name,"parameters":{...}}, so name "purchase" with a
        // bundle holding value=3 gives {"name":"purchase","parameters":{"value":3}}.
        @JvmStatic
        @Throws(JSONException::class)
        fun serializeEvent(bundle: Bundle, name: String): String {
            return JSONObject().apply {
                put("name", name)
                put("parameters", JSONObject().apply {
                    // Values go in as they are, and org.json drops a key whose value is null.
                    for (key in bundle.keySet()) put(key, bundle[key])
                })
            }.toString()
        }
    }

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Builds params.rows PolyVec rows, each created from params; generateMatrix fills their
     * polynomials and applyError multiplies by them.
     */
    constructor(params: LatticeParams) {
        kind = 9
        val rows = params.rows
        value = Array(rows) { PolyVec(params) }
    }

    constructor(o: Any?, kind: Int) {
        this.kind = kind
        value = o
    }

    constructor(identifier: ASN1ObjectIdentifier, converter: KeyConverter) {
        kind = 28
        // Only the converter is kept; the identifier is not stored.
        value = converter
    }

    constructor(records: Array<Record?>?) {
        kind = 19
        value = copyAll(records)
    }

    constructor(kind: Int) {
        this.kind = kind
        // Methods depend on these kinds: update needs the ByteBuffer of kind 11, and toJsonObject
        // the IntArray of kind 24. getModelLoader needs the list of kind 23, and the
        // work-token methods the default map.
        value = when (kind) {
            4 -> AtomicReference<Any?>(null)
            // Four bytes hold exactly one Int for update, which rewrites them on every call.
            11 -> ByteBuffer.allocate(4)
            23 -> ArrayList<Any?>()
            // Two slots receive the x and y that getLocationOnScreen writes in toJsonObject.
            24 -> IntArray(2)
            else -> LinkedHashMap<Any?, Any?>()
        }
    }

    constructor(text: EditText) {
        kind = 17
        value = ValueBox(text)
    }

    /**
     * A null o returns before the digest is touched, so neither the key bytes nor a number are
     * added.
     */
    override fun update(keyBytes: ByteArray, o: Any, digest: MessageDigest) {
        val num = o as Int? ?: return
        digest.update(keyBytes)
        // The buffer is shared across calls, so the lock keeps concurrent calls from mixing
        // writes. position(0) makes putInt write at index 0 each time; without it the second call
        // would overflow. ByteBuffer is big-endian, so 1 adds the bytes 00 00 00 01.
        synchronized(value as ByteBuffer) {
            (value as ByteBuffer).position(0)
            digest.update((value as ByteBuffer).putInt(num).array())
        }
    }

    /**
     * onEvent reads this handler, so events that arrive before this call are dropped.
     */
    override fun setEventReceiver(handler: BreadcrumbHandler) {
        value = handler
        // Level 3 is Log.DEBUG.
        if (Log.isLoggable("FirebaseCrashlytics", 3))
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null)
    }

    /**
     * Only the billing result code (the one passed to the receiver) decides whether extra logging
     * happens, while a resultCode other than -1 (RESULT_OK) adds two error keys to the bundle.
     */
    override fun onResult(o: Any?) {
        val activity = value as ProxyBillingActivityV2
        val activityResult = o as ActivityResult
        val intent = activityResult.data
        val resultCode = activityResult.resultCode
        // On RESULT_OK the extras can stay null, and null is then what the receiver gets.
        var bundle = intent?.extras
        if (resultCode != -1) {
            bundle = bundle ?: Bundle()
            zzc.zzn("ProxyBillingActivityV2",
                "External offer flow finished with resultCode: $resultCode")
            bundle.putInt("INTERNAL_LOG_ERROR_REASON", zzjs.ERROR_IN_ACTIVITY_RESULT.zza())
            bundle.putString("INTERNAL_LOG_ERROR_ADDITIONAL_DETAILS",
                "External offer flow finished with error resultCode: $resultCode")
        }
        // The code sent to the receiver comes from the intent, not from resultCode.
        val code = zzc.zzi(intent, "ProxyBillingActivityV2").responseCode
        val resultReceiver = activity.h
        if (resultReceiver != null) {
            resultReceiver.send(code, bundle)
        } else {
            zzc.zzn("ProxyBillingActivityV2", "External offer flow result receiver is null")
        }
        if (code != 0)
            zzc.zzn("ProxyBillingActivityV2", "External offer flow finished with billing responseCode: $code")
        // Finishes the activity whether or not a receiver was set.
        activity.finish()
    }

    /**
     * Kind 21: the product-details query, which is the product list setProductList checked and
     * stored (the billing client takes it as its params object).
     */
    fun build(): List<*> {
        // Value stays null until setProductList succeeds, so calling build first throws.
        if ((value as zzca<*>?) == null) {
            throw IllegalArgumentException("Product list must be set to a non empty list.")
        }
        return value as zzca<*>
    }

    /**
     * Lock mode 2 is DrawerLayout.LOCK_MODE_LOCKED_OPEN, so a locked-open drawer or a closed one
     * returns false and nothing changes.
     */
    override fun perform(view: View, arguments: ViewCommand.CommandArguments?): Boolean {
        val drawerLayout = value as DrawerLayout
        if (!drawerLayout.isDrawerOpen(view) || drawerLayout.getDrawerLockMode(view) == 2) return false
        // Closes the drawer with animation and reports the command as handled.
        drawerLayout.closeDrawer(view, true)
        return true
    }

    /**
     * Every kind except 8 reports the view's screen x, y, width and height through uh.b_2.a, or
     * four zeros when the view is null. Kind 8 instead reports the noOutputDevice flag.
     */
    fun toJsonObject(view: View?): JSONObject {
        if (kind != 8) {
            val location = value as IntArray
            return if (view == null) uh.b_2.a(0, 0, 0, 0) else {
                val width = view.width; val height = view.height
                // Writes into the holder's shared IntArray, so concurrent calls share it.
                view.getLocationOnScreen(location)
                uh.b_2.a(location[0], location[1], width, height)
            }
        }
        val json = uh.b_2.a(0, 0, 0, 0)
        val uiModeManager: UiModeManager? = su.b_2.c
        val modeType = uiModeManager?.currentModeType
        // The condition holds only when modeType is 4 (UI_MODE_TYPE_TELEVISION); a null or any
        // other mode gives category 2.
        val category = if (modeType != null && modeType != 1 && modeType == 4) t2.a_2.b else 2
        val z = when (uh.a_2.a[y.f_2.f(category)]) { 1 -> true; else -> false }
        // A JSONException is logged, and the object is returned without the flag.
        try { json.put("noOutputDevice", z) } catch (e: JSONException) {
            Log.e("OMIDLIB", "Error with setting output device status", e) }
        return json
    }

    /**
     * Copies the stream into the file in chunks of up to 65536 bytes taken from the pool. It
     * returns true only when the whole stream was written and the file closed without an
     * IOException.
     */
    override fun encode(data: Any, file: File, options: Options): Boolean {
        val inputStream = data as InputStream?
        val pool = value as ArrayPool
        val buffer = pool.get(65536, ByteArray::class.java)
        var z = false
        var fileOutputStream: FileOutputStream? = null
        try {
            fileOutputStream = FileOutputStream(file)
            while (true) {
                val read = inputStream!!.read(buffer)
                if (read == -1) break
                fileOutputStream.write(buffer, 0, read)
            }
            // The close sits inside the try, so a failing close counts as failure; the later close
            // in finally then has no effect.
            fileOutputStream.close()
            z = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", 3))
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
        } finally {
            if (fileOutputStream != null)
                try { fileOutputStream.close() } catch (e: IOException) { }
            // Returns the buffer to the pool on every path, success or failure.
            pool.put(buffer)
        }
        return z
    }

    /**
     * Scans in list order and returns the first entry whose type accepts cls, so with [Object→A,
     * String→B] a String query gives A. It returns null when nothing matches.
     */
    @Synchronized
    fun getModelLoader(cls: Class<*>): ModelLoader<*, *>? {
        val entries = value as ArrayList<*>
        val size = entries.size
        for (i in 0 until size) {
            val entry = entries[i] as LoaderEntry
            if (entry.type.isAssignableFrom(cls)) return entry.loader
        }
        return null
    }

    /**
     * Returns null when id has no token.
     */
    override fun remove(id: WorkId): WorkToken? =
        (value as LinkedHashMap<WorkId, WorkToken>).remove(id)

    override fun onEvent(bundle: Bundle, name: String) {
        val handler = value as BreadcrumbHandler?
        if (handler != null) {
            try {
                // The literal prefix $A$: is placed before the event's JSON.
                val message = "\$A\$:" + serializeEvent(bundle, name)
                val controller = handler.controller
                // Stored times are milliseconds since the controller's startTime, not wall-clock
                // time.
                val timestamp = System.currentTimeMillis() - controller.startTime
                // The write is handed to the diskWrite worker rather than done here.
                controller.workers.diskWrite.submit(LogWriteTask(controller, timestamp, message, 0))
            } catch (e: JSONException) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null)
            }
        }
    }

    /**
     * Reads the response body in blocks of up to 8192 bytes and writes each full block,
     * or the final one, to the task's file at the current offset.
     */
    override fun qdl(call: ud_2?, response: rdp?) {
        val task = value as DownloadTask
        // A null response fails with 30002 and returns before any cleanup.
        if (response == null) { DownloadTask.fail(task, 30002, "response is empty"); return }
        var body: bjy? = null
        var inputStream: InputStream? = null
        try {
            // A false result fails the task with values from the response, and nothing is read.
            task.successful = response.mml()
            if (!task.successful) {
                body = null
                DownloadTask.fail(task, response.lnr(), response.mzz())
            } else {
                body = response.mo()
                if (task.successful && body != null) {
                    // totalLength is an absolute end offset: start 1000 plus body.qdl() of 5000
                    // gives 6000, which the completion check compares with target.length().
                    task.totalLength = body.qdl() + task.startOffset
                    inputStream = body.lnr()
                }
                if (inputStream != null) {
                    val buffer = ByteArray(8192)
                    // position is the file offset for the next write, and total counts body bytes
                    // read so far.
                    var position = task.startOffset
                    var total = 0L
                    outer@ while (true) {
                        var filled = 0
                        while (true) {
                            // A read may return fewer bytes than asked, so the inner loop keeps
                            // filling the same buffer from filled.
                            val read = inputStream.read(buffer, filled, 8192 - filled)
                            if (read == -1) {
                                task.monitor.jtx()
                                break@outer
                            }
                            filled += read
                            total += read.toLong()
                            // With start 0 and a 20000-byte body, writes happen at totals 8192 and
                            // 16384 with 8192 bytes each, and at 20000 with 3616 bytes.
                            val flush = total % 8192L == 0L || total == task.totalLength - task.startOffset
                            task.monitor.yt()
                            task.monitor.jtx()
                            if (flush) {
                                // The lock keeps seek and write together. A failed write clears
                                // successful and rethrows, so the outer catch fails the task with
                                // 30001.
                                synchronized(task.lock) {
                                    val file = task.file
                                    val intValue = position
                                    task.monitor.yt()
                                    try {
                                        file.seek(intValue.toLong())
                                        file.write(buffer, 0, filled)
                                    } catch (writeError: Throwable) {
                                        task.successful = false
                                        throw writeError
                                    }
                                    position += filled.toLong()
                                }
                                // Leaves the inner loop so the next block fills the buffer from
                                // index 0.
                                break
                            }
                        }
                    }
                } else {
                    DownloadTask.fail(task, 30003, "input_stream is empty")
                }
            }
        } catch (th: Throwable) {
            // Reports 30001 with the throwable's message, then closes the streams. The completion
            // check still runs, but a failed write has already cleared successful; the return
            // skips the second cleanup.
            try { DownloadTask.fail(task, 30001, th.message)
            } finally {
                try { inputStream?.close(); body?.close(); response.close()
                    if (task.successful && task.target.length() == task.totalLength) DownloadTask.complete(task)
                } catch (_: Throwable) {}
            }
            return
        }
        // Closes the stream, body and response, then completes the task only when it succeeded and
        // the file length equals totalLength. Errors in this step are ignored.
        try { inputStream?.close(); body?.close(); response.close()
            if (task.successful && task.target.length() == task.totalLength) DownloadTask.complete(task)
        } catch (_: Throwable) {}
    }

    override fun qdl(call: ud_2?, ioExc: IOException) {
        // A transport failure fails the task with 30000 and the exception's message.
        DownloadTask.fail(value as DownloadTask, 30000, ioExc.message)
    }

    /**
     * Kind 27 holds the PdfPageView whose form field is being edited. A value sheet or signing
     * task that finished request [key] reports here: [dismissed] true commits [field] as the
     * request's result, false (the value was left as it was) restores the state from before the
     * request. Both go through the page's form controller, which also drops stale keys.
     */
    fun onItemSelected(key: TaskKey, dismissed: Boolean, field: FormField?) {
        (value as PdfPageView).formController.finishRequest(key, true, dismissed, field)
    }

    /** Multiplies each matrix row by the vector and stores the sum in the matching result polynomial. */
    fun applyError(result: ResultVector, vector: PolyVec) {
        val vectorPolys = vector.polys as Array<Poly>
        val rows = value as Array<PolyVec>
        for (row in rows.indices) {
            val target = (result.polys as Array<Poly>)[row]
            val matrixRow = rows[row]
            val params = target.params as LatticeParams
            // Scratch space reused for each column of each row.
            val products = IntArray(256)
            val first = (matrixRow.polys as Array<Poly>)[0]
            val firstOfVector = vectorPolys[0]
            // The first column overwrites the target coefficients, and later columns add to them,
            // so the target need not be zeroed first. With three columns, coefficient i is
            // m(a0·b0)+m(a1·b1)+m(a2·b2), where m is Reduce.montgomery. The sums are not reduced
            // here.
            for (i in 0 until 256)
                (target.coeffs as IntArray)[i] =
                    Reduce.montgomery((first.coeffs as IntArray)[i].toLong() * (firstOfVector.coeffs as IntArray)[i])
            // The column count comes from the target's params, so every matrix row and the vector
            // must hold at least that many polynomials.
            for (column in 1 until params.columns) {
                val poly = (matrixRow.polys as Array<Poly>)[column]
                val vectorPoly = vectorPolys[column]
                for (i in 0 until 256)
                    products[i] = Reduce.montgomery((poly.coeffs as IntArray)[i].toLong() * (vectorPoly.coeffs as IntArray)[i])
                for (i in 0 until 256) (target.coeffs as IntArray)[i] += products[i]
            }
        }
    }

    fun removeForWorkSpec(workSpecId: String): List<WorkToken> {
        val tokens = value as LinkedHashMap<WorkId, WorkToken>
        val linkedHashMap = LinkedHashMap<WorkId, WorkToken>()
        // Collects the matches first and removes them afterwards, so the map being iterated is
        // never changed mid-loop.
        for ((key, token) in tokens) { if (key.workSpecId == workSpecId) linkedHashMap[key] = token }
        val iterator = linkedHashMap.keys.iterator()
        while (iterator.hasNext()) tokens.remove(iterator.next())
        // Keeps insertion order and gives an empty list when nothing matches.
        return linkedHashMap.values.toList()
    }

    fun setProductList(productList: zzca<*>?) {
        // A null or empty list throws and leaves value unchanged.
        if (productList == null || productList.isEmpty()) throw IllegalArgumentException("Product list cannot be empty.")
        val hashSet = HashSet<String?>()
        val iterator = productList.listIterator(0)
        while (iterator.hasNext()) {
            val product = iterator.next() as Product
            // play_pass_subs is left out of the check, so [subs, play_pass_subs] passes while
            // [subs, inapp] throws.
            if ("play_pass_subs" != product.productType) hashSet.add(product.productType)
        }
        if (hashSet.size > 1)
            throw IllegalArgumentException("All products should be of the same product type.")
        value = zzca.zzj(productList)
    }

    fun tokenFor(id: WorkId): WorkToken {
        val tokens = value as LinkedHashMap<WorkId, WorkToken>
        // The first call for an id creates and stores its token, and later calls return that same
        // token.
        return tokens.getOrPut(id) { WorkToken(id) }
    }

    /**
     * Fills every matrix polynomial from the XOF seeded with the seed and the
     * polynomial's two-byte (row, column) index, drawing more output until 256
     * coefficients are accepted.
     */
    fun generateMatrix(seed: ByteArray) {
        val rows = value as Array<PolyVec>
        for (row in rows.indices) {
            val matrixRow = rows[row]
            val high = row shl 8
            for (column in (matrixRow.polys as Array<Poly>).indices) {
                val poly = (matrixRow.polys as Array<Poly>)[column]
                // s is row·256+column cut to 16 bits, so row 1, column 2 gives 258 and the nonce
                // bytes [2, 1] (low byte first).
                val s = (high + column).toShort()
                val xof = (poly.symmetric as ValueBox).content as Xof
                val buffer = ByteArray(842)
                // The reset makes each polynomial's stream start from seed and nonce alone, not
                // continue from the previous polynomial.
                xof.reset()
                val nonce = byteArrayOf(s.toByte(), (s.toInt() shr 8).toByte())
                xof.update(seed, 0, seed.size); xof.update(nonce, 0, 2)
                var bufferLength = 840
                xof.doOutput(buffer, 0, 840)
                // Returns how many of up to 256 coefficients were accepted from the 840 bytes,
                // starting at index 0.
                var count = Poly.rejectUniform(poly, 0, 256, buffer, 840)
                while (count < 256) {
                    // Moves the last bufferLength % 3 bytes to the front ahead of the new output.
                    // Since 840 and 168 are both multiples of 3, this count is 0 here, and 842
                    // bytes leave room for two carried bytes.
                    val leftover = bufferLength % 3
                    for (k in 0 until leftover) buffer[k] = buffer[bufferLength - leftover + k]
                    xof.doOutput(buffer, leftover, 168)
                    bufferLength = 168 + leftover
                    // Each round adds 168 more bytes and appends the accepted coefficients after
                    // count until 256 are filled.
                    count += Poly.rejectUniform(poly, count, 256 - count, buffer, bufferLength)
                }
            }
        }
    }
}
