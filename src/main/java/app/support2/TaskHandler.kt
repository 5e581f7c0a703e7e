/*
 * Bundles many unrelated helpers into one class, where the kind number and the two untyped slots,
 * primary and secondary, are fixed by whichever constructor runs. Most methods cast these slots to
 * the types they expect, so a method only works on an instance built by the matching constructor.
 * Otherwise it fails with a ClassCastException. Roles include a synchronized linked queue, a
 * per-thread object pool, a hex decoder, a reader mode switcher, a model-download continuation, a
 * type-mapping registry, DAO query-condition checks, billing reconnection callbacks, a ViewPager
 * view for page dots, a serializer cache, Room preference access, signature verification and
 * crash-settings continuations. The methods shared by several roles (both then overloads,
 * onBillingSetupFinished, onReconnectFailed, onResult) branch on kind to pick their behaviour.
 */
package app.support2

import retrofit2.Converter
import android.content.ClipDescription
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.room.RoomSQLiteQuery
import androidx.viewpager.widget.ViewPager
import androidx.work.impl.WorkDatabase_Impl
import app.browse.PagerChangeListener
import java.util.concurrent.Executor
import app.dispatch.ReaderAction
import app.dispatch.ModePanel
import app.dispatch.PdfController
import app.editor.ResultCallback
import app.ink.InkAnnotationController
import app.ink.StrokeEntry
import app.lookup.TypeMapping
import app.visibility.ContextHolder
import app.pdf.storage.TaggedHolder
import app.pdf.render.AnnotationTool
import app.tasks.CacheEntry
import app.tasks.TaskHost
import app.tasks.TypeKey
import app.tasks2.TaskRunnable
import app.util3.BillingClientImpl
import app.util3.BillingStateListener
import app.util3.ExportResult
import app.util3.BillingFlowParams as FlowParams
import app.util3.ProductParams
import app.util3.Snapshot
import app.widgets.PoolBuffer
import binding.WidgetBinding
import app.settings.SettingsCache
import callbacks.IndexedCallback
import fonts.FontHolder
import events.PendingPost
import com.bumptech.glide.RequestManager
import com.google.android.gms.internal.mlkit_translate.zze
import com.google.android.gms.internal.play_billing.zzc
import com.google.android.gms.internal.play_billing.zzca
import com.google.android.gms.internal.play_billing.zzp
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import consent.PendingRequest
import consent.RequestDispatcher
import crash.CommonUtils
import crash.CrashController
import crash.IndexedCallable
import emoji.WatcherEditableFactory
import errors.ModelException
import executors.CrashExecutors
import fonts.FontResult
import functions.BinaryFunction
import javax.inject.Provider
import listeners.DownloadListener
import arrays.CollectionsHelper
import modelinfo.ModelInfo
import models.DownloadTask
import models.ModelDownloadManager
import models.ModelNames
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.DaoException
import org.greenrobot.greendao.Property
import org.json.JSONObject
import pager.DotsPager
import params.ParamHolder
import pooling.IndexedSupplier
import providers.InstanceProvider
import org.greenrobot.greendao.query.WhereCondition
import org.greenrobot.greendao.query.WhereCondition.PropertyCondition
import kotlin.reflect.KClass
import kotlin.reflect.KType
import reports.ReportFiles
import reports.ReportStore
import requests.RequestTreeNode
import retrofit2.Retrofit
import results.Outcome
import kotlinx.serialization.KSerializer
import settings.SettingsController
import settingsdata.SettingsRequest
import streams.VerifierStream
import tables.SizedTable
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import textwatch.EditTextWatcher
import threads.ThreadChecks
import verifier.ContentVerifier
import verifier.VerifierException
import viewer.EditorHost
import widgets.WidgetRegistry
import androidx.work.impl.model.Preference as PreferenceEntry
import androidx.room.util.query as dbQuery
import androidx.work.impl.Processor
import androidx.work.impl.StartStopToken
import androidx.work.impl.utils.StopWorkRunnable
import java.io.File
import java.io.FileNotFoundException
import java.io.FileWriter
import java.io.IOException
import java.io.OutputStream
import java.lang.ref.SoftReference
import java.security.Signature
import java.security.SignatureException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Supplier

class TaskHandler : Continuation<Any?, Any?>, TaskHost, SuccessContinuation<Any?, Any?>, DotsPager, RequestTreeNode, BillingStateListener, InstanceProvider, ContentVerifier, ResultCallback {

    /**
     * Fixed at construction and read by the shared callbacks to pick a branch. For example, 13
     * selects the purchase-query path in the billing callbacks, 28 the ink-stroke path in
     * onResult, and 5 the crash-report path in then(result).
     */
    val kind: Int
    /**
     * The role depends on the constructor: queue head, DAO, Signature, thread-local pool,
     * Processor, current reader mode, Context and so on. Only poll, offer, switchMode and
     * setInterceptor reassign it after construction.
     */
    @JvmField
    var primary: Any? = null
    /**
     * The role depends on the constructor: queue tail, ViewPager, condition list, serializer
     * cache, executor, verifier stream and so on. Only poll and offer reassign it after
     * construction.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * With kind 17, the slots are a name list and a name-to-list map for getOrCreateList and
     * getResourceClasses. With kind 20, they are the digit array and the decode table for
     * hexToBytes. Any other kind gets two SizedTable instances.
     */
    constructor(_id: Int) {
        kind = _id
        when (_id) {
            17 -> {
                primary = ArrayList<Any?>()
                secondary = HashMap<Any?, Any?>()
            }
            20 -> {
                // Lower-case hex digits and a lookup table from character code to digit value
                primary = byteArrayOf(48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102)
                // The decode table is indexed directly by a character's code, so it only has slots
                // for codes 0 to 127.
                val table = ByteArray(128)
                secondary = table
                var index = 0
                // Every slot starts at -1, so any character code below 128 that is not a digit
                // decodes as -1 and fails the sign check in hexToBytes.
                for (i in table.indices) {
                    table[i] = -1
                }
                // Each digit's code is mapped to its position in primary, so a character decodes
                // to its index in the digit array. The entry at index 10, for example, decodes to
                // 10, and the sixteen entries give values 0 through 15.
                while (true) {
                    val digits = primary as ByteArray
                    if (index >= digits.size) {
                        break
                    }
                    table[digits[index].toInt()] = index.toByte()
                    index++
                }
                // Upper-case digits decode like the lower-case ones
                table[65] = table[97]
                table[66] = table[98]
                table[67] = table[99]
                table[68] = table[100]
                table[69] = table[101]
                table[70] = table[102]
            }
            else -> {
                primary = SizedTable(128, 0)
                secondary = SizedTable(256)
            }
        }
    }

    /**
     * Stores kind and both slots exactly as given, so the caller must choose slot contents
     * matching the methods it will later call, such as the billing, ink or crash branches.
     */
    constructor(_id: Int, _installed: Any?, _unused: Any?) {
        kind = _id
        primary = _installed
        secondary = _unused
    }

    /**
     * The thread-local's initial value comes from IndexedSupplier(3), so each thread's first get()
     * returns a reference that acquire and release can unwrap. The supplier kept in secondary
     * creates new objects when the pool is empty.
     */
    constructor(_iconRes: Supplier<*>) {
        kind = 22
        secondary = _iconRes
        primary = ThreadLocal.withInitial(IndexedSupplier(3))
    }

    /**
     * The function in primary builds serializers, and the concurrent map in secondary caches them
     * per class for invokeCached.
     */
    constructor(_installed: BinaryFunction) {
        kind = 4
        primary = _installed
        secondary = ConcurrentHashMap<Any?, Any?>()
    }

    /**
     * The verifier stream is given the same Signature object held in primary, so verifySignature
     * checks against the very instance the stream was configured with.
     */
    constructor(_installed: Signature) {
        kind = 23
        primary = _installed
        secondary = VerifierStream(2).apply { signature = _installed }
    }

    /**
     * Only the pager is stored here. Primary stays null until setInterceptor installs a
     * page-change listener, and close() tests for that null.
     */
    constructor(_filePath: ViewPager?) {
        kind = 9
        secondary = _filePath
    }

    /**
     * The insertion adapter is built over the same database that getLongPreference and
     * insertPreference use, so all three share one connection source.
     */
    constructor(_unused: WorkDatabase_Impl) {
        kind = 0
        primary = _unused
        secondary = PreferenceInsertionAdapter(_unused, 1)
    }

    /**
     * The DAO in primary is the reference list for checkProperty, and secondary collects the
     * conditions accepted by addItems.
     */
    constructor(_installed: AbstractDao<*, *>) {
        kind = 18
        primary = _installed
        secondary = ArrayList<Any?>()
    }

    /**
     * Supplies the Processor and TaskExecutor that stopWork combines into a StopWorkRunnable.
     */
    constructor(_context: Processor, _filePath: TaskExecutor) {
        kind = 1
        primary = _context
        secondary = _filePath
    }

    /**
     * Sets only kind and leaves both slots null, so any method that casts a slot to a non-null
     * type will fail on this instance.
     */
    constructor(_engId: Int, _isTablet: Boolean) {
        kind = _engId
    }

    /**
     * Note the order: the first argument goes to secondary and the third to primary, which is the
     * reverse of their positions.
     */
    constructor(_second: Any?, _flag: Boolean, _first: Any?, _id: Int) {
        kind = _id
        secondary = _second
        primary = _first
    }

    /**
     * The watcher is attached before the editable factory is set, so it is in place when the
     * factory starts producing editables for this field.
     */
    constructor(_installed: EditText?) {
        kind = 0xB
        primary = _installed
        val watcher = EditTextWatcher(_installed!!)
        this.secondary = watcher
        _installed.addTextChangedListener(watcher)
        // The check is repeated inside the lock so that concurrent constructors create only one
        // factory. If the class lookup fails, watcherClass is left unset, but the factory is still
        // installed.
        if (WatcherEditableFactory.instance == null) {
            synchronized(WatcherEditableFactory.LOCK) {
                if (WatcherEditableFactory.instance == null) {
                    val factory = WatcherEditableFactory()
                    try {
                        WatcherEditableFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher", false,
                            WatcherEditableFactory::class.java.classLoader
                        )
                    } catch (ignored: Throwable) {
                        // the watcher class is optional
                    }
                    WatcherEditableFactory.instance = factory
                }
            }
        }
        // Every EditText set up through this constructor shares the same factory instance.
        _installed.setEditableFactory(WatcherEditableFactory.instance)
    }

    /**
     * Status 0 sends the typeface to the holder through TaskRunnable(28). Any other status hands
     * the status code to a second runnable instead. Both are run on the stored executor rather
     * than inline.
     */
    fun dispatchResult(result: FontResult) {
        val host = secondary as Executor
        val info = primary as FontHolder
        val status = result.status
        if (status == 0) {
            val typeface = result.typeface
            host.execute(TaskRunnable(28, info, typeface))
            return
        }
        host.execute(com.google.android.material.datepicker.g_2(info, status, 4))
    }

    /**
     * Returns null immediately when the queue is empty and never waits. Clearing the tail when the
     * last node leaves keeps the rule that head and tail are either both null or both set.
     */
    @Synchronized
    fun poll(): PendingPost? {
        val head = primary as PendingPost?
        if (head != null) {
            primary = head.next
            if (primary == null) {
                secondary = null
            }
        }
        return head
    }

    /**
     * Appends at the tail. Having a head without a tail breaks the head/tail rule, so that case
     * throws. notifyAll runs while the monitor is held, because the method is synchronized, and
     * wakes any thread waiting on this object.
     */
    @Synchronized
    fun offer(node: PendingPost) {
        val tail = secondary as PendingPost?
        if (tail != null) {
            tail.next = node
            secondary = node
        } else {
            if (primary as PendingPost? != null) {
                throw IllegalStateException("Head present, but no tail")
            }
            secondary = node
            primary = node
        }
        (this as java.lang.Object).notifyAll()
    }

    private fun reset() {}

    // Objects are pooled per thread behind a soft reference
    fun release(item: Any?) {
        // The deque can be collected under memory pressure, which silently drops the pooled items.
        // A fresh deque is then created and stored. At most 12 items are kept per thread, and
        // further released items are discarded.
        val local = primary as ThreadLocal<SoftReference<ArrayDeque<Any?>>>
        var deque = local.get().get()
        if (deque == null) {
            deque = ArrayDeque()
            local.set(SoftReference(deque))
        }
        if (deque.size < 12) {
            deque.push(item)
        }
    }

    /**
     * The deque is LIFO: after release(a) then release(b), acquire returns b, then a, and only
     * then falls back to the supplier.
     */
    fun acquire(): Any? {
        val local = primary as ThreadLocal<SoftReference<ArrayDeque<Any?>>>
        var deque = local.get().get()
        if (deque == null) {
            deque = ArrayDeque()
            local.set(SoftReference(deque))
        }
        if (!deque.isEmpty()) {
            return deque.pop()
        }
        return (secondary as Supplier<*>).get()
    }

    /**
     * A null or unchanged mode returns before any UI work, so no refresh happens. The new mode is
     * recorded before the controller check, so it is kept even when no controller is attached.
     */
    fun switchMode(mode: ReaderAction?) {
        if (mode == null) {
            return
        }
        val previous = primary as ReaderAction?
        if (mode == previous) {
            return
        }
        primary = mode
        val controller = secondary as PdfController? ?: return
        val dockBar = controller.dockBar
        val panelContainer = controller.panelContainer
        val registry = controller.panelRegistry
        val selection = controller.selectionState
        val toolContainer = controller.toolContainer
        val host = controller.actionHandler.activity
        if (mode != ReaderAction.VIEW && host.sourceViewerShown) {
            host.showSourceViewer(false)
        }
        // Outstanding changes are counted as one finished batch before the mode changes, and the
        // flag is cleared so they are not counted again.
        if (controller.pendingChanges) {
            controller.pendingChanges = false
            controller.changeBatches += 1L
        }
        selection.clear()
        controller.toolbar.dismiss()
        controller.closeMenus()
        controller.closePopups()
        controller.closeDialogs()
        // The old panel is detached before the edit or redact state is torn down and before the
        // new panel attaches, so two panels never share the containers.
        val previousPanel = (registry.panels as Map<Any?, Any?>)[previous] as ModePanel?
        previousPanel?.detach(panelContainer, toolContainer)
        if (previous == ReaderAction.EDIT) {
            EditorHost.logEvent("pdf_edit", "close")
            host.setDirectEditing(false)
        }
        if (previous == ReaderAction.REDACT && mode != ReaderAction.REDACT) {
            host.setToolMode(AnnotationTool.View)
            host.endEditSession()
        }
        // REDACT runs its own edit session, so its redactions (on the annotation history) count
        // as unsaved until they are saved or the mode is left.
        if (mode == ReaderAction.REDACT) {
            host.beginEditSession(false)
        }
        // The annotation tool is reset only when moving from an annotation mode to a
        // non-annotation mode. Moving between two annotation modes keeps the current tool.
        if (PdfController.isAnnotationMode(previous) && !PdfController.isAnnotationMode(mode)) {
            host.setToolMode(AnnotationTool.View)
        }
        // Layout modes are 2 for EDIT, 4 for PAGES and 1 for everything else. Fullscreen is left
        // only in that last branch, and only when the mode is not VIEW.
        if (mode == ReaderAction.EDIT) {
            EditorHost.logEvent("pdf_edit", "open")
            host.setDirectEditing(true)
            controller.setLayoutMode(2)
        } else if (mode == ReaderAction.PAGES) {
            controller.setLayoutMode(4)
        } else {
            if (mode != ReaderAction.VIEW && controller.fullscreen) {
                controller.exitFullscreen()
            }
            controller.setLayoutMode(1)
        }
        // The dock and the tool container are mutually exclusive: VIEW shows the dock, and every
        // other mode shows the tools.
        dockBar.visibility = if (mode == ReaderAction.VIEW) View.VISIBLE else View.GONE
        toolContainer.visibility = if (mode == ReaderAction.VIEW) View.GONE else View.VISIBLE
        val nextPanel = (registry.panels as Map<Any?, Any?>)[mode] as ModePanel?
        // Panels work for the viewer's actions and dock their sheets through its sheet factory.
        nextPanel?.attach(controller.actionHandler, panelContainer, toolContainer, controller.sheetFactory)
        dockBar.setActiveMode(mode)
        controller.refresh()
    }

    /**
     * A cancelled task finishes without fetching. Otherwise the update list is fetched and its
     * first entry is taken as the latest model info. A model that is already downloaded and not
     * older than that entry clears the list, so no download starts. A ModelException becomes a
     * failed task.
     */
    override fun then(task: Task<Any?>): Any? {
        val downloadTask = primary as DownloadTask
        val listener = secondary as DownloadListener
        if (task.isCanceled) {
            return Tasks.forResult(zze.zzb())
        }
        val manager = downloadTask.manager
        var updates: ArrayList<*>?
        try {
            updates = manager.infoSource.fetch(manager.options, manager.model)
            val latest = updates!![0] as ModelInfo
            val downloaded = manager.isDownloaded()
            if (!downloaded) {
                val preferences = manager.preferences
                val model = manager.model
                synchronized(preferences) {
                    // Done under the preferences lock with commit, so the stale hash is removed
                    // synchronously before the newer-model check runs.
                    preferences.getPreferences().edit().remove("current_model_hash_" + model.getUniqueName()).commit()
                }
            }
            val newer = manager.hasNewerModel(manager.model, latest.hash)
            if (downloaded && !newer) {
                updates = null
            }
            // Set on every successful fetch, to either the list or null, so a stale pending list
            // never survives an up-to-date check.
            manager.pendingUpdates = updates
        } catch (error: ModelException) {
            return Tasks.forException<Any?>(error)
        }
        if (updates != null && !updates.isEmpty()) {
            // A fresh completion source and the listener are installed before download() runs, so
            // the download reports to this request.
            manager.completion = TaskCompletionSource()
            manager.listener = listener
            return manager.download()
        }
        val model = manager.model
        ModelDownloadManager.LOGGER.d("TranslateDLManager", "No model updates for model: " + ModelNames.describe(model.name))
        return Tasks.forResult(zze.zzb())
    }

    fun getOrCreateList(name: String): kotlin.collections.MutableList<Any?> {
        synchronized(this){
            val names = primary as ArrayList<Any?>
            if (!names.contains(name)) { names.add(name) }
            val allLists = secondary as HashMap<String, MutableList<Any?>>
            var bucket = allLists[name]
            if (bucket == null) { bucket = ArrayList(); allLists[name] = bucket }
            return bucket
        }
    }

    @Synchronized
    fun getResourceClasses(dataClass: Class<*>, resourceClass: Class<*>): ArrayList<Any?> {
        val result = ArrayList<Any?>()
        for (name in primary as ArrayList<String>) {
            val entries = (secondary as HashMap<String, List<TypeMapping>>)[name] ?: continue
            for (entry in entries) {
                if (entry.keyType.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(entry.valueType) && !result.contains(entry.valueType)) {
                    result.add(entry.valueType)
                }
            }
        }
        return result
    }

    /**
     * Compares by identity, so an equal but different Property instance is rejected. If no DAO is
     * set, every property passes.
     */
    fun checkProperty(property: Property) {
        val entity = this.primary as AbstractDao<*, *>?
        if (entity != null) {
            val properties = entity.properties
            for (prop in properties) {
                if (property === prop) {
                    return  //Got it!
                }
            }
            throw DaoException("Property '" + property.name + "' is not part of " + entity)
        }
    }

    @Throws(IOException::class)
    fun copyUriToTempFile(uri: Uri?): File {
        val cr = primary as Context
        if (uri == null) throw FileNotFoundException("Cannot open null content uri")
        val temp = File.createTempFile("direct-editor-ime-image-", ".img", cr.cacheDir)
        val buffer = ByteArray(8_192)
        try {
            cr.contentResolver.openInputStream(uri).use { input ->
                if (input == null) throw FileNotFoundException("Cannot open $uri")
                temp.outputStream().use { output ->
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                    }
                }
            }
            return temp
        } catch (error: IOException) {
            temp.delete()
            throw error
        }
    }

    @Throws(IOException::class)
    fun hexToBytes(offset: Int, length: Int, text: String): ByteArray {
        val table = secondary as ByteArray
        if (offset < 0 || length < 0 || offset > text.length - length) {
            throw IndexOutOfBoundsException("invalid offset and/or length specified")
        }
        if ((length and 1) != 0) {
            throw IOException("a hexadecimal encoding must have an even number of characters")
        }
        val size = length ushr 1
        val out = ByteArray(size)
        var pos = offset
        for (i in 0 until size) {
            // The index of the second character is taken before pos moves on by two, so each pair
            // is read as high then low.
            val next = pos + 1
            val high = table[text[pos].code]
            pos += 2
            // an unknown character maps to -1, which makes the combined value negative
            val value = table[text[next].code].toInt() or (high.toInt() shl 4)
            if (value < 0) {
                throw IOException("invalid characters encountered in Hex string")
            }
            out[i] = value.toByte()
        }
        return out
    }

    /**
     * With kind 13, only response code 0 triggers a purchase query for "subs", using a callback
     * built from secondary. Every other code does nothing. The other kinds complete the completer
     * held in primary and then notify the client's listener.
     */
    override fun onBillingSetupFinished(billingResult: Snapshot) {
        if(kind == 13){
            if (billingResult.responseCode == 0) {
                val client = primary as BillingClientImpl
                val params = TaggedHolder(20)
                params.text = "subs"
                client.queryPurchases(params.buildPurchaseParams(), kotlinx.coroutines.tasks.a_2(secondary, 3))
            }
            return
        }

        zzc.zzm("BillingClient", "Reconnection finished with result: " + billingResult.responseCode)

        try {
            (primary as zzp).zzb(billingResult)
        } catch (t: Throwable) {
            zzc.zzo("BillingClient", "Exception setting completer.", t)
        }

        // The listener is notified only if one is set. The dispatch runs inline on the main thread
        // and is posted to the client's UI handler from any other thread.
        val ctx = secondary as BillingClientImpl
        if (ctx.listener != null) {
            val dispatchTask = TaskRunnable(22, this, billingResult)
            // Если мы в UI — выполняем сразу, иначе — через обработчик
            if (Looper.myLooper() == Looper.getMainLooper()) {
                dispatchTask.run()
            } else {
                ctx.uiHandler.post(dispatchTask)
            }
        }
    }

    /**
     * Kind 13 ignores reconnect failures. Other kinds report RECONNECT_FAILED to the completer and
     * notify the listener using the same thread rule as onBillingSetupFinished.
     */
    override fun onReconnectFailed() {
        if(kind == 13){
            return
        }
        zzc.zzm("BillingClient", "Reconnection attempt failed.")

        try {
            (primary as zzp).zzb(ExportResult.RECONNECT_FAILED)
        } catch (t: Throwable) {
            zzc.zzo("BillingClient", "Exception setting completer.", t)
        }

        val ctx = secondary as BillingClientImpl
        if (ctx.listener != null) {
            val dispatchTask = androidx.lifecycle.a0_2(this, 22)
            if (Looper.myLooper() == Looper.getMainLooper()) {
                dispatchTask.run()
            } else {
                ctx.uiHandler.post(dispatchTask)
            }
        }
    }

    /**
     * Requires a non-empty product list with no null entries, and throws IllegalArgumentException
     * otherwise.
     */
    fun build(): FlowParams {
        val products = primary as ArrayList<*>?
        if (products == null || products.isEmpty()) {
            throw IllegalArgumentException("Details of the products must be provided.")
        }
        val checked = primary as ArrayList<*>?
        if (checked != null) {
            for (product in checked) {
                if (product == null) {
                    throw IllegalArgumentException("ProductDetailsParams cannot be null.")
                }
            }
        }
        val params = FlowParams()
        // optString returns an empty string when the key is absent, so a first product without
        // packageName gives false.
        params.hasPackageName = !((primary as ArrayList<*>)[0] as ProductParams).details.json.optString("packageName").isEmpty()
        val hasOldPurchase = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null)
        val empty = TextUtils.isEmpty(null)
        if (hasOldPurchase && !empty) {
            throw IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
        }
        params.updateParams = ParamHolder(18)
        params.extras = ArrayList<Any?>()
        val list = primary as ArrayList<*>?
        params.products = if (list != null) zzca.zzj(list) else zzca.zzk()
        return params
    }

    /**
     * Each PropertyCondition is checked just before it is added. If a later condition fails with
     * DaoException, the earlier ones stay in the list. Conditions are stored in argument order.
     */
    fun addItems(item: WhereCondition, vararg items: WhereCondition) {
        if (item is PropertyCondition) {
            checkProperty(item.property)
        }
        (secondary as ArrayList<WhereCondition>).add(item)
        for (i in items) {
            if (i is PropertyCondition) {
                checkProperty(i.property)
            }
            (secondary as ArrayList<WhereCondition>).add(i)
        }
    }

    override fun getCurrentPosition(): Int {
        return (secondary as ViewPager).getCurrentItem()
    }

    /**
     * Passes true, so page changes made this way scroll smoothly.
     */
    override fun setCurrentPosition(item: Int) {
        (secondary as ViewPager).setCurrentItem(item, true)
    }

    /**
     * Reports zero pages while the pager has no adapter, instead of failing.
     */
    override fun getCount(): Int {
        val adapter = (secondary as ViewPager).adapter
        if (adapter != null) {
            return adapter.count
        }
        return 0
    }

    /**
     * Passing null as the converter to skip makes Retrofit search its converter factories from the
     * start, using the annotations stored in secondary.
     */
    fun convert(type: java.lang.reflect.Type): Converter<okhttp3.ResponseBody, Any> {
        return (primary as Retrofit).nextResponseBodyConverter(null, type, secondary as Array<Annotation>)
    }

    /**
     * Walks the fragment tree depth-first, children before their parent. The set drops managers
     * that are reached more than once.
     */
    override fun getDescendants(): MutableSet<Any?> {
        val set = HashSet<Any?>()
        collectRequestManagers(primary as FragmentManager, set)
        return set
    }

    fun collectRequestManagers(manager: FragmentManager, set: HashSet<Any?>) {
        val fragments = manager.fragments
        val size = fragments.size
        for (i in 0 until size) {
            val fragment = fragments[i] as Fragment
            collectRequestManagers(fragment.childFragmentManager, set)
            val registry = secondary as RequestManagerRegistry
            val lifecycle = fragment.lifecycle
            // Checked once per fragment, so the whole walk must run on the main thread.
            ThreadChecks.assertMainThread()
            val requestManager = (registry.byLifecycle as Map<Any?, Any?>)[lifecycle] as RequestManager?
            if (requestManager != null) {
                set.add(requestManager)
            }
        }
    }

    /**
     * Builds a new binding on every call and resolves the registry provider each time.
     */
    override fun get(): Any? {
        val context = (primary as ContextHolder).context as Context
        val registry = (secondary as Provider<*>).get()
        return WidgetBinding(context, registry as WidgetRegistry)
    }

    /**
     * Uses a two-level cache: one entry per class, then one outcome per list of type arguments.
     * putIfAbsent makes concurrent callers agree on a single stored entry and outcome, although
     * the factory may run more than once in a race.
     */
    override fun invokeCached(type: KClass<*>, types: ArrayList<*>): Any? {
        val compiles = secondary as ConcurrentHashMap<Any?, Any?>

        val javaType = type.java
        var cached = compiles[javaType]

        if (cached == null) {
            cached = CacheEntry()
            val prev = compiles.putIfAbsent(javaType, cached)
            if (prev != null) {
                cached = prev
            }
        }
        val entry = cached as CacheEntry

        // Presizes the key to the argument count, and each KType is wrapped in TypeKey so that key
        // equality goes through TypeKey.
        val key = ArrayList<Any?>(CollectionsHelper.collectionSizeOrDefault(types, 10))
        for (t in types) {
            key.add(TypeKey(t as KType))
        }
        val map = entry.values as ConcurrentHashMap<Any?, Any?>
        var value = map[key]
        if (value == null) {
            var result: Any?
            try {
                result = (primary as BinaryFunction).invoke(type, types) as KSerializer<*>?
            } catch (error: Throwable) {
                // The throwable is wrapped by createFailure and stored like a normal result, so a
                // failing lookup is cached and returned on later calls rather than retried.
                result = com.bumptech.glide.d_2.createFailure(error)
            }
            val outcome = Outcome(result)
            value = map.putIfAbsent(key, outcome)
            if (value == null) {
                value = outcome
            }
        }
        return (value as Outcome).value
    }

    override fun onResult(result: Any?) {
        // Kind 28: the saved ink stroke's edit has run. Its outcome is recorded on the stroke
        // entry under the entry's lock, as the controller reads it, and the save is finished.
        if (kind == 28) {
            val entry = primary as StrokeEntry
            synchronized(entry) {
                entry.synced = true
                entry.erased = result as Boolean?
            }
            (secondary as InkAnnotationController).finishSave(entry)
            return
        }
        // Only the first result is kept: done is tested and set under the request's lock, so
        // dispatcher.complete runs once and outside that lock.
        val value = result as Boolean?
        val dispatcher = secondary as RequestDispatcher
        val request = primary as PendingRequest
        synchronized(request) {
            if (request.done) {
                return
            }
            request.result = value
            request.done = true
        }
        dispatcher.complete(request)
    }

    /**
     * Returns null when there is no row or the stored value is SQL NULL. The cursor is closed and
     * the pooled query released in finally, even when reading throws.
     */
    fun getLongPreference(key: String): Long? {
        val sql = RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1)
        sql.bindString(1, key)
        val wtf = primary as WorkDatabase_Impl
        wtf.assertNotSuspendingTransaction()
        val withRetry = dbQuery(wtf, sql, false, null)
        try {
            val output: Long?
            if (!withRetry.moveToFirst() || withRetry.isNull(0)) {
                output = null
            } else {
                output = withRetry.getLong(0)
            }
            return output
        } finally {
            withRetry.close()
            sql.release()
        }
    }

    /**
     * If insert throws, setTransactionSuccessful is skipped, so endTransaction rolls the
     * transaction back.
     */
    fun insertPreference(preference: PreferenceEntry) {
        val db = primary as WorkDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            (secondary as PreferenceInsertionAdapter).insert(preference)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Only posts the stop to the executor's task thread and returns without waiting for it.
     */
    fun stopWork(token: StartStopToken, reason: Int) {
        (secondary as TaskExecutor).executeOnTaskThread(StopWorkRunnable(primary as Processor, token, false, reason))
    }

    /**
     * A SignatureException is rethrown as VerifierException with the original as its cause. Other
     * exceptions pass through unchanged.
     */
    override fun verifySignature(bArr: ByteArray?): Boolean {
        try {
            return (primary as Signature).verify(bArr)
        } catch (e: SignatureException) {
            throw VerifierException("exception obtaining signature: " + e.message, e)
        }
    }

    override fun openVerifierStream(): OutputStream? {
        // Only the Signature constructor sets this stream. On other instances, secondary is null
        // or some other type.
        return (secondary as VerifierStream?) ?: throw IllegalStateException("verifier not initialised")
    }

    override fun then(result: Any?): Task<Any?> {
        // Kind 5 handles the data-collection decision. Every other kind loads crash settings.
        when (kind) {
            5 -> {
                val enabled = result as Boolean
                val controller = secondary as CrashController
                val task: Task<Any?>
                // When collection is refused, the cached crash files and the session, report and
                // priority directories are deleted, the unsent-reports source is completed, and an
                // already finished task is returned.
                if (!enabled) {
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", "Deleting cached crash reports...", null)
                    }
                    for (file in ReportFiles.safeList((controller.fileStore.rootDir as File).listFiles(CrashController.CRASH_FILTER)) as List<File>) {
                        file.delete()
                    }
                    val files = controller.fileStore
                    ReportStore.deleteAll(ReportFiles.safeList((files.sessionsDir as File).listFiles()))
                    ReportStore.deleteAll(ReportFiles.safeList((files.reportsDir as File).listFiles()))
                    ReportStore.deleteAll(ReportFiles.safeList((files.priorityDir as File).listFiles()))
                    controller.unsentHandled.trySetResult(null)
                    task = Tasks.forResult(null)
                } else {
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", "Sending cached crash reports...", null)
                    }
                    val booleanValue = enabled
                    val arbiter = controller.arbiter
                    if (!booleanValue) {
                        throw IllegalStateException("An invalid data collection token was used.")
                    }
                    (arbiter.dataCollectionEnabled as TaskCompletionSource<Any?>).trySetResult(null)
                    task = (primary as Task<Any?>).onSuccessTask(controller.workers.common.executor, IndexedCallback(this, 7))
                }
                return task
            }
            else -> {
                val controller = secondary as SettingsController
                // The calling thread blocks on get() until the network executor returns the
                // settings JSON. A null result skips caching and publishing and still returns a
                // completed task.
                val json = (primary as CrashExecutors).network.executor.submit(IndexedCallable(this, 4)).get() as JSONObject?
                var writer: FileWriter? = null
                if (json != null) {
                    val settings = (controller.parser as TaggedHolder).parseSettings(json)
                    val cache = controller.cache as SettingsCache
                    val expiresAt = settings.expiresAt
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null)
                    }
                    try {
                        // expires_at is added to the JSON before it is written, so the cached copy
                        // carries its expiry. Write errors are logged rather than thrown, so the
                        // settings are still published.
                        json.put("expires_at", expiresAt)
                        writer = FileWriter(cache.cacheFile)
                        writer.write(json.toString())
                        writer.flush()
                    } catch (e: Exception) {
                        Log.e("FirebaseCrashlytics", "Failed to cache settings", e)
                    } finally {
                        CommonUtils.closeOrLog(writer, "Failed to close settings writer.")
                    }
                    SettingsController.logSettings("Loaded settings: ", json)
                    val instanceId = (controller.request as SettingsRequest).instanceId
                    val editor: SharedPreferences.Editor = (controller.context as Context)
                        .getSharedPreferences("com.google.firebase.crashlytics", Context.MODE_PRIVATE).edit()
                    editor.putString("existing_instance_identifier", instanceId)
                    editor.apply()
                    (controller.settings as AtomicReference<Any?>).set(settings)
                    ((controller.settingsTask as AtomicReference<*>).get() as TaskCompletionSource<Any?>).trySetResult(settings)
                }
                return Tasks.forResult(null)
            }
        }
    }

    /**
     * False when there is no adapter or the adapter has zero items.
     */
    override fun hasPages(): Boolean {
        val viewPager = (secondary as ViewPager).adapter
        return (if (viewPager != null) viewPager.count else 0) > 0
    }

    /**
     * Removes only the listener stored by the most recent setInterceptor call. Before any such
     * call, nothing is removed.
     */
    override fun close() {
        val listener = primary as PagerChangeListener?
        if (listener != null) {
            (secondary as ViewPager).removeOnPageChangeListener(listener)
        }
    }

    override fun setInterceptor(runnable: PoolBuffer) {
        val listener = PagerChangeListener(runnable, 1)
        primary = listener
        (secondary as ViewPager).addOnPageChangeListener(listener)
    }

    companion object {
        @JvmStatic
        fun describeMimeTypes(description: ClipDescription?): String {
            if (description == null) return "null"
            val builder = StringBuilder()
            var i = 0
            while (i < description.mimeTypeCount) {
                if (i > 0) builder.append(',')
                builder.append(description.getMimeType(i))
                i++
            }
            return builder.toString()
        }
    }
}
